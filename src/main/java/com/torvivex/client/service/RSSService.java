/*
 * Fetches feed lists and single feed items on a background task. Each request posts the configured
 * site URL, the user id and the caller's id and mark to a service endpoint, and the outcome goes
 * to the caller's Handler as a Message with a what code. The list path also marks each item read
 * or unread from the local forum database, so the mark passed here must be the same prefix used
 * when read keys are stored.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.RSSDetailDataBean;
import com.torvivex.client.bean.RSSListBean;
import com.torvivex.client.bean.RSSListDataBean;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.http.DataService;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RSSService {

	private Context mContext;

	public RSSService(Context c) {
		mContext = c;
	}

	/**
	 * The outcome depends on the response. A non-null data list, even an empty one, is sent as
	 * what 4 with a new list of the same beans in obj. A response whose data is null sends 5, and
	 * no response at all sends 2.
	 */
	public void getListData(final Handler handler, final String id,
			final String mark) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(
				mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("url", TorvivexConfig.getWebUrl());
				postParams.put("uid", TorvivexConfig.getUid());
				postParams.put("id", id);
				postParams.put("mark", mark);
				RSSListDataBean rssList = (RSSListDataBean) DataService
						.postData(mContext,
								TorvivexConfig.getTorvivexPath("rssList"),
								RSSListDataBean.class, postParams);
				if (rssList != null && rssList.getData() != null) {
					List<RSSListBean> rListBean = rssList.getData();
					List<RSSListBean> rLBean = new ArrayList<RSSListBean>();
					for (int i = 0; i < rListBean.size(); i++) {
						RSSListBean rssListBean = rListBean.get(i);
						// The read lookup key is mark followed by the item id, so mark "m" and id
						// 12 give "m12". Any non-null row counts as read.
						Object result = ForumDBService.queryData(mContext, mark
								+ rssListBean.getId());
						if (result != null) {
							rssListBean.setIsRead(true);
						} else {
							rssListBean.setIsRead(false);
						}
						rLBean.add(rssListBean);
					}
					Message msg = handler.obtainMessage();
					msg.what = 4;
					msg.obj = rLBean;
					handler.sendMessage(msg);
				} else if (rssList != null
						&& (rssList.getData() == null || rssList.getData()
								.size() == 0)) {
					handler.sendEmptyMessage(5);
				} else {
					handler.sendEmptyMessage(2);
				}

				return 0;
			}
		});
		asyncTask.execute(new Integer[] { 0 });
	}

	/**
	 * Both outcomes carry the requested id in arg1, so the handler can tell which item replied.
	 * The id must be a decimal integer string, or Integer.valueOf throws inside the task before
	 * any message is sent.
	 */
	public void getDetailData(final Handler handler, final String id,
			final String mark) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(
				mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("url", TorvivexConfig.getWebUrl());
				postParams.put("uid", TorvivexConfig.getUid());
				postParams.put("id", id);
				postParams.put("mark", mark);
				RSSDetailDataBean detailData = (RSSDetailDataBean) DataService
						.postData(mContext,
								TorvivexConfig.getTorvivexPath("rssDetail"),
								RSSDetailDataBean.class, postParams);
				if (detailData != null && detailData.getData() != null) {
					Message msg = handler.obtainMessage();
					msg.what = 4;
					msg.obj = detailData.getData();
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
}
