package com.zenvinor.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 存储空间、离线下载路径与缓存
 */
public class StorageUtil {

	/**
	 * 内部存储可用空间（字节）
	 */
	public static long getAvailableInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	/**
	 * 外部存储（SD卡）可用空间（字节），未挂载时为0
	 */
	public static long getAvailableExternalMemorySize() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return 0;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	/**
	 * 内部存储的离线下载目录
	 */
	public static String getInternalPath(Context context) {
		return context.getFilesDir().getAbsolutePath() + "/download";
	}

	/**
	 * SD卡上的离线下载目录（路径中含"/storage"，据此判断为外部存储）
	 */
	public static String getExternalPath(Context context) {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenvinor/storage";
	}

	/**
	 * 文件或目录的大小（字节）
	 */
	public static long getSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getSize(f);
			}
		}
		return size;
	}

	public static File getCacheFile(Context context) {
		return context.getCacheDir();
	}

	/**
	 * 格式化大小，如 0B、12.5KB、1.2MB
	 */
	public static String getFormatSize(long size) {
		DecimalFormat format = new DecimalFormat("#.##");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return format.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return format.format(size / 1024.0 / 1024) + "MB";
		}
		return format.format(size / 1024.0 / 1024 / 1024) + "GB";
	}

	/**
	 * 清除缓存目录下的所有文件
	 */
	public static void clearCacheFile(Context context) {
		clearFolder(getCacheFile(context));
	}

	/**
	 * 清除目录下的所有文件，目录本身保留
	 */
	public static void clearFolder(File folder) {
		File[] files = folder.listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
	}

	private static void delete(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					delete(f);
				}
			}
		}
		file.delete();
	}
}
