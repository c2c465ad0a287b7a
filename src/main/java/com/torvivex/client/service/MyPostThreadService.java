/*
 * Fetches one page of the signed-in user's own threads on a background task and reports the
 * outcome to the caller's Handler as a message code. The callback reads the stored token and posts
 * it with the page number to the configured thread path. It then parses the JSON reply into a
 * MyThreadDataBean with paging info attached. Each branch of the reply handling sends one message:
 * 16 for a missing or rejected token, 5 for no response, 7 for an empty data array, 4 with the
 * bean on success, 6 with the server text, and 2 on a parse failure.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.MyThreadDataBean;
import com.torvivex.client.bean.PageInfo;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPostThreadService {

	/**
	 * Context handed to the task, the token store and the HTTP helper for every request this
	 * service makes.
	 */
	private Context mContext;

	public MyPostThreadService(Context c) {
		mContext = c;
	}

	/**
	 * 
	 * @param mHandler
	 * @param page
	 *            页数
	 */
	public void initData(final Handler mHandler, final String page) {

		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,
				mHandler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				// Obtained up front so the token, success and server-error branches can fill in
				// what and obj; the other branches send empty messages instead.
				Message msg = mHandler.obtainMessage();
				String token = SharedPreUtil.getToken(mContext);
				// With no stored token the request is skipped and 16 is sent, the same code used
				// below when the server rejects the token.
				if ("".equals(token)) {
					msg.what = 16;
					mHandler.sendMessage(msg);
					return 0;
				}
				String urlPath = TorvivexConfig.getReqPath("myThreadPath");
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("token", token);
				postParams.put("page", page);
				String response = HttpDataUtil.postData(mContext, urlPath,
						postParams);
				if (response == null) {
					mHandler.sendEmptyMessage(5);
					return 0;
				}
				try {
					JSONObject resJsonObject = new JSONObject(response);
					// getString throws when erron is absent, which lands in the catch and is
					// reported as 2.
					String erron = resJsonObject.getString("erron");
					if ("0".equals(erron)) {
						JSONArray data = new JSONArray(resJsonObject
								.getString("data"));
						// An empty array is reported as 7 rather than as an empty success, so no
						// bean is built for it.
						if (data.length() < 1) {
							mHandler.sendEmptyMessage(7);
							return 0;
						}
						// The whole response, not only data, is parsed into the bean; nowPage and
						// nextPage are then read from the top level and attached as a PageInfo.
						MyThreadDataBean dataBean = (MyThreadDataBean) JsonUtil
								.parseJson2Object(response,
										MyThreadDataBean.class);
						PageInfo pageInfo = new PageInfo();
						pageInfo.setNowPage(resJsonObject.getString("nowPage"));
						pageInfo.setNextPage(resJsonObject
								.getString("nextPage"));
						dataBean.setPageInfo(pageInfo);

						msg.what = 4;
						msg.obj = dataBean;
						mHandler.sendMessage(msg);
					} else if ("000013".equals(erron) || "00006".equals(erron)) {// token为空或过期
						// The stored token is cleared before 16 is reported.
						SharedPreUtil.clearToken(mContext);
						msg.what = 16;
						mHandler.sendMessage(msg);
					} else {
						msg.what = 6;
						msg.obj = resJsonObject.getString("msg");
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(2);
				}
				return 0;
			}
		});
		// The Integer argument is not read by the callback; the page comes from the captured
		// parameter.
		asyncTask.execute(new Integer[] { 0 });
	}
}
