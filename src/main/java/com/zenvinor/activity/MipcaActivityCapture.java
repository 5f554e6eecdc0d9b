/*
 * Scans QR codes from the camera preview. The camera is opened in onResume and released in
 * onPause, but the preview surface can arrive before or after that. For this reason both
 * surfaceCreated and onResume try to start the preview, and each checks for what the other
 * supplies. Every frame is decoded until one succeeds; after that, frames are ignored and the
 * result dialog closes the screen on OK.
 */
package com.zenvinor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫一扫：相机预览，逐帧用zxing解码，读到第一个二维码后停止扫描并弹框显示其内容
 */
public class MipcaActivityCapture extends BaseActivity implements
		SurfaceHolder.Callback, Camera.PreviewCallback {

	private SurfaceView preview_view;
	private ImageView sao_back;
	private Camera camera;
	/**
	 * Set by the surface callbacks, so that onResume starts the preview only when the surface
	 * already exists.
	 */
	private boolean hasSurface = false;
	/**
	 * It is never reset, so returning to the screen after a successful read does not start
	 * scanning again.
	 */
	private boolean scanned = false;// 已读到二维码
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		preview_view = (SurfaceView) findViewById(R.id.preview_view);
		sao_back = (ImageView) findViewById(R.id.sao_back);
		preview_view.getHolder().addCallback(this);
		sao_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		if (camera == null) {// 没有后置摄像头
			return;
		}
		if (!scanned) {
			camera.setPreviewCallback(this);
		}
		if (hasSurface) {
			startPreview(preview_view.getHolder());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			// Rotates only the on-screen preview by 90 degrees; the byte arrays given to
			// onPreviewFrame keep the sensor's orientation.
			camera.setDisplayOrientation(90);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (scanned) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		// 预览帧是YUV(NV21)，前 width*height 字节就是亮度
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				size.width, size.height, 0, 0, size.width, size.height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			Result result = reader.decode(bitmap);
			// Removing the callback right after the first hit stops later frames from opening more
			// dialogs.
			scanned = true;
			camera.setPreviewCallback(null);
			showResult(result.getText());
		} catch (ReaderException e) {
			// 这一帧没有二维码，等下一帧
		} finally {
			// The reader is reset after every attempt, whether it succeeded or not, so state from
			// one frame does not carry over into the next.
			reader.reset();
		}
	}

	private void showResult(String text) {
		new AlertDialog.Builder(this).setTitle("扫描结果").setMessage(text)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}
}
