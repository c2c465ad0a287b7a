/*
 * Shows a full-screen, portrait-only splash screen that plays a splash ad and then opens the guide
 * screen on first launch or the main screen otherwise. onCreate reads the ad SDK's app id and key
 * from manifest metadata, initialises the SDK, builds the SplashView with the next activity and
 * records that the first visit happened. Two seconds later a handler message triggers the app
 * configuration setup.
 */
package com.torvivex.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.torvivex.client.config.AppConfig;
import com.torvivex.client.util.SharedPreUtil;

import net.slidingmenu.tools.AdManager;
import net.slidingmenu.tools.st.SplashView;
import net.slidingmenu.tools.st.SpotDialogListener;
import net.slidingmenu.tools.st.SpotManager;

public class SplashYmActivity extends Activity {

	boolean bInitConfig = false;

	/**
	 * Runs on the main thread; any message it gets calls AppConfig.initConfig with this activity,
	 * which is used here for delayed start-up work.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AppConfig.getInstance().initConfig(SplashYmActivity.this);
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView, which comes later in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 请求无标题栏

        String strAppId = null;
        String strAppKey = null;
        try {
            // If either value is missing or the lookup fails, the fixed strings below are used; a
            // null metaData bundle throws here and also lands in the empty catch.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            strAppId = appInfo.metaData.getString("YM_APPID");
            strAppKey = appInfo.metaData.getString("YM_APPKEY");
        } catch (Exception e) {}
        if(strAppId == null || strAppKey == null) {
            strAppId = "YOUR_YM_APP_ID";
            strAppKey = "YOUR_YM_APP_KEY";
        }
		AdManager.getInstance(this).init(strAppId, strAppKey, false);
		SpotManager.getInstance(this).loadSplashSpotAds();

		SplashView splashView = null;
		// 第一次进入，使用引导Activity
		if (SharedPreUtil.isFirstVisit(this)) {
			splashView = new SplashView(this,GuideActivity.class);
		} else {
			splashView = new SplashView(this,MainActivity.class);
		}
		SharedPreUtil.setFirstVisit(this);		
		Log.i("torvivex", "start...");
		setContentView(splashView.getSplashView());
		SpotManager.getInstance(this).showSplashSpotAds(this, splashView,
				new SpotDialogListener() {

					@Override
					public void onShowSuccess() {
						Log.i("torvivex", "开屏展示成功");
					}

					@Override
					public void onShowFailed() {
						Log.i("torvivex", "开屏展示失败。");
					}

					@Override
					public void onSpotClosed() {
						Log.i("torvivex", "开屏关闭。");
					}
				});

		// The 2000 ms delay lets the splash show before the config setup runs.
		Message msg = mHandler.obtainMessage();
		mHandler.sendMessageDelayed(msg,2000);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 10045) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Empty override, so the back key cannot leave the splash screen.
	 */
	public void onBackPressed() {

	};

	@Override
	protected void onResume() {
		// Forces portrait on every resume, but only calls the setter when another orientation is
		// requested.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
	}
}
