/*
 * Requests notices on the user's posts, the counts of unread items, and system announcements, each
 * on a background task that reports to the caller's Handler with numbered message codes. All three
 * send the stored token without checking it first, and each clears it and sends 16 when the server
 * answers "000013" or "00006". The two list methods share one code table: 5 for no response, 4
 * with a bean, 8 for an empty page, 6 with the server msg and 7 for unparsable data; MyFavService
 * gives 7 and 8 different meanings.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.MyThreadMsgBean;
import com.torvivex.client.bean.MyThreadsMsgBean;
import com.torvivex.client.bean.NoticeNumBean;
import com.torvivex.client.bean.SystemMsgBean;
import com.torvivex.client.bean.SystemMsgsBean;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyMessageService {

	private Context mContext;

	public MyMessageService(Context c) {
		mContext = c;
	}

	/**
	 * The page string goes to the server as given, and the caller supplies no other input.
	 */
	public void getMsg(final Handler handler, final String page) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				String url = TorvivexConfig.getReqPath("personalNoticePath");
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("type", "post");
				postParams.put("page", page);
				postParams.put("token",
						SharedPreUtil.getToken(mContext));
				String response = HttpDataUtil.postData(mContext, url,
						postParams);
				if (response == null) {
					handler.sendEmptyMessage(5);
					return 0;
				}
				Message msg = handler.obtainMessage();
				try {
					JSONObject resJsonObject = new JSONObject(response);
					String erron = resJsonObject.getString("erron");
					if ("0".equals(erron)) {
						// Here data is read as an array directly from the response; totalPage is
						// required, so a response without it throws and sends 7.
						JSONArray data = resJsonObject.getJSONArray("data");
						if (data.length() >= 1) {
							MyThreadsMsgBean myThreadsMsgBean = new MyThreadsMsgBean();
							myThreadsMsgBean.setTotalPage(resJsonObject
									.getString("totalPage"));
							// MyMessageView reads getNowPage: the page the server names, else the page asked for
							myThreadsMsgBean.setNowPage(resJsonObject.optString("nowPage", page));
							List<MyThreadMsgBean> myThreadMsgBeans = new ArrayList<MyThreadMsgBean>();
							// Each element is turned back into its JSON text and mapped to a bean
							// by JsonUtil.
							for (int i = 0; i < data.length(); i++) {
								MyThreadMsgBean myThreadMsgBean = (MyThreadMsgBean) JsonUtil
										.parseJson2Object(data.getString(i),
												MyThreadMsgBean.class);

								myThreadMsgBeans.add(myThreadMsgBean);
							}
							myThreadsMsgBean
									.setMyThreadsMsgBean(myThreadMsgBeans);
							msg.obj = myThreadsMsgBean;
							msg.what = 4;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(8);
						}
					} else if ("000013".equals(erron) || "00006".equals(erron)) {
						SharedPreUtil.clearToken(mContext);
						msg.what = 16;
						handler.sendMessage(msg);
					} else {
						String message = resJsonObject.getString("msg");
						msg.what = 6;
						msg.obj = message;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(7);
				}
				return 0;
			}
		});
		asyncTask.execute(new Integer[]{0});
	}

	/**
	 * Static, so it needs no instance, and it sends a message only on success (4 with mypost and
	 * pm) or on a token error (16). A null response, any other erron or a parse failure sends
	 * nothing, so the caller must not wait for a reply.
	 */
	public static void getNoticeNum(final Context context,
			final Handler handler) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(context,handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				String url = TorvivexConfig.getReqPath("noticeNumPath");
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("token",
						SharedPreUtil.getToken(context));
				String response = HttpDataUtil.postData(context, url,
						postParams);
				if (response == null) {
					return 0;
				}
				Message msg = handler.obtainMessage();
				try {
					JSONObject resJsonObject = new JSONObject(response);
					String erron = resJsonObject.getString("erron");
					if ("0".equals(erron)) {
						JSONObject data = resJsonObject.getJSONObject("data");
						NoticeNumBean noticeNumBean = new NoticeNumBean();
						// getInt needs both counts present and numeric; a missing one throws into
						// the catch below and nothing is sent.
						noticeNumBean.setMypost(data.getInt("mypost"));
						noticeNumBean.setPm(data.getInt("pm"));
						msg.obj = noticeNumBean;
						msg.what = 4;
						handler.sendMessage(msg);
					} else if ("000013".equals(erron) || "00006".equals(erron)) {
						SharedPreUtil.clearToken(context);
						msg.what = 16;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return 0;
			}
		});
		asyncTask.execute(new Integer[]{0});
	}

	/**
	 * Follows the same flow as getMsg against personalMsgPath with the filter announcepm, but
	 * nowPage is read with getString, so a response without it sends 7 instead of a page.
	 */
	public void getNotice(final Handler handler, final String page) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				String url = TorvivexConfig.getReqPath("personalMsgPath");
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("filter", "announcepm");
				postParams.put("page", page);
				postParams.put("token",
						SharedPreUtil.getToken(mContext));
				String response = HttpDataUtil.postData(mContext, url,
						postParams);
				if (response == null) {
					handler.sendEmptyMessage(5);
					return 0;
				}
				Message msg = handler.obtainMessage();
				try {
					JSONObject resJsonObject = new JSONObject(response);
					String erron = resJsonObject.getString("erron");
					if ("0".equals(erron)) {
						JSONArray data = resJsonObject.getJSONArray("data");
						if (data.length() >= 1) {
							SystemMsgsBean systemMsgsBean = new SystemMsgsBean();
							systemMsgsBean.setNowPage(resJsonObject
									.getString("nowPage"));
							systemMsgsBean.setTotalPage(resJsonObject
									.getString("totalPage"));
							List<SystemMsgBean> systemMsgBeans = new ArrayList<SystemMsgBean>();
							for (int i = 0; i < data.length(); i++) {
								SystemMsgBean systemMsgBean = (SystemMsgBean) JsonUtil
										.parseJson2Object(data.getString(i),
												SystemMsgBean.class);

								systemMsgBeans.add(systemMsgBean);
							}
							systemMsgsBean
									.setMyThreadsMsgsBean(systemMsgBeans);
							msg.obj = systemMsgsBean;
							msg.what = 4;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(8);
						}
					} else if ("000013".equals(erron) || "00006".equals(erron)) {
						SharedPreUtil.clearToken(mContext);
						msg.what = 16;
						handler.sendMessage(msg);
					} else {
						String message = resJsonObject.getString("msg");
						msg.what = 6;
						msg.obj = message;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(7);
				}
				return 0;
			}
		});
		asyncTask.execute(new Integer[]{0});
	}
}
