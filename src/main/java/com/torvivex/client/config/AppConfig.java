/*
 * Runs one-time start-up setup for each application context, checks for a newer version, and
 * deletes downloaded installer packages. The singleton's initConfig is synchronized and remembers
 * the application context it last set up, so repeated calls in the same process return at once.
 * Its calls run in a fixed order: cache clearing and service context setup come before
 * StrartUpService.startUp writes cached data. checkUpdate gives SetUpService a main-looper Handler
 * that turns message 4 into an in-package broadcast. clearAPKFile removes only .apk files lying
 * directly in the update directory.
 */
package com.torvivex.client.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torvivex.client.activity.UpdateService;
import com.torvivex.client.service.AdService;
import com.torvivex.client.service.AppInfoService;
import com.torvivex.client.service.CustomInfoService;
import com.torvivex.client.service.MDBYMobileInfoService;
import com.torvivex.client.service.SetUpService;
import com.torvivex.client.service.StrartUpService;
import com.torvivex.client.service.TailService;
import com.torvivex.client.util.LogUtil;

import java.io.File;

/**
 * 应用配置：启动时的初始化（每个进程一次）、版本更新检查、清理安装包。
 */
public class AppConfig {
	/** UpdateReceiver 接收的广播（AndroidManifest.xml 中同名） */
	public static final String ACTION_UPDATE = "com.torvivex.client.activity.UPDATE";
	/** 有新版本，UpdateReceiver 的 action_id */
	public static final int ACTION_ID_NEW_VERSION = 0x1001;

	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static final AppConfig instance = new AppConfig();

	/** 已初始化的 Application：每个进程一个 */
	private Context initApp = null;

	private AppConfig() {
	}

	public static AppConfig getInstance() {
		return instance;
	}

	/**
	 * 启动初始化，每个进程只执行一次（开屏页 2 秒后和主界面都会调用）。
	 * StrartUpService 一次取回 CDN、封面、广告、升级、尾巴、首页、社区栏目和开关，
	 * 所以单独取这些数据的 CDNService、CoverService、AdService.getAdNewData、
	 * GetHomeConfigService 不再调用。
	 */
	public synchronized void initConfig(Context context) {
		Context appContext = context.getApplicationContext();
		// Compared by identity with the application context. Any later call from any activity of
		// the same process therefore stops here, even though the splash screen and the main screen
		// both call it.
		if (initApp == appContext) {
			return;
		}
		initApp = appContext;
		LogUtil.d("AppConfig", "initConfig");
		// A non-Activity context, such as a Service, skips both the cache-table deletion here and
		// the device-info send below.
		if (context instanceof Activity) {
			// 版本变化时清空缓存表，要在写缓存之前开始
			new AppInfoService((Activity) context).delAppInfo();
		}
		// 启动数据中的广告由 AdService 写缓存，需先设置 context
		AdService.getInstance().initService(appContext);
		// 尾巴广告；同时设置 TailService 的 context，启动数据中的尾巴由它写缓存
		TailService.getInstance().getNewTail(appContext);
		StrartUpService.getInstance().startUp(appContext);
		CustomInfoService.getCustomInfo(appContext, false);
		if (context instanceof Activity) {
			// 设备信息（成功发送一次后不再发送）
			new MDBYMobileInfoService((Activity) context).sendMobileInfo();
		}
	}

	/**
	 * 检查新版本：有新版本（4）时发广播给 UpdateReceiver，没有（5）时不提示。
	 */
	public void checkUpdate(Activity activity) {
		final Context appContext = activity.getApplicationContext();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 4:// 有新版本
					Intent intent = new Intent(ACTION_UPDATE);
					// setPackage limits delivery to receivers inside this app's own package.
					intent.setPackage(appContext.getPackageName());
					intent.putExtra("action_id", ACTION_ID_NEW_VERSION);
					appContext.sendBroadcast(intent);
					break;
				case 5:// 没有新版本
				default:
					break;
				}
			}
		};
		// versionDetect reports back through the handler, whose messages are handled on the main
		// thread.
		new SetUpService(appContext).versionDetect(handler);
	}

	/**
	 * 删除下载的安装包
	 */
	public void clearAPKFile() {
		File dir = new File(UpdateService.getApkDirPath());
		File[] files = dir.listFiles();
		// listFiles returns null when the directory does not exist or cannot be read, so there is
		// nothing to delete.
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Subdirectories and files not ending in .apk are left alone. The result of delete is
			// not checked, so a file that cannot be removed is skipped without error.
			if (file.isFile() && file.getName().endsWith(".apk")) {
				file.delete();
			}
		}
	}
}
