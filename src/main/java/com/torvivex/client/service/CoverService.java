/*
 * Keeps one cover image: getNewData asks the server for cover data with the web URL and uid, and
 * download saves the first item's image under /cover, named by the MD5 of its URL, then caches the
 * JSON in the forum database. getCoverData later rebuilds a Bitmap from that cache and file into
 * the shared cover field that getCover returns. getCoverData finds something only after a download
 * has cached matching JSON next to a file of the advertised length. Each step runs on its own
 * background task.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.CoverDataBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.download.DownloadOptions;
import com.torvivex.client.download.TorvivexDownload;
import com.torvivex.client.http.DataService;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.BitmapUtil;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.MD5;
import com.torvivex.client.util.TextUtil;

import java.io.File;
import java.util.HashMap;

public class CoverService {
	private static final CoverService instance = new CoverService();
	/**
	 * Shared through the singleton; getCoverData resets it to null first and sets it only when a
	 * complete image is found, so getCover returns null until then.
	 */
	private Bitmap cover = null;

	private CoverService() {
	}

	public static CoverService getInstance() {
		return instance;
	}

	public void getNewData(final Context mContext) {
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);
		asyncTask
				.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
					@Override
					public Integer call(UserTask<Integer, Void, Integer> task,
							Integer[] params) throws Exception {
						CoverDataBean cover = getData(mContext);
						if (cover == null) {
							return 0;
						}
						// Status "1" data is cached without any download; if getCoverData reads
						// this entry it leaves cover null, since it only shows status "0".
						if ("1".equals(cover.getStatus())) {
							insertData(mContext, cover);
							return 0;
						}

						if (cover.getData() == null
								|| cover.getData().size() < 1) {
							return 0;
						}
						download(cover, mContext);
						return 0;
					}
				});
		asyncTask.execute(0);
	}

	public void getCoverData(final Handler mHandler, final Context mContext) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,
				mHandler);
		asyncTask
				.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
					@Override
					public Integer call(UserTask<Integer, Void, Integer> task,
							Integer[] params) throws Exception {
						setCover(null);

						CacheBean cBean = (CacheBean) ForumDBService
								.queryData(mContext, TorvivexConfig
										.getTorvivexPath("coverPath"));

						if (cBean == null) {
							return 0;
						}

						CoverDataBean cover = (CoverDataBean) JsonUtil
								.parseJson2Object(cBean.getJsonData(),
										CoverDataBean.class);

						if (cover == null) {
							return 0;
						}

						if ("0".equals(cover.getStatus())
								&& cover.getData() != null
								&& cover.getData().size() > 0) {

							// Only the first data item is used, and its imgLength must be numeric,
							// or Long.valueOf throws.
							String imgUrl = cover.getData().get(0).getImgUrl();
							if (TextUtil.isEmpty(imgUrl)) {
								return 0;
							}

							String fName = MD5.toMD5(imgUrl);
							String fPath = FileManager
									.getTorvivexSDFilePath("/cover", fName);
							File file = new File(fPath);

							long length = Long.valueOf(cover.getData().get(0)
									.getImgLength());

							// A missing, empty or differently sized file means the download is
							// incomplete or stale, so no cover is set.
							if (!file.exists() || file.length() <= 0
									|| file.length() != length) {
								return 0;
							}

							Bitmap bmp = null;
							String thumbPath = fPath + "_gallery_thumb";
							File thumbFile = new File(thumbPath);
							// A saved thumbnail is decoded directly; otherwise the factory decodes
							// the full image and is given thumbPath, the same name download spares
							// when cleaning the directory.
							if (thumbFile.exists()) {
								bmp = BitmapUtil.decodeFile(thumbPath);
							} else {
								bmp = TorvivexBitmapFactory.decodeFile(fPath,
										mContext, 0, 0, thumbPath);
							}

							if (bmp != null) {
								setCover(bmp);
							}
						}
						return 0;
					}
				});
		asyncTask.execute(0);
	}

	private CoverDataBean getData(Context context) {
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("url", TorvivexConfig.getWebUrl());
		postParams.put("uid", TorvivexConfig.getUid());
		return (CoverDataBean) DataService.postData(context,
				TorvivexConfig.getTorvivexPath("coverPath"), CoverDataBean.class,
				postParams);
	}

	public void insertData(Context context, CoverDataBean cover) {
		CacheBean cBean = new CacheBean();
		cBean.setCid(TorvivexConfig.getTorvivexPath("coverPath"));
		// getCoverData parses this text back as CoverDataBean JSON, so toString and JsonUtil must
		// stay compatible.
		cBean.setJsonData(cover.toString());
		cBean.setCacheTime(String.valueOf(System.currentTimeMillis()));
		cBean.setType("cover");

		ForumDBService.insertData(context, cBean);
	}

	public void download(final CoverDataBean cover, final Context mContext) {
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);
		asyncTask
				.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
					@Override
					public Integer call(UserTask<Integer, Void, Integer> task,
							Integer[] params) throws Exception {
						// 1、判断SD卡存储状态
						if (!CommonUtil.hasSDCard()) {
							return 0;
						}
						// 2、检查路径是否存在，否则创建文件夹
						String dirP = FileManager.getTorvivexSDDirPath("/cover");
						File dirF = new File(dirP);
						if (!dirF.exists()) {
							dirF.mkdirs();
						}

						String imgUrl = cover.getData().get(0).getImgUrl();

						if (TextUtil.isEmpty(imgUrl)) {
							return 0;
						}

						String fName = MD5.toMD5(imgUrl);
						String fPath = dirP + "/" + fName;
						File file = new File(fPath);

						long length = Long.valueOf(cover.getData().get(0)
								.getImgLength());

						// An existing file at least as long as imgLength is not fetched again;
						// only an exact length match below leads to caching.
						if (!file.exists() || file.length() < length) {
							DownloadOptions options = new DownloadOptions.Builder()
									.context(mContext).uri(imgUrl).fPath(fPath)
									.uri(imgUrl).build();

							file = TorvivexDownload.download(mContext, options);
						}

						// The JSON is cached only for a complete file, so a partial download never
						// passes getCoverData's length check.
						if (file != null && file.exists() && file.length() > 0
								&& file.length() == length) {
							insertData(mContext, cover);
						}

						String thumbPath = fPath + "_gallery_thumb";
						// Deletes every other file in /cover, keeping only this image and its
						// thumbnail, so one cover stays in the directory at a time.
						for (File item : dirF.listFiles()) {
							if (!fPath.equals(item.getPath())
									&& !thumbPath.equals(item.getPath())) {
								item.delete();
							}
						}
						return 0;
					}
				});
		asyncTask.execute(0);
	}

	public Bitmap getCover() {
		return cover;
	}

	public void setCover(Bitmap cover) {
		this.cover = cover;
	}

}
