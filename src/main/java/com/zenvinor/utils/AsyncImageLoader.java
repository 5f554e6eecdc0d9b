package com.zenvinor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载图片：内存缓存，可选缓存到文件，结果在主线程回调
 */
public class AsyncImageLoader {

	public interface ImageCallback {
		void onImageLoaded(Bitmap bitmap, String imageUrl);
	}

	private static Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	private boolean cache2File = false;
	private String cachedDir;
	private Handler handler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader(Context context) {
		this.cachedDir = context.getCacheDir().getAbsolutePath();
	}

	public void setCache2File(boolean cache2File) {
		this.cache2File = cache2File;
	}

	public void setCachedDir(String cachedDir) {
		this.cachedDir = cachedDir;
	}

	/**
	 * @param url 图片地址
	 * @param inSampleSize 缩小倍数
	 * @param useCache 是否先取内存缓存
	 * @param callback 主线程回调，失败时bitmap为null
	 */
	public void downloadImage(final String url, final int inSampleSize, boolean useCache, final ImageCallback callback) {
		if (useCache) {
			SoftReference<Bitmap> ref;
			synchronized (imageCache) {
				ref = imageCache.get(url);
			}
			if (ref != null && ref.get() != null) {
				callback.onImageLoaded(ref.get(), url);
				return;
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadImage(url, inSampleSize);
				if (bitmap != null) {
					synchronized (imageCache) {
						imageCache.put(url, new SoftReference<Bitmap>(bitmap));
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onImageLoaded(bitmap, url);
					}
				});
			}
		}).start();
	}

	private Bitmap loadImage(String url, int inSampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = inSampleSize;
		try {
			if (cache2File) {
				File file = new File(cachedDir, String.valueOf(url.hashCode()));
				if (!file.exists()) {
					new File(cachedDir).mkdirs();
					InputStream is = new URL(url).openStream();
					File tmp = new File(cachedDir, file.getName() + ".tmp");
					OutputStream os = new FileOutputStream(tmp);
					byte[] buffer = new byte[4096];
					int len;
					while ((len = is.read(buffer)) != -1) {
						os.write(buffer, 0, len);
					}
					os.close();
					is.close();
					tmp.renameTo(file);
				}
				return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			}
			InputStream is = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
			is.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
