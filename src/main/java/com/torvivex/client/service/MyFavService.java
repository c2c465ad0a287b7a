/*
 * Fetches one page of the user's favorites on a background task and reports the outcome to the
 * caller's Handler as message codes, with a FavDataBean attached on success. An empty stored token
 * sends 16 without any request, and a token error from the server sends 16 after clearing the
 * stored token.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.FavDataBean;
import com.torvivex.client.bean.FavsBean;
import com.torvivex.client.bean.PageInfo;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFavService {

	private Context mContext;

	public MyFavService(Context context) {
		mContext = context;
	}

	public void getFav(final Handler mHandler, final String page,
			final String urlPath) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,mHandler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				Message msg = mHandler.obtainMessage();
				String token = SharedPreUtil.getToken(mContext);
				if ("".equals(token)) {
					msg.what = 16;
					mHandler.sendMessage(msg);
					return 0;
				}
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("token", token);
				postParams.put("page", page);
				// Page size is fixed at 20 entries per request.
				postParams.put("pagesize",
						"20");
				String response = HttpDataUtil.postData(mContext, urlPath,
						postParams);
				if (response == null) {
					mHandler.sendEmptyMessage(5);
					return 0;
				}
				try {
					JSONObject resJsonObject = new JSONObject(response);
					String erron = resJsonObject.getString("erron");
					// On success, data arrives as a JSON string whose favoriteList is parsed
					// again, while nowPage and totalPage come from the top-level object; the
					// caller gets 4 with results, 7 for an empty list, or 8 with the server msg
					// for other erron values.
					if ("0".equals(erron)) {
						JSONObject data = new JSONObject(resJsonObject.getString("data"));
						JSONArray favoriteList = new JSONArray(data.getString("favoriteList"));
						if (favoriteList.length() >= 1) {
							List<FavsBean> favsBeans = new ArrayList<FavsBean>();
							for (int i = 0; i < favoriteList.length(); i++) {
								FavsBean favsBean = (FavsBean) JsonUtil
										.parseJson2Object(favoriteList.getString(i), FavsBean.class);
								favsBeans.add(favsBean);
							}
							FavDataBean favDataBean = new FavDataBean();
							favDataBean.setData(favsBeans);
							PageInfo pageInfo = new PageInfo();
							pageInfo.setNowPage(resJsonObject
									.getString("nowPage"));
							pageInfo.setTotalPage(resJsonObject
									.getString("totalPage"));
							favDataBean.setPageInfo(pageInfo);
							msg.what = 4;
							msg.obj = favDataBean;
							mHandler.sendMessage(msg);
						} else {
							mHandler.sendEmptyMessage(7);
						}
					} else if ("000013".equals(erron) || "00006".equals(erron)) {
						SharedPreUtil.clearToken(mContext);
						msg.what = 16;
						mHandler.sendMessage(msg);
					} else {
						msg.what = 8;
						msg.obj = resJsonObject.getString("msg");
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(6);
				}
				return 0;
			}
		});
		// The callback never reads this parameter; each call runs the request once.
		asyncTask.execute(new Integer[]{0});
	}
}
