package com.zenvinor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 异步加载图片，可选缓存到文件，结果在主线程回调
 */
public class AsyncImageLoader {

	public interface ImageCallback {
		void onImageLoaded(Bitmap bitmap, String imageUrl);
	}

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
	 * @param useCache 是否先取已缓存的文件
	 * @param callback 主线程回调，失败时bitmap为null
	 */
	public void downloadImage(final String url, final int inSampleSize, final boolean useCache, final ImageCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = inSampleSize;
				File file = new File(cachedDir, String.valueOf(url.hashCode()));
				try {
					if (cache2File) {
						if (!useCache || !file.exists()) {
							InputStream is = new URL(url).openStream();
							Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
							is.close();
						}
						bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
					} else {
						InputStream is = new URL(url).openStream();
						bitmap = BitmapFactory.decodeStream(is, null, options);
						is.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onImageLoaded(result, url);
					}
				});
			}
		}).start();
	}
}
