/*
 * Clears the app's internal and external cache and files folders, and measures and formats their
 * sizes. Each clean method takes one folder from the Context and passes it to a recursive helper
 * that empties it. getFileSize walks a tree summing file lengths, and getFormatSizeMB turns that
 * byte count into a display string.
 */
package com.evratra.xunmaiim.utilities;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 本应用数据清除管理器：缓存与文件目录的大小和清除
 */
public class DataCleanManager {

	/**
	 * 清除本应用内部缓存(/data/data/包名/cache)
	 */
	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	/**
	 * 清除/data/data/包名/files下的内容
	 */
	public static void cleanFiles(Context context) {
		deleteFilesByDirectory(context.getFilesDir());
	}

	/**
	 * 清除外部cache下的内容(/mnt/sdcard/android/data/包名/cache)
	 */
	public static void cleanExternalCache(Context context) {
		// External folders are touched only when storage is mounted read-write; the helper also
		// returns early if the folder is null.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteFilesByDirectory(context.getExternalCacheDir());
		}
	}

	/**
	 * 清除外部files下的内容(/mnt/sdcard/android/data/包名/files)
	 */
	public static void cleanExternalFile(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteFilesByDirectory(context.getExternalFilesDir(""));
		}
	}

	/**
	 * Deletes what the folder holds (sub-folders included); the folder itself stays.
	 */
	private static void deleteFilesByDirectory(File directory) {
		// A null or non-folder argument does nothing.
		if (directory == null || !directory.isDirectory()) {
			return;
		}
		File[] files = directory.listFiles();
		// listFiles returns null when the folder cannot be read.
		if (files == null) {
			return;
		}
		for (File item : files) {
			if (item.isDirectory()) {
				// Empties a sub-folder first, because File.delete fails on a folder that still has
				// entries.
				deleteFilesByDirectory(item);
			}
			item.delete();
		}
	}

	/**
	 * 文件或目录（含子目录）的总大小，字节；null 或不存在为 0
	 */
	public static long getFileSize(File file) throws Exception {
		long size = 0;
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		File[] fileList = file.listFiles();
		// An unreadable folder adds 0 rather than failing.
		if (fileList != null) {
			for (File item : fileList) {
				size += getFileSize(item);
			}
		}
		return size;
	}

	/**
	 * 字节数格式化为 MB，保留两位小数，如 1572864 为 "1.50MB"
	 */
	public static String getFormatSizeMB(long size) {
		// The divisor is 1048576, well within int range; with HALF_UP at two places, 5000 bytes
		// give 0.00477, which rounds to "0.00MB".
		BigDecimal mb = new BigDecimal(size).divide(new BigDecimal(1024 * 1024), 2,
				RoundingMode.HALF_UP);
		// toPlainString keeps exponent notation out of the text.
		return mb.toPlainString() + "MB";
	}
}
