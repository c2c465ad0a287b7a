/*
 * A singleton that caches the app's picture folder description in the database under the
 * "get_pic_file_path" key and reads it back. initData computes the folder with FileUtil on a
 * background task and stores its toString text as the cached data. Both getData variants read that
 * row and parse it into a PicFileBean, and compute the folder directly when no row exists. The
 * static variant returns on the calling thread; the other posts the bean to a Handler as 4.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.PicFileBean;
import com.torvivex.client.db.TorvivexDBService;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.FileUtil;
import com.torvivex.client.util.JsonUtil;

/**
 * @Description:图片处理相关
 */
public class PicFileService {

	/**
	 * Created eagerly; getInstance is the only way in, since the constructor is private.
	 */
	private static final PicFileService instance = new PicFileService();

	private PicFileService() {

	}

	public static PicFileService getInstance() {
		return instance;
	}

	public void initData(final Context mContext) {

		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(
				mContext);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {

				PicFileBean picFileBean = FileUtil.getPicFolder(mContext);
				// The getData methods parse this stored text back into a PicFileBean with
				// JsonUtil.
				savePicFileData(mContext, picFileBean.toString(),
						"get_pic_file_path");
				return 0;
			}
		});
		asyncTask.execute(new Integer[] { 0 });
	}

	private void savePicFileData(final Context mContext,
			final String response, final String key) {

		CacheBean cBean = new CacheBean();
		cBean.setCid(key);
		cBean.setJsonData(response);
		// Cache time is the current epoch milliseconds as a decimal string; the type is left
		// empty.
		cBean.setCacheTime(String.valueOf(System.currentTimeMillis()));
		cBean.setType("");
		TorvivexDBService.insertData(mContext, cBean);
	}

	/**
	 * 直接获得图片的 文件夹路径
	 * 
	 * @param mContext
	 * @return
	 */
	public static PicFileBean getData(final Context mContext) {

		// The database read runs on the calling thread. When no row exists, the folder is computed
		// but not stored; only initData writes the row.
		CacheBean cBean = (CacheBean) TorvivexDBService.queryData(mContext,
				"get_pic_file_path");
		if (cBean == null) {
			return FileUtil.getPicFolder(mContext);
		}
		return (PicFileBean) JsonUtil.parseJson2Object(cBean.getJsonData(),
				PicFileBean.class);
	}

	public void getData(final Context mContext, final Handler handler) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,
				handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				// Same lookup as the static getData, but done on the worker thread, and the result
				// is sent as 4 whichever source it came from.
				PicFileBean picFileBean = null;
				CacheBean cBean = (CacheBean) TorvivexDBService.queryData(mContext,
						"get_pic_file_path");
				if (cBean == null) {
					picFileBean = FileUtil.getPicFolder(mContext);
				} else {
					picFileBean = (PicFileBean) JsonUtil.parseJson2Object(
							cBean.getJsonData(), PicFileBean.class);
				}

				Message msg = handler.obtainMessage();
				msg.what = 4;
				msg.obj = picFileBean;
				handler.sendMessage(msg);

				return 0;
			}
		});
		asyncTask.execute(new Integer[] { 0 });
	}
}
