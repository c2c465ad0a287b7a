/*
 * Posts a thread report with the stored token on a background task, taking the Context with each
 * call instead of holding one. A null response sends what 5 to the Handler. An erron of "0" sends
 * 4 with the server text, and "000013" or "00006" clears the token and sends 16. Other codes send
 * 7 with the server text, and unparsable responses send 6.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.SharedPreUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class ReportService {

	public void sendData(final Handler handler, final Context mContext,
			final String tid, final String message) {

		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(
				mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				String urlPath = TorvivexConfig.getReqPath("reportPath");
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("tid", tid);
				postParams.put("token", SharedPreUtil.getToken(mContext));
				postParams.put("message", message);
				String response = HttpDataUtil
						.postData(mContext, urlPath, postParams);
				if (null == response) {
					handler.sendEmptyMessage(5);
				} else {
					// The Message is taken before parsing so every branch that sends an object or
					// code can fill it in. The exception path sends an empty message instead.
					Message msg = handler.obtainMessage();
					try {
						JSONObject resJsonObject = new JSONObject(response);
						String erron = resJsonObject.getString("erron");
						if ("0".equals(erron)) {
							msg.what = 4;
							msg.obj = resJsonObject.getString("msg");
							handler.sendMessage(msg);

						} else if ("000013".equals(erron)
								|| "00006".equals(erron)) {
							SharedPreUtil.clearToken(mContext);
							msg.what = 16;
							handler.sendMessage(msg);
						} else {
							msg.what = 7;
							msg.obj = resJsonObject.getString("msg");
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(6);
					}
				}
				return 0;
			}
		});
		asyncTask.execute(new Integer[] { 0 });

	}

}
