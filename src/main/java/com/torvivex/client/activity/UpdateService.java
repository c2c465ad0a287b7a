/*
 * The service's state is split across two flags. A persisted pending flag in the "update"
 * preferences outlives the process and links an unfinished op 2 download to a later op 5. The
 * in-memory isDownloading flag keeps the service alive while the download thread works. Each op
 * ends in stopSelf once no download is running. Finished packages reach the installer through
 * ApkProvider from API 24, and through a file address below that.
 */
package com.torvivex.client.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.torvivex.client.download.TorvivexDownload;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.manager.SharedPreManager;
import com.torvivex.client.util.LogUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.io.File;

/**
 * 升级服务，由 extra "op" 驱动：
 * 2 下载新版本安装包并安装；3 通知栏提示有新版本（点击打开 UpdateDialogActivity）；
 * 5 网络恢复，继续未完成的下载。
 */
public class UpdateService extends Service {
	/**
	 * Any other op value, and a restart with a null intent, takes the default branch, which only
	 * stops an idle service.
	 */
	public static final int OP_DOWNLOAD = 2;
	public static final int OP_NOTIFY = 3;
	public static final int OP_NET_BACK = 5;

	private static final String TAG = "UpdateService";
	private static final String SP_NAME = "update";
	/** 下载未完成（失败）时为 true，网络恢复后继续 */
	private static final String KEY_PENDING = "download_pending";
	private static final String APK_NAME = "update.apk";
	private static final String CHANNEL_ID = "update";
	private static final int NOTIFY_ID = 0x1001;

	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Read and written only on the main thread, in onStartCommand and in the result posted through
	 * mHandler. It blocks a second download and keeps stopIfIdle from stopping the service
	 * mid-download.
	 */
	private boolean isDownloading = false;

	/**
	 * 安装包的下载目录（AppConfig.clearAPKFile 清理这里）
	 */
	public static String getApkDirPath() {
		return FileManager.getTorvivexSDDirPath("/apk");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int op = intent == null ? 0 : intent.getIntExtra("op", 0);
		LogUtil.e(TAG, "op=" + op);
		switch (op) {
		case OP_DOWNLOAD:
			download();
			break;
		case OP_NOTIFY:
			showUpdateNotification();
			stopIfIdle();
			break;
		case OP_NET_BACK:
			if (isPending(this)) {
				download();
			} else {
				stopIfIdle();
			}
			break;
		default:
			stopIfIdle();
			break;
		}
		// With START_NOT_STICKY a killed process does not restart the service; an interrupted
		// download resumes only at a later op 5, because the pending flag is still true.
		return START_NOT_STICKY;
	}

	private static boolean isPending(Context context) {
		Object pending = SharedPreManager.getData(context, SP_NAME, KEY_PENDING, Boolean.class);
		// The flag is absent before the first download attempt, so null reads as not pending.
		return pending != null && (Boolean) pending;
	}

	private void stopIfIdle() {
		if (!isDownloading) {
			stopSelf();
		}
	}

	/**
	 * 在后台线程下载安装包，完成后打开安装界面；失败则记下，网络恢复（op 5）时重试。
	 */
	private void download() {
		// A repeated op 2, or an op 5 arriving during a download, is ignored, so only one thread
		// writes update.apk.
		if (isDownloading) {
			return;
		}
		final String url = SharedPreUtil.getUpdateData(this).getUrl();
		if (url == null || "".equals(url)) {
			Toast.makeText(this, R.string.failure_to_getupdate_info, Toast.LENGTH_SHORT).show();
			SharedPreManager.setData(this, SP_NAME, KEY_PENDING, false);
			stopSelf();
			return;
		}
		isDownloading = true;
		// Set before the thread starts and cleared only after success, so a failed or interrupted
		// download leaves it true for op 5 to retry.
		SharedPreManager.setData(this, SP_NAME, KEY_PENDING, true);
		Toast.makeText(this, R.string.update_downloading, Toast.LENGTH_SHORT).show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				File dir = new File(getApkDirPath());
				if (!dir.exists()) {
					dir.mkdirs();
				}
				final File apk = TorvivexDownload.download(url, new File(dir, APK_NAME),
						UpdateService.this);
				// The result is handed back to the main looper so isDownloading, the toast and the
				// install all run on the main thread. A null file counts as failure.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						isDownloading = false;
						if (apk != null) {
							SharedPreManager.setData(UpdateService.this, SP_NAME, KEY_PENDING, false);
							install(apk);
						} else {
							Toast.makeText(UpdateService.this, R.string.update_download_fail,
									Toast.LENGTH_SHORT).show();
						}
						stopSelf();
					}
				});
			}
		}).start();
	}

	private void install(File apk) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// 7.0 起 file:// 地址不能交给别的应用，改由 ApkProvider 提供
			Uri uri = Build.VERSION.SDK_INT >= 24 ? ApkProvider.uriOf(apk) : Uri.fromFile(apk);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			// NEW_TASK is needed because the activity is started from a Service context. The read
			// grant lets the installer open the ApkProvider address.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intent);
		} catch (Exception e) {
			// 没有能打开安装包的界面时只记录日志
			LogUtil.e(TAG, "install failed: " + e);
		}
	}

	/**
	 * 通知栏提示新版本，点击打开更新日志对话框
	 */
	private void showUpdateNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null) {
			return;
		}
		Intent intent = new Intent(this, UpdateDialogActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT with request code 0 keeps a single PendingIntent and refreshes its
		// extras. IMMUTABLE is added only from API 23, where it exists.
		int piFlags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= 23) {
			piFlags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent, piFlags);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// Creating a channel whose id already exists does not add a second channel, so this
			// runs on every call.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.update_channel), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(R.drawable.icon)
				.setContentTitle(getString(R.string.update_new_version))
				.setContentText(getString(R.string.update_click_to_see))
				.setContentIntent(pi)
				.setAutoCancel(true);
		// NOTIFY_ID is fixed, so a repeated op 3 replaces the shown notification instead of adding
		// another.
		nm.notify(NOTIFY_ID, builder.build());
	}
}
