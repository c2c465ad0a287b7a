/*
 * Fetches custom info from the server at most once a day unless forced, keeping the text and the
 * time of the last success in shared preferences keyed by the request URL.
 */
package com.torvivex.client.service;

import android.content.Context;

import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.SharedPreUtil;
import com.torvivex.client.util.TimeUtil;

import org.json.JSONObject;

public class CustomInfoService {
	public static void getCustomInfo(final Context mContext,
			final boolean force) {
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(
				mContext);
		asyncTask
				.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
					@Override
					public Integer call(UserTask<Integer, Void, Integer> task,
							Integer[] params) throws Exception {
						String url = TorvivexConfig
								.getReqPath("custominfoPath");
						// Forcing clears both the stored time and the info first, so a failed
						// forced fetch leaves them empty rather than stale.
						if (force) {
							SharedPreUtil.saveSetUpInfo(mContext, url,
									"");
							SharedPreUtil.saveCustomInfo(mContext, "");
						} else {
							String time = SharedPreUtil.getSetUpInfo(
									mContext, url);
							// A stored time that is empty, "null" or not today lets the request go
							// ahead.
							if (!("".equals(time) || "null".equals(time))
									&& TimeUtil.isToday(time)) {
								return 0;
							}
						}
						String response = HttpDataUtil.postData(mContext,
								url, null);
						if (response == null) {
							return 0;
						}
						try {
							JSONObject resJsonObject = new JSONObject(response);
							// Only erron "0" saves anything; a missing key or bad JSON throws, is
							// logged, and leaves the stored values unchanged.
							String erron = resJsonObject.getString("erron");
							if ("0".equals(erron)) {
								String currenttime = String.valueOf(System
										.currentTimeMillis());
								SharedPreUtil.saveSetUpInfo(mContext, url,
										currenttime);
								SharedPreUtil.saveCustomInfo(mContext,
										resJsonObject.getString("data"));
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						return 0;
					}
				});
		asyncTask.execute(0);
	}
}
