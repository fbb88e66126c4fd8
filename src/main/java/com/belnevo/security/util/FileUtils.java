/*
 * Measures, empties and formats the size of cache folders. getDirectorySize and deleteRecursively
 * walk the tree depth first, and formatFileSize turns the resulting byte count into a short label.
 */
package com.belnevo.security.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 缓存文件夹的大小统计与清理
 */
public class FileUtils {

	/**
	 * 文件或文件夹的总大小（字节），null或不存在时为0
	 */
	public static long getDirectorySize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles returns null when the directory cannot be read; such a folder counts as 0
		// instead of throwing.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getDirectorySize(child);
			}
		}
		return size;
	}

	/**
	 * 删除文件夹中的全部内容，文件夹本身保留；传入文件时删除该文件
	 */
	public static void deleteRecursively(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteRecursively(child);
					// A directory can only be deleted once it is empty, so each child is emptied
					// by the recursive call first. The folder passed in is never deleted itself.
					child.delete();
				}
			}
		} else {
			file.delete();
		}
	}

	/**
	 * 可读的大小，如 0B、12.5KB、1.2MB
	 */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#.#");
		// Each tier divides by a power of 1024 and keeps at most one decimal: 1536 gives "1.5KB",
		// 1048576 gives "1MB" (the # pattern drops ".0"), and 500 gives "500B".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		// Anything from 1 GiB up stays in GB; there is no larger unit.
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
