/*
 * Sends one user feedback message to the server on a background task and reports the outcome to
 * the caller's Handler. The constructor fixes the title and content, and send posts them with the
 * user id and the device API level.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;

import java.util.HashMap;

/**
 * 意见反馈类
 */
public class FeedBackService{
	
	private Context mContext;
	private String title;
	private String content;
	
	public FeedBackService(Context c, String title, String content){
		this.mContext = c;
		this.title = title;
		this.content = content;
	}

	/**
	 * Each call posts the title and content fixed at construction, so calling it twice sends the
	 * same feedback twice.
	 */
	public void send(final Handler handler) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> callerTask, Integer[] requestIds) throws Exception {
				final String url = TorvivexConfig.getTorvivexPath("feedback");
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("uid", TorvivexConfig.getUid());
				hm.put("title", title);
				hm.put("content", content);
				hm.put("version", String.valueOf("" + Build.VERSION.SDK_INT));
				String response = HttpDataUtil.postData(mContext, url, hm);
				// Only a body exactly equal to "1" yields what=4; any other body, including a null
				// result, yields what=2.
				if ("1".equals(response)) {
					handler.sendEmptyMessage(4);
				} else {
					handler.sendEmptyMessage(2);
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}
}
