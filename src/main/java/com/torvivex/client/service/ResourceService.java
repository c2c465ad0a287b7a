/*
 * Loads a grouped resource list, either fresh from the network or from the cached copy in the
 * forum database. It flattens the groups into header and item beans and pairs them with locally
 * installed app info before sending what 4 to the Handler. A fresh response is cached only after
 * it yields at least one item, so a response without items never replaces the cached copy. A
 * separate call reports a download by id and expects no reply.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.AppInfo;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.ResourceBean;
import com.torvivex.client.bean.ResourceDataBean;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.AppInfoUtil;
import com.torvivex.client.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceService {

	private Context mContext;

	public ResourceService(Context c) {
		mContext = c;
	}

	/**
	 * The expected shape is an object whose resource array holds groups, each with a category and
	 * a list. An empty array, no items at all, missing JSON keys, or an empty or absent response
	 * each send what 2.
	 */
	public void getResource(final Handler handler, final boolean refresh) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(
				mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				String response = null;
				if (refresh) {
					response = getNewData(TorvivexConfig
							.getTorvivexPath("getResource"));
				} else {
					response = getDataFromDB("getResource");
				}

				// JSON
				if (null != response && !"".equals(response)) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						JSONArray resources = jsonObject.getJSONArray("resource");
						if(resources.length() < 1)
						{
							handler.sendEmptyMessage(2);
							return 0;
						}
						ResourceBean resourceBean = new ResourceBean();
						List<ResourceDataBean> dataBeans = new ArrayList<ResourceDataBean>();
						// Groups with empty lists are skipped but keep their index, and category
						// "0" gets no header bean. For groups {"0",[a]}, {"T",[]} and {"G",[b,c]},
						// the result is a (group 0), header G (group 2), b (2), c (2).
						for (int i = 0; i < resources.length(); i++) {
							JSONObject res = resources.getJSONObject(i);
							JSONArray list = res.getJSONArray("list");
							if (list.length() >0) {
								String category = res.getString("category");
								if (!"0".equals(category)) {
									ResourceDataBean groupBean = new ResourceDataBean();
									groupBean.setIsCategory(true);
									groupBean.setGroupId(i);
									groupBean.setCategory(category);
									dataBeans.add(groupBean);
								}
								for (int j = 0; j < list.length(); j++) {
									ResourceDataBean dataBean = (ResourceDataBean) JsonUtil.parseJson2Object(list.getString(j), ResourceDataBean.class);
									dataBean.setCategory(category);
									dataBean.setGroupId(i);
									dataBean.setIsCategory(false);
									dataBeans.add(dataBean);
								}
							}
						}
						if(dataBeans.size() < 1)
						{
							handler.sendEmptyMessage(2);
							return 0;
						}
						// The cache write runs on its own task, so the handler reply does not wait
						// for it.
						if (refresh) {
							saveData(response,"getResource");
						}
						
						ArrayList<AppInfo> appInfos = AppInfoUtil.getLocalAppInfo(mContext);
						
						resourceBean.setResource(dataBeans);
						resourceBean.setAppInfos(appInfos);
						
						Message msg = handler.obtainMessage();
						msg.what = 4;
						msg.obj = resourceBean;
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(2);
					}
				} else {
					handler.sendEmptyMessage(2);
				}
				return 0;
			}
		});
		asyncTask.execute(new Integer[] { 0 });

	}

	/**
	 * get net data
	 * 
	 * @param path
	 */
	private String getNewData(String path) {
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("uid", TorvivexConfig.getUid());
		return HttpDataUtil.postData(mContext, path, postParams);
	}

	/**
	 * report a downloaded resource
	 * 
	 * @param id
	 */
	public void UpdataDownloads(final String id) {
		// The response is ignored and nothing is sent back, so the caller cannot tell whether the
		// post reached the server.
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("uid", TorvivexConfig.getUid());
				postParams.put("id", id);
				HttpDataUtil.postData(mContext, TorvivexConfig.getTorvivexPath("setResource"), postParams);
				return 0;
			}
		});
		asyncTask.execute(new Integer[] { 0 });
		
	}

	/**
	 * get data form local
	 * 
	 * @param type
	 */
	private String getDataFromDB(String type) {
		// Returns null when no row exists for the key, and getResource treats that like an empty
		// response.
		CacheBean cBean = (CacheBean) ForumDBService.queryData(mContext, type);
		return cBean != null ? cBean.getJsonData() : null;
	}

	/**
	 * save data
	 * 
	 * @param response
	 * @param type
	 */
	private void saveData(final String response, final String type) {
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				insertData(response,type);
				return 0;
			}
		});
		asyncTask.execute(new Integer[] { 0 });
	}

	/**
	 * insert database
	 * 
	 * @param response
	 * @param type
	 */
	private void insertData(String response, String type) {
		// The key serves as both cid and type, and the time is stored as epoch milliseconds in
		// string form.
		String time = String.valueOf(System.currentTimeMillis());
		CacheBean cBean = new CacheBean();
		cBean.setCid(type);
		cBean.setJsonData(response);
		cBean.setCacheTime(time);
		cBean.setType(type);
		ForumDBService.insertData(mContext, cBean);
	}

}
