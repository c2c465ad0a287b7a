/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics), not the real SDK. Nothing is
 * collected or sent; each call only writes a log line.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * 统计 SDK（替身）
 */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	/**
	 * 进程退出前保存统计数据：替身只记录日志。
	 */
	public static void onKillProcess(Context context) {
		Log.i(TAG, "stand-in onKillProcess");
	}
}
