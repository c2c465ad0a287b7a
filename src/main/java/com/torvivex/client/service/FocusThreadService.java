/*
 * Loads pages of a thread list for one listing type and posts the parsed result to a Handler,
 * showing a locally cached copy before fresh server data. The single shared instance keeps one
 * Context, set by initService, which must run before requestFocusData. requestFocusData chooses
 * between cache and network on a background task. getNSaveNewData fetches a page through
 * getNewData, caches page "1" under a per-type key, and hands the body to parseFocus, which builds
 * a PostsDataBean and chooses the message code. One request can reach the Handler twice, once from
 * the cache and once from the network, told apart by arg2.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.PageInfo;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.bean.PostsDataBean;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.NetHelper;
import com.torvivex.client.util.SharedPreUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关注热帖处理类
 *
 */
public class FocusThreadService {
	/**
	 * Listing types accepted by requestFocusData; each is sent as the order parameter and appended
	 * to the cache key.
	 */
	public static final String TYPE_HOT = "hot";
	public static final String TYPE_NEW = "new";
	public static final String TYPE_REPLY = "reply";
	public static final String TYPE_PIC = "pic";
	public static final String TYPE_DIGEST = "digest";

	private static final FocusThreadService instance = new FocusThreadService();

	/**
	 * Prefix of the cache key; for type "hot" the key becomes "focus_threadhot".
	 */
	private String FOCUS_THREAD = "focus_thread";
	/**
	 * Shared by every caller of the singleton; the latest initService call replaces it.
	 */
	private Context mContext;

	private FocusThreadService() {
	}

	public static FocusThreadService getInstance() {
		return instance;
	}

	public void initService(Context c) {
		this.mContext = c;
	}

