package com.torvivex.client.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 把 UpdateService 下载的安装包以 content:// 地址交给安装界面（新系统不允许 file:// 地址离开本应用），只读。
 */
public class ApkProvider extends ContentProvider {
	private static final String AUTHORITY = "com.torvivex.client.activity.apk";

	/** 下载目录里这个安装包的地址 */
	static Uri uriOf(File apk) {
		// Only the file name is kept, so an address works only for a file directly in the download
		// directory, and only while UpdateService can resolve it there.
		return Uri.parse("content://" + AUTHORITY + "/" + apk.getName());
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// 只取地址的文件名，打开的文件总在下载目录之内
		File apk = new File(UpdateService.getApkDirPath(), new File(uri.getPath()).getName());
		// The mode argument is not consulted, so every descriptor opened here is read-only.
		return ParcelFileDescriptor.open(apk, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return "application/vnd.android.package-archive";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
