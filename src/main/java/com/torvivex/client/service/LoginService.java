/*
 * Logs a user in against the app server and, separately, into an IM SDK account. login posts the
 * credentials on a background task, stores the token, the login data and the user record on
 * success, and reports through the caller's Handler: 6 for no response, 5 with the server's "msg"
 * text for a nonzero "erron", 4 for success, 7 for any exception. iM_login maps the app user ids
 * to IM ids by adding a package-name suffix, initialises the SDK, logs in, and on success opens
 * either the recent-contacts screen or a chat with the given user.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.torvivex.client.activity.IM_ChatActivity;
import com.torvivex.client.activity.RecentContactActivity;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.LoginData;
import com.torvivex.client.db.TorvivexDBService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.task.UserTask.TaskCallback;
import com.torvivex.client.util.SharedPreUtil;

import imsdk.data.IMMyself;
import imsdk.data.IMMyself.OnActionListener;
import imsdk.data.IMSDK;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginService {
	private Context mContext;

	public LoginService(Context mContext) {
		this.mContext = mContext;
	}

	public void login(final Handler handler, final String username,
			final String password) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,
				handler);
		asyncTask.registerCallback(new TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer... arg2) throws Exception {

				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("password", password);
				hm.put("username", username);
				String url = TorvivexConfig.getReqPath("loginPath");
				String response = HttpDataUtil
						.postData(mContext, url, hm);

				if (response == null) {
					handler.sendEmptyMessage(6);
					return 0;
				}
				try {
					JSONObject resJsonObject = new JSONObject(response);
					JSONObject dataObject;
					String eron = resJsonObject.getString("erron");
					// The server signals success only with "erron" equal to "0"; a missing key
					// throws JSONException and ends in message 7.
					if (!"0".equals(eron)) {
						Message msg = handler.obtainMessage();
						msg.what = 5;
						msg.obj = resJsonObject.getString("msg");
						handler.sendMessage(msg);
						return 0;
					}
					String token = resJsonObject.getString("token");
					dataObject = resJsonObject.getJSONObject("data");
					String uid = dataObject.getString("uid");
					// Token and login data are saved before the remaining fields are read, so if
					// "avtUrl" is missing these stay stored even though message 7 is sent.
					SharedPreUtil.saveToken(mContext, token);
					LoginData loginData = new LoginData();
					loginData.setPassword(password);
					loginData.setUsername(username);
					loginData.setUid(uid);
					SharedPreUtil.saveLoginInfo(mContext, loginData);
					saveUserData(resJsonObject.getString("data"));

					JSONObject userinfo = new JSONObject(
							resJsonObject.getString("data"));
					SharedPreUtil.saveSetUpInfo(mContext,
							"userinfo_avtUrl",
							userinfo.getString("avtUrl"));

					handler.sendEmptyMessage(4);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(7);
				}
				return 0;
			}

		});
		asyncTask.execute(0);
	}

	/**
	 * Stores the raw "data" JSON in the cache table under the fixed id "user_info".
	 */
	private void saveUserData(final String response) {
		String time = String.valueOf(System.currentTimeMillis());
		CacheBean cBean = new CacheBean();
		cBean.setCid("user_info");
		cBean.setJsonData(response);
		cBean.setCacheTime(time);
		cBean.setType("user_info");
		TorvivexDBService.insertData(mContext, cBean);
	}

	// IM SDK login
	private static final String iM_password = "IM_PASSWORD_PLACEHOLDER";
	public static final String sAppKey = "IM_APP_KEY_PLACEHOLDER";
	private static final int TimeOut = 10;
	/**
	 * Written only when iM_login gets a non-empty chatUid; otherwise the value from an earlier
	 * call, or null, is what the chat screen receives.
	 */
	private String IM_chatUid = null;

	public void iM_login(String myName, String myUid, String chatName,
			String chatUid) {
		// IM user ids are suffixed with the last 16 chars of the package name
		String pkName = mContext.getPackageName();
		int length = pkName.length();
		// For example, a 20-character package name keeps its last 16 characters; a package name of
		// 16 or fewer characters is used whole.
		if (length > 16)
			pkName = pkName.substring(length - 16);
		// A myUid of "42" becomes "42_" followed by that suffix.
		String IM_myUid = myUid + "_" + pkName;
		if (chatUid != null && !chatUid.equals(""))
			IM_chatUid = chatUid + "_" + pkName;
		// Init and setPassword failures both show the SDK's last error as a toast and stop before
		// login is attempted.
		boolean result = IMMyself.init(mContext.getApplicationContext(),
				sAppKey, null);
		if (!result) {
			Toast.makeText(mContext, IMSDK.getLastError(), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		IMMyself.setCustomUserID(IM_myUid);
		if (!IMMyself.setPassword(iM_password)) {
			Toast.makeText(mContext, IMSDK.getLastError(), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// The first argument is true and TimeOut is passed as the SDK's timeout value.
		IMMyself.login(true, TimeOut, new OnActionListener() {

			@Override
			public void onSuccess() {
				Log.e("IMSDK", "=== IMSDK  登录成功");
				// A null or empty chatName means login only, with no screen opened.
				if (chatName == null || chatName.equals(""))
					return;
				// "RecentContacts" is a reserved chatName that opens the contact list instead of a
				// chat.
				if (chatName.equals("RecentContacts")) {
					Intent intent = new Intent(mContext,
							RecentContactActivity.class);
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext,
							IM_ChatActivity.class);
					intent.putExtra("mCustomUserID", IM_chatUid);
					intent.putExtra("mCustomUserName", chatName);
					mContext.startActivity(intent);
				}
			}

			@Override
			public void onFailure(String desc) {
				Log.e("IMSDK", "=== IMSDK  登录失败 :" + desc);
				// The SDK's "Timeout" description gets an extra log line; every failure still ends
				// in the toast below.
				if (desc.equals("Timeout")) {
					Log.e("IMSDK", "=== IMSDK  登录失败");
				}
				Toast.makeText(mContext, "IM登录失败 :" + desc, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}
}
