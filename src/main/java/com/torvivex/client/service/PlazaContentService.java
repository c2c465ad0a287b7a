/*
 * Loads one plaza post's content by id and records visits. initData first writes a "read_deals"
 * row to the forum cache, keyed by the plaza list path plus the id. It then posts uid, aid, id and
 * the stored token to the plazaContent path. The parsed PlazaContentBean is sent as 261, or 2 is
 * sent when the response or its data field is empty; both messages carry the numeric id in arg1.
 * updateView posts uid, aid and id to the updateView path in the background and ignores the reply.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.PlazaContentBean;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.LogUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class PlazaContentService {

	/**
	 * Context shared by both tasks, the cache write and the HTTP helper.
	 */
	private Context mContext;

	public PlazaContentService(Context c) {
		mContext = c;
	}

	private String getUrl() {
		return TorvivexConfig.getTorvivexPath("plazaContent");
	}

	/**
	 * 拉取广场数据
	 * 
	 * @param handler
	 * @param id
	 *            帖子id
	 */
	public void initData(final Handler handler, final String id) {

		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,
				handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {

				// The read marker is written before the request, so the post is recorded as read
				// even when the fetch then fails; its JSON data is empty.
				CacheBean cBean = new CacheBean();
				// The key is the list path followed directly by the id: with id "42" it is that
				// path with 42 appended and no separator.
				cBean.setCid(TorvivexConfig.getTorvivexPath("plazaListPath") + id);
				cBean.setJsonData("");
				cBean.setCacheTime(String.valueOf(System.currentTimeMillis()));
				cBean.setType("read_deals");
				ForumDBService.insertData(mContext, cBean);

				String url = getUrl();
				System.out.println("Plaza url = " + url);
				LogUtil.d("API", url);
				HashMap<String, String> postParams = new HashMap<String, String>();
				// The target URL is also sent as a form field named url, alongside the ids.
				postParams.put("url", url);
				postParams.put("uid", TorvivexConfig.getUid());
				postParams.put("aid", TorvivexConfig.getAid());
				postParams.put("id", id);
				// The stored token is sent under the name cookie here rather than token.
				postParams.put("cookie", SharedPreUtil.getToken(mContext));
				String response = HttpDataUtil
						.postData(mContext, url, postParams);

				// Integer.valueOf needs a decimal id: "42" gives arg1 = 42, while a non-numeric id
				// throws NumberFormatException before anything is sent.
				if (response == null) {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.arg1 = Integer.valueOf(id);
					handler.sendMessage(msg);
					return 0;
				}
				JSONObject resJsonObject = new JSONObject(response);
				String data = resJsonObject.getString("data");
				// Data that is blank after trimming is reported the same way as a missing
				// response, as 2 with the id.
				if (data != null && data.trim().length() != 0) {
					PlazaContentBean contentBean = (PlazaContentBean) JsonUtil
							.parseJson2Object(data, PlazaContentBean.class);
					Message msg = handler.obtainMessage();
					msg.what = 261;
					msg.obj = contentBean;
					msg.arg1 = Integer.valueOf(id);
					handler.sendMessage(msg);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.arg1 = Integer.valueOf(id);
					handler.sendMessage(msg);
				}
				return 0;
			}
		});
		asyncTask.execute(new Integer[] { 0 });
	}

	/**
	 * 直接更新访问数据
	 * 
	 * @param id
	 *            帖子id
	 */
	public void updateView(final String id) {

		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(
				mContext);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {

				String url = TorvivexConfig.getTorvivexPath("updateView");
				LogUtil.d("API", url);
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("uid", TorvivexConfig.getUid());
				postParams.put("aid", TorvivexConfig.getAid());
				postParams.put("id", id);
				// The response is discarded, and there is no Handler here, so the caller gets
				// neither a result nor an error.
				HttpDataUtil.postData(mContext, url, postParams);
				return 0;
			}
		});
		asyncTask.execute(new Integer[] { 0 });
	}
}
