/*
 * Stand-in for the Youmi ad SDK (net.slidingmenu.tools), not the real SDK. It keeps only the
 * calls the app makes; no ad service is contacted.
 */
package net.slidingmenu.tools;

import android.content.Context;
import android.util.Log;

/**
 * 广告 SDK 入口（替身）
 */
public class AdManager {
	private static AdManager instance = null;

	private AdManager() {
	}

	public static synchronized AdManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	/**
	 * 初始化：替身只打印日志。
	 */
	public void init(String appId, String appKey, boolean testMode) {
		Log.i("AdManager", "stand-in init appId=" + appId + " test=" + testMode);
	}
}
