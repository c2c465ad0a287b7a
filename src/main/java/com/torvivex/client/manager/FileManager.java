package com.torvivex.client.manager;

import android.os.Environment;

import com.torvivex.client.plugin.config.TorvivexConfig;

/**
 * 文件存储路径管理
 */
public class FileManager {

	// SD card path
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().toString();
	}

	// 手机存储的路径
	public static String getDataDirPath() {
		return Environment.getDataDirectory().toString();
	}

	// Torvivex dir name
	public static String getTorvivexBaseDirPath() {
		// The base directory name includes the uid, for example "/torvivex" plus uid 42 gives
		// "/torvivex42", so each uid gets its own directory.
		return "/torvivex" + TorvivexConfig.getUid();
	}

	// Torvivex dir in sd
	public static String getTorvivexSDDirPath(String path) {
		// path must start with "/", as in "/pic/image", because it is joined directly with no
		// separator.
		return getSDCardPath() + getTorvivexBaseDirPath() + path;
	}

	// Torvivex dir in data
	public static String getTorvivexDataDirPath(String path) {
		return getDataDirPath() + getTorvivexBaseDirPath() + path;
	}
	
	/**
	 * 获取当前App在SDcard中的某个数据文件夹下的某个文件的path
	 * @param dataDirPath 要获取的path在data下的文件夹名目。如cache 等
	 * @param fileName 文件名
	 * @return 文件路径
	 */
	public static String getTorvivexSDFilePath(String dataDirPath, String fileName) {
		// Example: ("/pic/image", "123") gives sdcard + "/torvivex42/pic/image/123".
		return getTorvivexSDDirPath(dataDirPath) + "/" + fileName;
	}
	
	/**
	 * 获取当前App在手机中的某个数据文件夹下的某个文件的path
	 * @param dataDirPath 要获取的path在data下的文件夹名目。如cache 等
	 * @param fileName 文件名
	 * @return 文件路径
	 */
	public static String getTorvivexDataFilePath(String dataDirPath, String fileName) {
		return getTorvivexDataDirPath(dataDirPath) + "/" + fileName;
	}
	
}
