/*
 * Stand-in for the Youmi ad SDK (net.slidingmenu.tools.st), not the real SDK. No ad service is
 * contacted and no ad is shown: showSplashSpotAds reports onShowFailed, then hands control on
 * the way a closed splash does (start the SplashView's target, close the splash activity).
 */
package net.slidingmenu.tools.st;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * 开屏广告管理（替身）
 */
public class SpotManager {
	/** 开屏页停留时间（毫秒），长于 SplashYmActivity 2 秒后的初始化 */
	public static final long SPLASH_DELAY = 3000;

	private static SpotManager instance = null;

	private SpotManager() {
	}

	public static synchronized SpotManager getInstance(Context context) {
		if (instance == null) {
			instance = new SpotManager();
		}
		return instance;
	}

	/**
	 * 预加载开屏广告：替身没有广告可加载。
	 */
	public void loadSplashSpotAds() {
		Log.i("SpotManager", "stand-in: no splash ad to load");
	}

	/**
	 * 展示开屏广告：替身报告展示失败，稍后打开目标 Activity 并关闭开屏页。
	 */
	public void showSplashSpotAds(final Context context, final SplashView splashView,
			final SpotDialogListener listener) {
		if (listener != null) {
			listener.onShowFailed();
		}
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (context instanceof Activity && ((Activity) context).isFinishing()) {
					return;
				}
				Intent intent = new Intent(context, splashView.getTarget());
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				if (listener != null) {
					listener.onSpotClosed();
				}
				if (context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		}, SPLASH_DELAY);
	}
}
