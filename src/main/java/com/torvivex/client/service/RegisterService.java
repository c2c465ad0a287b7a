/*
 * Registers a new account by posting the username, both password fields and the email to the
 * configured register path on a background task. When erron is "0" it stores the returned token,
 * caches the raw data JSON as the user_info row, saves the avatar URL and sends what 4. A server
 * error code sends 5 with the server text. A blank, missing or unparsable response sends 7.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.db.TorvivexDBService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.SharedPreUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class RegisterService {

	private Context mContext;

	public RegisterService(Context c) {
		mContext = c;
	}

	public void register(final Handler handler, final String username,
			final String password, final String password2, final String email) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(
				mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("password", password);
				hm.put("password2", password2);
				hm.put("username", username);
				hm.put("email", email);
				String url = TorvivexConfig.getReqPath("registerPath");
				String response = HttpDataUtil.postData(mContext, url, hm);
				// A response that is only whitespace is handled the same way as null.
				if (null != response && !"".equals(response.trim())) {
					try {
						JSONObject resJsonObject = new JSONObject(response);
						String erron = resJsonObject.getString("erron");
						if ("0".equals(erron)) {
							// The token and the user data are stored before avtUrl is read. If
							// data has no avtUrl they stay saved, even though the handler receives
							// 7.
							String token = resJsonObject.getString("token");
							SharedPreUtil.saveToken(mContext, token);
							saveUserData(resJsonObject.getString("data"));
							JSONObject userinfo = new JSONObject(
									resJsonObject.getString("data"));
							SharedPreUtil.saveSetUpInfo(mContext,
									"userinfo_avtUrl",
									userinfo.getString("avtUrl"));
							handler.sendEmptyMessage(4);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 5;
							msg.obj = resJsonObject.getString("msg");
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(7);
					}
				} else {
					handler.sendEmptyMessage(7);
				}
				return 0;
			}
		});
		asyncTask.execute(new Integer[] { 0 });

	}

	/**
	 * The timestamp is epoch milliseconds in string form, and cid and type both use user_info.
	 */
	private void saveUserData(String data) {
		String time = String.valueOf(System.currentTimeMillis());
		CacheBean cBean = new CacheBean();
		cBean.setCid("user_info");
		cBean.setJsonData(data);
		cBean.setCacheTime(time);
		cBean.setType("user_info");
		TorvivexDBService.insertData(mContext, cBean);
	}

}
