/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a vendor jar with a native map engine that
 * can't be had here: only the members the app's map screen calls.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The map engine of an application. init checks the key: the real SDK asks Baidu's server; the
 * stand-in takes any non-empty key and answers onGetPermissionState on the main thread (0 approved,
 * 300 refused, the SDK's codes). There is no network state to report.
 */
public class BMapManager {
	/** onGetPermissionState code of a refused key */
	public static final int PERMISSION_KEY_ERROR = 300;

	private final Context mContext;
	private boolean mStarted = false;

	public BMapManager(Context context) {
		mContext = context;
	}

	public boolean init(String strKey, final MKGeneralListener listener) {
		final boolean approved = strKey != null && strKey.trim().length() > 0;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onGetPermissionState(approved ? 0 : PERMISSION_KEY_ERROR);
				}
			});
		}
		return approved;
	}

	public boolean start() {
		mStarted = true;
		return true;
	}

	public boolean stop() {
		mStarted = false;
		return true;
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void destroy() {
		mStarted = false;
	}

	public Context getContext() {
		return mContext;
	}
}
