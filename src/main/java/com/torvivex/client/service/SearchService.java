/*
 * Runs a keyword thread search against the configured search path and reports the outcome to the
 * caller's Handler as message codes. The registered callback posts the stored token, keyword and
 * page. It then maps the reply to code 5 (no response), 8 (empty data), 4 (parsed results), 7
 * (server msg text) or 6 (parse failure).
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

public class SearchService {
	
	private Context mContext;
	
	public SearchService(Context context) {
		super();
		this.mContext = context;
	}

	/**
	 * 搜索相关信息
	 * @param mHandler
	 * @param srchtxt
	 * @param page
	 */
	public void searchData(final Handler mHandler, final String srchtxt, final String page) {
		// Results leave only through mHandler; the callback returns 0 on every path, so its return
		// value carries no outcome.
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, mHandler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				
				String urlPath = TorvivexConfig.getReqPath("searchThreadPath");
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("token", SharedPreUtil.getToken(mContext));
				postParams.put("kw", srchtxt);
				postParams.put("page", page);
					
				String response = HttpDataUtil.postData(mContext, urlPath, postParams);
				if(response == null) {
					mHandler.sendEmptyMessage(5); 
				} else {
					Message msg = mHandler.obtainMessage();
					try {
						// A JSONException from here on, including a missing erron, nowPage or
						// totalPage key or a failed cast of the bean, lands in the catch as code
						// 6, and no other message has been sent by then.
						JSONObject resJsonObject = new JSONObject(response);
						String erron = resJsonObject.getString("erron");
						if("0".equals(erron)) {
							JSONArray data = resJsonObject.getJSONArray("data");
							if(data.length() < 1) {
								mHandler.sendEmptyMessage(8);
							} else {
								// The whole response, not just the data array, is mapped onto the
								// bean, and the page numbers are then read separately as strings,
								// so both keys must be present even once data is known to be
								// non-empty.
								MyThreadDataBean dataBean = (MyThreadDataBean) JsonUtil.parseJson2Object(response, MyThreadDataBean.class);
								PageInfo pageInfo = new PageInfo();
								pageInfo.setNowPage(resJsonObject.getString("nowPage"));
								pageInfo.setTotalPage(resJsonObject.getString("totalPage"));
								dataBean.setPageInfo(pageInfo);
								
								msg.what = 4;
								msg.obj = dataBean;
								mHandler.sendMessage(msg);
							}
						} else {
							msg.what = 7;
							msg.obj = resJsonObject.getString("msg");
							mHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(6);
					}
				}
				return 0;
			}
		});
		
		asyncTask.execute(0);
	}

}
