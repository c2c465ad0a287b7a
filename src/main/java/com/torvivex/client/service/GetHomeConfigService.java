/*
 * Fetches the home page configuration for the current user and app id on a background task and
 * stores the returned name and home slot through HomeConfig. No Handler is passed, so nothing is
 * reported back to the caller, and a null response ends the task without saving.
 */
package com.torvivex.client.service;

import android.content.Context;

import com.torvivex.client.config.HomeConfig;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 首页配置类
 */
public class GetHomeConfigService {

	Context mContext = null;

	public GetHomeConfigService(Context context) {
		this.mContext = context;
	}

	private String getUrl() {
		return TorvivexConfig.getTorvivexPath("getHome");
	}

	public void requestData() {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, null);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> callerTask, Integer[] requestIds) throws Exception {
				final String url = getUrl();
				LogUtil.d("API", url);

				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("uid", TorvivexConfig.getUid());
				postParams.put("aid", TorvivexConfig.getAid());
				String response = HttpDataUtil.postData(mContext, url, postParams);
				System.out.println("GetHomeConfigService response = " + response);
				if (response == null) {
					return 0;
				}

				// The data field is read as text and parsed again before name and home are taken
				// from it.
				String data = new JSONObject(response).getString("data");
				JSONObject dataJson = new JSONObject(data);
				String name = dataJson.getString("name");
				String index = dataJson.getString("home");

				// Server codes map to slot indexes: 1 and 3 give 0, 2 gives 1, 4 gives 3, 5 gives
				// 4, and any other code keeps 0. For home "4" the saved index is 3. A non-numeric
				// home value throws here before anything is saved.
				int what = Integer.valueOf(index);
				int homeIndex = 0;
				switch (what) {
				case 1:
					homeIndex = 0;
					break;
				case 2:
					homeIndex = 1;
					break;
				case 3:
					homeIndex = 0;
					break;
				case 4:
					homeIndex = 3;
					break;
				case 5:
					homeIndex = 4;
					break;
				default:
					break;
				}

				HomeConfig.saveHomeConfig(mContext, name, homeIndex);
				return 0;
			}
		});
		asyncTask.execute(0);
	}
}
