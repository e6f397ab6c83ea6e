/*
 * File helpers: an existence check, a recursive size, a readable size string, and recursive
 * clearing of a folder.
 */
package com.bradavo.news.unit;

import java.io.File;
import java.util.Locale;

/**
 * 文件操作帮助
 */
public class FileHelp {

	/**
	 * 文件是否存在
	 */
	public static boolean isexitFile(String path) {
		return new File(path).exists();
	}

	/**
	 * 文件或文件夹的大小（递归）
	 */
	public static long getFileSize(File f) {
		if (!f.isDirectory()) {
			return f.length();
		}
		long size = 0;
		File[] files = f.listFiles();
		// listFiles returns null for a folder that can't be read, and such a folder counts as 0
		// bytes.
		if (files != null) {
			for (File file : files) {
				size += getFileSize(file);
			}
		}
		return size;
	}

	/**
	 * 格式化文件大小
	 */
	public static String FormetFileSize(long size) {
		// The limits are powers of 1024. Example: 1,572,864 bytes is not below 1,048,576, so it
		// prints as 1.50MB.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return String.format(Locale.US, "%.2fKB", size / 1024.0);
		} else if (size < 1073741824) {
			return String.format(Locale.US, "%.2fMB", size / 1048576.0);
		} else {
			return String.format(Locale.US, "%.2fGB", size / 1073741824.0);
		}
	}

	/**
	 * 清空文件夹，deleteself为true时连同文件夹本身删除
	 */
	public static void DeleDirFile(File dir, boolean deleteself) {
		if (dir == null || !dir.exists()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					// Subfolders are always removed whole, whatever deleteself says. Only the top
					// folder can be kept, when deleteself is false.
					DeleDirFile(file, true);
				} else {
					// Failed deletes are ignored, so leftovers are possible without any error.
					file.delete();
				}
			}
		}
		if (deleteself) {
			dir.delete();
		}
	}
}
