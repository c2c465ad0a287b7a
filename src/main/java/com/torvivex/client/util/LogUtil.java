/*
 * d logs only while the public DEBUG flag is true; e always logs. Both methods log a null message
 * as the text "null".
 */
package com.torvivex.client.util;

import android.util.Log;

/**
 * 日志输出，DEBUG 为 false 时 d 不输出
 */
public final class LogUtil {

	public static boolean DEBUG = true;

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
