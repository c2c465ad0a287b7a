/*
 * Downloads a theme's skin or style archive in the background and reports to the caller's Handler
 * with messages whose obj is the theme name. Each public method builds a remote URL from a
 * configured base path plus the theme name. It picks a local target under the SD-card theme
 * folder, creates the parent directory if needed, registers a listener and starts the download.
 * The listener turns byte counts into a whole percentage and posts only when that percentage
 * rises. The two methods share only the context given to the constructor.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.download.DownloadOptions;
import com.torvivex.client.download.TorvivexDownload;
import com.torvivex.client.download.TorvivexDownloadListener;
import com.torvivex.client.image.browse.FailReason;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;

import java.io.File;

/**
 * 下载皮肤及皮肤样式
 * 
 */

public class SkinService {

	/**
	 * Context handed on to the task, the file-path lookup, the download options and the
	 * downloader; set once in the constructor.
	 */
	private Context mContext;

	public SkinService(Context context) {
		this.mContext = context;
	}

	/**
	 * 下载皮肤
	 * 
	 * @param handler
	 *            消息触发
	 * @param themeName
	 *            皮肤名称
	 */
	public void downloadSkin(final Handler handler, final String themeName) {
		// A new task and listener are created on every call, so two downloads running at once each
		// keep their own progress counter.
		AsyncTaskWithHandler mTask = new AsyncTaskWithHandler(mContext, handler);
		mTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] args) throws Exception {
				String skinPath = TorvivexConfig.getTorvivexPath("skinPath");
				// The remote name adds "_android.zip" to the theme name, but the local file is
				// plain theme name + ".zip". For theme "blue" the URL ends in "blue_android.zip"
				// and the file is saved as "blue.zip".
				skinPath += themeName + "_android.zip";
				if (skinPath != null && !"".equals(skinPath)) {
					String fileName = themeName + ".zip";
					String fPath = FileManager.getTorvivexSDFilePath(
							"/theme/skin", fileName);

					File file = new File(fPath);
					// The directory is created only when missing, so the first download into a
					// fresh theme folder has somewhere to write.
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}

					TorvivexDownloadListener listener = new TorvivexDownloadListener() {

						// Highest percentage reported so far. Because it starts at 0, nothing is
						// posted until at least 1% has arrived.
						int progress = 0;

						@Override
						public void onDownloadStarted(String imageUri) {
						}

						@Override
						public void onDownloadSize(String imageUri, long maxSize,
								long size) {
							int p = 0;
							if (maxSize > 0) {
								// Multiplying before dividing keeps whole-percent precision in
								// long arithmetic: 2,500 of 10,000 bytes gives 25. An unknown size
								// (maxSize of 0 or less) leaves p at 0, so no progress is posted.
								p = (int) (size * 100 / maxSize);
							}
							// Repeated callbacks within the same percent are dropped, which limits
							// the handler to at most one progress message per percent step.
							if (p > progress) {
								progress = p;
								Message msg = handler.obtainMessage();
								msg.what = 4097;
								msg.obj = themeName;
								msg.arg1 = progress;
								msg.sendToTarget();
							}
						}

						@Override
						public void onDownloadComplete(String imageUri, File file) {
							// The completion message carries only the theme name; the downloaded
							// File is not passed to the handler.
							Message msg = handler.obtainMessage();
							msg.what = 4098;
							msg.obj = themeName;
							msg.sendToTarget();
						}

						@Override
						public void onDecodeComplete(String imageUri, File file) {
						}

						@Override
						public void onDownloadPaused(String imageUri) {
						}

						@Override
						public void onDownloadCancelled(String imageUri) {
						}

						@Override
						public void onDownloadFailed(String imageUri,
								FailReason failReason) {
							// The FailReason is not forwarded, so the handler learns only which
							// theme failed.
							Message msg = handler.obtainMessage();
							msg.what = 4099;
							msg.obj = themeName;
							msg.sendToTarget();
						}
					};

					DownloadOptions options = new DownloadOptions.Builder()
							.context(mContext).uri(skinPath).fPath(fPath)
							.showProgress(true).build();
					// The listener is registered under the same URL that is given to the builder
					// as the download uri.
					options.registerReceiver(skinPath, listener);
					TorvivexDownload.download(mContext, options);
				} else {
					handler.sendEmptyMessage(5);
				}
				// The return value is constant; results reach the caller only through handler
				// messages.
				return 0;
			}
		});
		mTask.execute(0);
	}

	/**
	 * 下载皮肤样式
	 * 
	 * @param handler
	 *            消息触发
	 * @param themeName
	 *            皮肤名称
	 */
	public void downloadStyle(final Handler handler, final String themeName) {
		AsyncTaskWithHandler mTask = new AsyncTaskWithHandler(mContext, handler);
		mTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] args) throws Exception {
				// Same flow as downloadSkin, but the base path comes from "themePath" and the
				// remote name ends in "_style.zip". Files land under /theme/style, so a skin and a
				// style for one theme are two separate "name.zip" files in different folders.
				String styleUrl = TorvivexConfig.getTorvivexPath("themePath");
				styleUrl += themeName + "_style.zip";
				if (styleUrl != null && !"".equals(styleUrl)) {
					String fileName = themeName + ".zip";
					String fPath = FileManager.getTorvivexSDFilePath(
							"/theme/style", fileName);

					File file = new File(fPath);
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}

					TorvivexDownloadListener listener = new TorvivexDownloadListener() {

						// Progress counter for this style download only, independent of any skin
						// download running at the same time.
						int progress = 0;

						@Override
						public void onDownloadStarted(String imageUri) {
						}

						@Override
						public void onDownloadSize(String imageUri, long maxSize,
								long size) {
							int p = 0;
							if (maxSize > 0) {
								p = (int) (size * 100 / maxSize);
							}
							if (p > progress) {
								progress = p;
								Message msg = handler.obtainMessage();
								msg.what = 4097;
								msg.obj = themeName;
								msg.arg1 = progress;
								msg.sendToTarget();
							}
						}

						@Override
						public void onDownloadComplete(String imageUri, File file) {
							Message msg = handler.obtainMessage();
							msg.what = 4098;
							msg.obj = themeName;
							msg.sendToTarget();
						}

						@Override
						public void onDecodeComplete(String imageUri, File file) {
						}

						@Override
						public void onDownloadPaused(String imageUri) {
						}

						@Override
						public void onDownloadCancelled(String imageUri) {
						}

						@Override
						public void onDownloadFailed(String imageUri,
								FailReason failReason) {
							Message msg = handler.obtainMessage();
							msg.what = 4099;
							msg.obj = themeName;
							msg.sendToTarget();
						}
					};

					DownloadOptions options = new DownloadOptions.Builder()
							.context(mContext).uri(styleUrl).fPath(fPath)
							.showProgress(true).build();
					options.registerReceiver(styleUrl, listener);
					TorvivexDownload.download(mContext, options);

				} else {
					handler.sendEmptyMessage(5);
				}
				return 0;
			}
		});
		mTask.execute(0);
	}
}