	/**
	 * With isrefresh false, a cached body is parsed first with arg2=0, then fresh data follows
	 * with arg2=1 if the network is up; with no cache and no network the handler gets what=7. With
	 * isrefresh true the cache is skipped. The cache is looked up by type alone, so the cached
	 * body is shown whatever page is requested.
	 */
	public void requestFocusData(final Handler handler, final String type, final String page, final boolean isrefresh) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> callerTask, Integer[] requestIds) throws Exception {
				SharedPreUtil.saveReferer(mContext, TorvivexConfig.getWebUrl());
				if (!isrefresh) {
					final String response = getDataFromDB(type);
					if (response == null) {
						if (NetHelper.isNetworkAvailable(mContext)) {
							getNSaveNewData(handler, type, page);
						} else {
							final Message msg = handler.obtainMessage();
							msg.what = 7;
							msg.sendToTarget();
						}
					} else {
						parseFocus(response, type, handler, false);
						if (NetHelper.isNetworkAvailable(mContext)) {
							getNSaveNewData(handler, type, page);
						}
					}
				} else {
					getNSaveNewData(handler, type, page);
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}

	/**
	 * A null body from the server posts what=2. Only page "1" is written, so the cache holds just
	 * the first page of each type.
	 */
	private void getNSaveNewData(final Handler handler, final String type, final String page) {
		SharedPreUtil.saveReferer(mContext, TorvivexConfig.getWebUrl());
		final String newResponse = getNewData(type, page);
		if (newResponse == null) {
			final Message msg = handler.obtainMessage();
			msg.what = 2;
			msg.sendToTarget();
		} else {
			if ("1".equals(page)) {
				saveData(newResponse, type);
			}
			parseFocus(newResponse, type, handler, true);
		}
	}

	/**
	 * The database write runs on its own task, so parsing and the Handler message go ahead without
	 * waiting for it.
	 */
	private void saveData(final String newResponse, final String type) {
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> callerTask, Integer[] requestIds) throws Exception {
				insertData(newResponse, type);
				return 0;
			}
		});
		asyncTask.execute(0);
	}

	/**
	 * isNew becomes arg2 on the success message: 1 for network data, 0 for cached data. An erron
	 * other than "0" gives what=5, an empty or missing thread list gives what=7, and any parse or
	 * lookup exception gives what=8; otherwise what=4 carries the PostsDataBean in obj.
	 */
	private void parseFocus(String newResponse, String type, Handler handler, boolean isNew) {
		Message msg = null;
		try {
			JSONObject newJsonObject = null;
			String newErron = "0";
			if (newResponse != null) {
				newJsonObject = new JSONObject(newResponse);
				newErron = newJsonObject.getString("erron");
			}
			msg = handler.obtainMessage();
			if ("0".equals(newErron)) {
				JSONObject newDataObject = null;
				if (newJsonObject != null && "0".equals(newErron)) {
					newDataObject = newJsonObject.getJSONObject("data");
				}

				PostsDataBean postsData = new PostsDataBean();
				PageInfo pageInfo = new PageInfo();
				// Page numbers are read from the top level of the response, not from the data
				// object.
				pageInfo.setNowPage(newJsonObject.getString("nowPage"));
				pageInfo.setTotalPage(newJsonObject.getString("totalPage"));
				postsData.setPageinfo(pageInfo);

				int nSize = 0;
				JSONArray newThreadlist = null;
				if (newDataObject != null) {
					// A missing or non-array forumlist is swallowed here and leaves nSize at 0,
					// which ends in what=7 below.
					try {
						newThreadlist = newDataObject.getJSONArray("forumlist");
						nSize = newThreadlist.length();
					} catch (Exception e) {
					}
				}

				List<Map<String, Object>> thlist = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < nSize; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					String threadlistStr = newThreadlist.getString(i);
					PostsBean pb = (PostsBean) JsonUtil.parseJson2Object(threadlistStr, PostsBean.class);
					pb.setType(type);

					// A thread is flagged isClick when a local database record keyed by its tid
					// exists.
					if (ForumDBService.queryData(mContext, pb.getTid()) != null) {
						map.put("isClick", true);
					} else {
						map.put("isClick", false);
					}
					map.put("pb", pb);
					thlist.add(map);
				}
				// A server list of length 0 is reported as what=7 rather than as an empty success.
				if (thlist.size() < 1) {
					handler.sendEmptyMessage(7);
					return;
				}
				List<String> subforumlist = new ArrayList<String>();
				
				postsData.setForumlist(thlist);
				postsData.setSubforumlist(subforumlist);
				msg.what = 4;
				msg.obj = postsData;
				msg.arg2 = isNew ? 1 : 0;
				handler.sendMessage(msg);
			} else {
				msg.what = 5;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();

			msg = handler.obtainMessage();
			msg.what = 8;
			msg.sendToTarget();
		}
	}

	/**
	 * The listing type is sent as the order parameter; page size is fixed at 20 and the stored
	 * token goes with each request.
	 */
	private String getNewData(String order, String page) {
		String url = TorvivexConfig.getReqPath("focusListPath");

		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("order", order);
		postParams.put("page", page);
		postParams.put("pagesize", "20");
		postParams.put("token", SharedPreUtil.getToken(mContext));
		return HttpDataUtil.postData(mContext, url, postParams);
	}

	/**
	 * Returns null when nothing is cached for the type, which sends requestFocusData down its
	 * no-cache branch.
	 */
	private String getDataFromDB(String type) {
		CacheBean cBean = (CacheBean) ForumDBService.queryData(mContext, FOCUS_THREAD + type);
		if (cBean != null) {
			return cBean.getJsonData();
		}
		return null;
	}

	/**
	 * Cid and type both hold the same key, and the cache time is the current epoch milliseconds as
	 * a string.
	 */
	private void insertData(String response, String type) {
		final String time = String.valueOf(System.currentTimeMillis());
		CacheBean cBean = new CacheBean();
		cBean.setCid(FOCUS_THREAD + type);
		cBean.setJsonData(response);
		cBean.setCacheTime(time);
		cBean.setType(FOCUS_THREAD + type);
		ForumDBService.insertData(mContext, cBean);
	}
}
