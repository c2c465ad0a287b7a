/*
 * Fetches home-page ad lists from the server, caches them in the local database and posts ad count
 * reports. The single shared instance keeps a Context that initService must set before any other
 * method builds a task or makes a call. showAdData first hands the cached list for a type to the
 * callback, unless the user asked for an update, and then always starts updateData. updateData
 * fetches fresh data through getData, which writes any non-null result back to the cache.
 * getPlazaAdData instead reports to a Handler through message codes 4, 5 and 6.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.AdBean;
import com.torvivex.client.bean.AdListBean;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.http.DataService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.task.UserTask.TaskCallback;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 首页广告信息的获取、存储、计数。
 */
public class AdService {
	/**
	 * Null until initService runs; every task, HTTP call and database call in this class passes it
	 * along.
	 */
	private Context mContext;
	private final static AdService instance = new AdService();

	private AdService() {
	};

	public static AdService getInstance() {
		return instance;
	}

	public void initService(Context context) {
		this.mContext = context;
	}

	/**
	 * Refreshes the cached list for type through getData and ignores the returned list, so the
	 * cache write is its only visible effect.
	 */
	public void getAdNewData(final String type) {
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);
		asyncTask.registerCallback(new TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				getData(type);
				return 0;
			}
		});
		asyncTask.execute(0);
	}

	/**
	 * 请求手机应用广告数据
	 * 
	 * @param mHandler
	 */
	public void getPlazaAdData(final Handler mHandler) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext);
		asyncTask.registerCallback(new TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				HashMap<String, String> param = new HashMap<String, String>();
				// Posts an empty parameter map to the URL built from productBasePath and the
				// newAdPath key.
				String ret = HttpDataUtil.postData(mContext, TorvivexConfig.getTorvivexPath("newAdPath"), param);
				return transData(ret, mHandler);
			}
		});
		asyncTask.execute(0);
	}

	/**
	 * 处理Task返回的结果
	 * 
	 * @param ret
	 * @param mHandler
	 * @return
	 */
	private int transData(String ret, Handler mHandler) {
		// Message codes: 5 when the response is null, 4 with an AdListBean on success, and 6 when
		// parsing throws. For example, {"data":[]} produces code 4 with an empty list.
		if (ret == null) {
			mHandler.sendEmptyMessage(5);
		} else {
			Message msg = mHandler.obtainMessage();
			JSONObject json;
			try {
				// A body that is not JSON, or that has no "data" array, throws here and ends in
				// the catch, which sends code 6.
				json = new JSONObject(ret);
				JSONArray dataArray = json.getJSONArray("data");

				// 成功返回数据
				AdListBean adListBean = new AdListBean();
				List<AdBean> data = new ArrayList<AdBean>();
				for (int i = 0; i < dataArray.length(); i++) {
					AdBean adBean = (AdBean) JsonUtil.parseJson2Object(dataArray.getString(i), AdBean.class);
					data.add(adBean);
				}
				adListBean.setData(data);

				msg.what = 4;
				msg.obj = adListBean;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(6);
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Called on the Handler's thread, because both delivery paths reach it through handler.post.
	 */
	public interface AdDataCallback {
		public void getAdData(AdListBean adListBean);
	}

	public void showAdData(final Handler handler, final boolean isUserUpdate, final String type, final AdDataCallback adDataCallback) {
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);
		asyncTask.registerCallback(new TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				// When isUserUpdate is true, the cache read is skipped and only the network
				// refresh below runs.
				if (!isUserUpdate) {
					CacheBean cBean = (CacheBean) ForumDBService.queryData(mContext, TorvivexConfig.getTorvivexPath("adPath") + type);
					if (cBean != null) {
						String data = cBean.getJsonData();
						final AdListBean adList = (AdListBean) JsonUtil.parseJson2Object(data, AdListBean.class);
						// A missing or empty cached list delivers nothing. With a non-empty cache
						// the callback can fire twice, first with cached data and then with fresh
						// data.
						if (adList != null && adList.getData() != null && adList.getData().size() > 0) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									adDataCallback.getAdData(adList);
								}
							});
						}
					}
				}
				// Starts a separate task for the network fetch instead of fetching inside this
				// one.
				updateData(handler, adDataCallback, type);
				return 0;
			}
		});
		asyncTask.execute(0);
	}

	public void updateData(final Handler handler, final AdDataCallback adDataCallback, final String type) {
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);
		asyncTask.registerCallback(new TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				final AdListBean adList = getData(type);
				// An empty fresh list is still cached by getData but is not passed to the
				// callback.
				if (adList != null && adList.getData() != null && adList.getData().size() > 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							adDataCallback.getAdData(adList);
						}
					});
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}

	/**
	 * Sends the url, uid, type and isPulg=1 parameters to adPath and maps the reply to an
	 * AdListBean. Any non-null result is cached before it is returned, even when its list is
	 * empty.
	 */
	public AdListBean getData(String type) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("url", TorvivexConfig.getWebUrl());
		param.put("uid", TorvivexConfig.getUid());
		param.put("type", type);
		param.put("isPulg", "1");
		AdListBean adList = (AdListBean) DataService.postData(mContext, TorvivexConfig.getTorvivexPath("adPath"), AdListBean.class, param);
		if (adList != null)
			insertData(adList, type);
		return adList;
	}

	public void insertData(AdListBean adList, String type) {
		CacheBean cBean = new CacheBean();
		// The cache key is the adPath URL with type appended, the same key showAdData reads back.
		// For example, type "1" gives the adPath URL followed by "1".
		cBean.setCid(TorvivexConfig.getTorvivexPath("adPath") + type);
		// Stores adList.toString() as the cached JSON, which showAdData later parses with
		// parseJson2Object.
		cBean.setJsonData(adList.toString());
		// The cache time is stored as the current epoch time in milliseconds, written as a decimal
		// string.
		cBean.setCacheTime(String.valueOf(System.currentTimeMillis()));
		cBean.setType("ad");
		ForumDBService.insertData(mContext, cBean);
	}

	/**
	 * 上报广告统计
	 * 
	 * @param adid
	 */
	public void postAdCount(final String adid) {
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);
		asyncTask.registerCallback(new TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("adid", adid);
				param.put("uid", TorvivexConfig.getUid());

				// Passing null as the class means the reply is not mapped, and the result is
				// discarded.
				DataService.postData(mContext, TorvivexConfig.getTorvivexPath("adcountPath"), null, param);
				return 0;
			}
		});
		asyncTask.execute(0);

	}

	/**
	 * 过滤过期的数据
	 * 
	 * @param list
	 * @return
	 */
	@SuppressWarnings("unused")
	private List<AdBean> dataFilter(List<AdBean> list) {
		// Edits the list in place and keeps only ads for which isBeforeToday(beginTime) and
		// isAfterToday(endTime) both hold. After a removal, i is decremented so the element that
		// shifts into slot i is checked next.
		for (int i = 0; i < list.size(); i++) {
			AdBean ad = list.get(i);
			if (!TimeUtil.isBeforeToday(ad.getBeginTime()) || !TimeUtil.isAfterToday(ad.getEndTime())) {
				list.remove(i);
				i--;
				continue;
			}

		}

		return list;
	}
	
}
