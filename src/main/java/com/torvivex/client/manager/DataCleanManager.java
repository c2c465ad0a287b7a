/*
 * Deletes files under the internal and external cache directories and under any extra directory
 * paths given. It recurses into subdirectories but always leaves every directory itself in place.
 */
package com.torvivex.client.manager;

import android.content.Context;

import java.io.File;

/**
 * 清除缓存：只清应用的 cache 目录和调用者给出的目录，
 * 不动 databases、shared_prefs（登录信息等）。
 */
public class DataCleanManager {

	/**
	 * 清除内部、外部 cache 目录以及 dirs 中各目录下的文件
	 */
	public static void cleanApplicationData(Context context, String... dirs) {
		deleteFilesByDirectory(context.getCacheDir());
		// getExternalCacheDir can return null when external storage is unavailable.
		// deleteFilesByDirectory returns at once on null.
		deleteFilesByDirectory(context.getExternalCacheDir());
		if (dirs != null) {
			for (String dir : dirs) {
				if (dir != null) {
					deleteFilesByDirectory(new File(dir));
				}
			}
		}
	}

	/**
	 * 删除目录下的所有文件（含子目录中的文件），目录本身保留
	 */
	public static void deleteFilesByDirectory(File directory) {
		// Also stops when the path is a plain file, so a file passed in as a directory is never
		// deleted.
		if (directory == null || !directory.isDirectory()) {
			return;
		}
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		for (File item : files) {
			if (item.isDirectory()) {
				deleteFilesByDirectory(item);
			} else {
				item.delete();
			}
		}
	}
}
