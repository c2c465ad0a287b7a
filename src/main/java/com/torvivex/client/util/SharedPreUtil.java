/*
 * Typed getters and setters over several preference files: user token, login fields and referer,
 * caller-keyed setup values, update info, and per-file upload offsets. String writes go through
 * putString, which stores "" for null, so a value that was cleared and one that was never saved
 * read back the same way. Upload offsets are stored as Long values keyed by file name, and they
 * are wiped together by clearing that whole file.
 */
package com.torvivex.client.util;

import android.content.Context;

import com.torvivex.client.bean.LoginData;
import com.torvivex.client.bean.UpdateBean;
import com.torvivex.client.manager.SharedPreManager;

/**
 * 用户相关的本地存储（token、登录信息、设置项、升级信息、上传进度等），
 * 均通过 SharedPreManager 读写；未保存过的字符串返回 ""。
 */
public class SharedPreUtil {

	/** 用户信息文件 */
	private static final String SP_USER = "torvivex_user";

	/** 设置项文件 */
	private static final String SP_SETUP = "torvivex_setup";

	/** 升级信息文件，与 StrartUpService 写入的文件、键一致 */
	private static final String SP_UPDATE = "update";

	private static final String KEY_NEEK_UPDATE = "neekUpdate";

	private static final String KEY_UPDATE_CONTENT = "content";

	private static final String KEY_UPDATE_URL = "url";

	/** 分块上传的已上传字节数，键为文件名 */
	private static final String SP_UPLOAD = "upload_size";

	private static final String KEY_TOKEN = "token";

	private static final String KEY_REFERER = "referer";

	private static final String KEY_CUSTOM_INFO = "customInfo";

	private static final String KEY_USERNAME = "username";

	private static final String KEY_PASSWORD = "password";

	private static final String KEY_UID = "uid";

	private static String getString(Context context, String spName, String key) {
		Object value = SharedPreManager.getData(context, spName, key, String.class);
		return value == null ? "" : (String) value;
	}

	private static void putString(Context context, String spName, String key, String value) {
		// SharedPreManager 不接受 null
		SharedPreManager.setData(context, spName, key, value == null ? "" : value);
	}

	public static String getToken(Context context) {
		return getString(context, SP_USER, KEY_TOKEN);
	}

	public static void saveToken(Context context, String token) {
		putString(context, SP_USER, KEY_TOKEN, token);
	}

	public static void clearToken(Context context) {
		// Clearing writes "" instead of removing the key, so getToken afterwards returns "" just
		// as it does before any save.
		putString(context, SP_USER, KEY_TOKEN, "");
	}

	public static String getReferer(Context context) {
		return getString(context, SP_USER, KEY_REFERER);
	}

	public static void saveReferer(Context context, String referer) {
		putString(context, SP_USER, KEY_REFERER, referer);
	}

	public static String getSetUpInfo(Context context, String key) {
		// The key is chosen by the caller, and the setup file has no fixed key list here.
		return getString(context, SP_SETUP, key);
	}

	public static void saveSetUpInfo(Context context, String key, String value) {
		putString(context, SP_SETUP, key, value);
	}

	public static void saveCustomInfo(Context context, String customInfo) {
		putString(context, SP_USER, KEY_CUSTOM_INFO, customInfo);
	}

	/**
	 * 没有保存过时各字段为 ""
	 */
	public static LoginData getLoginInfo(Context context) {
		// Each field is read separately, so a partly saved record yields a mix of stored values
		// and "".
		LoginData data = new LoginData();
		data.setUsername(getString(context, SP_USER, KEY_USERNAME));
		data.setPassword(getString(context, SP_USER, KEY_PASSWORD));
		data.setUid(getString(context, SP_USER, KEY_UID));
		return data;
	}

	public static void saveLoginInfo(Context context, LoginData data) {
		// Three separate writes; a null field is stored as "", so a later getLoginInfo returns ""
		// for it and never null.
		putString(context, SP_USER, KEY_USERNAME, data.getUsername());
		putString(context, SP_USER, KEY_PASSWORD, data.getPassword());
		putString(context, SP_USER, KEY_UID, data.getUid());
	}

	public static UpdateBean getUpdateData(Context context) {
		UpdateBean bean = new UpdateBean();
		// Reads the same file and keys that the startup service writes, so changing a key here
		// breaks that handoff.
		bean.setNeekUpdate(getString(context, SP_UPDATE, KEY_NEEK_UPDATE));
		bean.setContent(getString(context, SP_UPDATE, KEY_UPDATE_CONTENT));
		bean.setUrl(getString(context, SP_UPDATE, KEY_UPDATE_URL));
		return bean;
	}

	/**
	 * 空的 UpdateBean 会把 neekUpdate、content 与 url 都重置为 ""
	 */
	public static void saveUpdateData(Context context, UpdateBean bean) {
		putString(context, SP_UPDATE, KEY_NEEK_UPDATE, bean.getNeekUpdate());
		putString(context, SP_UPDATE, KEY_UPDATE_CONTENT, bean.getContent());
		putString(context, SP_UPDATE, KEY_UPDATE_URL, bean.getUrl());
	}

	public static long getUploadSize(Context context, String fileName) {
		// Read as Long; a file name never recorded yields 0, meaning nothing has been uploaded
		// yet.
		Object value = SharedPreManager.getData(context, SP_UPLOAD, fileName, Long.class);
		return value == null ? 0L : (Long) value;
	}

	public static void saveUploadSize(Context context, String fileName, long size) {
		SharedPreManager.setData(context, SP_UPLOAD, fileName, Long.valueOf(size));
	}

	public static void clearUploadSize(Context context) {
		// Goes around SharedPreManager and removes every file-name key at once; commit() writes
		// synchronously before it returns.
		context.getSharedPreferences(SP_UPLOAD, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * 在 setFirstVisit 之前返回 true
	 */
	public static boolean isFirstVisit(Context context) {
		// Any stored value other than exactly "false" counts as a first visit, including the ""
		// returned when nothing was set.
		return !"false".equals(getString(context, SP_USER, SharedPreManager.FIRST_VISIT));
	}

	public static void setFirstVisit(Context context) {
		putString(context, SP_USER, SharedPreManager.FIRST_VISIT, "false");
	}
}
