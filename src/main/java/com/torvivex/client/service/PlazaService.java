/*
 * Loads the plaza screen data, which is the feed, resource and plate sections of one JSON object,
 * from a local cache and from the server, and turns each section into Handler messages. initData
 * first replays the cached JSON through dealsPlazeData, then posts to the server, stores a
 * non-null reply through saveData, and runs the same parser again, so a handler can get each
 * section's message twice. requestReadData fetches only the feed string and requestLifeData only
 * the plate list, each from its own endpoint. Plate lists are reshaped by newDealsPlateList into
 * parallel group and child lists held by DealsPlateList.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.PlateBean;
import com.torvivex.client.bean.PlateChildBean;
import com.torvivex.client.bean.ResourceBean;
import com.torvivex.client.bean.ResourceDataBean;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlazaService {
	private Context mContext;

	/**
	 * 取信息窗口数据在json中的字段
	 */
	private final String FEED = "feed";
	/**
	 * 取广场窗口数据在json中的字段
	 */
	private final String PLAZA = "plaze";
	/**
	 * 取资源窗口数据在json中的字段
	 */
	private final String RESOURCE = "resource";
	/**
	 * 广场缓存数据id
	 */
	private final String PLAZA_CENTER_CACHE   = "flazacentercache";
	
	public PlazaService(Context c) {
		this.mContext = c;
	}

	/**
	 * Holder for an expandable list: groups.get(i) is a plate's id, parentid and name, and
	 * childs.get(i) is the list of that plate's children, so both lists must keep the same length
	 * and order.
	 */
	public class DealsPlateList {
		private List<Map<String, String>> groups;
		private List<List<Map<String, String>>> childs;

		public DealsPlateList(List<Map<String, String>> groups,
				List<List<Map<String, String>>> childs) {
			this.groups = groups;
			this.childs = childs;
		}

		public List<Map<String, String>> getGroups() {
			return groups;
		}

		public void setGroups(List<Map<String, String>> groups) {
			this.groups = groups;
		}

		public List<List<Map<String, String>>> getChilds() {
			return childs;
		}

		public void setChilds(List<List<Map<String, String>>> childs) {
			this.childs = childs;
		}
	}

	/**
	 * 取接口地址
	 */
	private String getUrl() {
		return TorvivexConfig.getTorvivexPath("plazaPath");
	}

	/**
	 * 取阅读数据接口地址
	 */
	private String getReadUrl() {
		return TorvivexConfig.getTorvivexPath("getRead");
	}

	/**
	 * 取生活数据接口地址
	 */
	private String getLifeUrl() {
		return TorvivexConfig.getTorvivexPath("getLife");
	}

	public void initData(final Handler handler) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,
				handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer... params) throws Exception {
				// 先用缓存数据刷新界面，再请求网络
				String data = getCacheDataFromDB();
				// A parse failure of the cached data is only printed, so bad cached JSON does not
				// stop the network request that follows.
				if(data != null){
					try {
						dealsPlazeData(handler, data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			
				// Every request in this class sends the installed app's versionCode next to plat
				// apk, uid and aid.
				int code = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
				String url = getUrl();
				LogUtil.d("API", url);
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("uid", TorvivexConfig.getUid());
				postParams.put("aid", TorvivexConfig.getAid());
				postParams.put("plat", "apk");
				postParams.put("versionCode", String.valueOf(code));
				String response = HttpDataUtil.postData(mContext, url,
						postParams);
				if(response != null){
					saveData(response);
				}
				// This runs even when response is null, so after cached data was shown the handler
				// then gets empty message 2; a JSONException here is not caught and leaves call.
				return dealsPlazeData(handler, response);
			}
		});
		asyncTask.execute(0);
	}

	/**
	 * Posts to the read endpoint and sends message 262 with only the feed field as a raw string. A
	 * null response gives empty message 258, and a reply without feed throws out of call.
	 */
	public void requestReadData(final Handler handler) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,
				handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
		
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer... params) throws Exception {
				int code = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
				String url = getReadUrl();
				LogUtil.d("API", url);
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("uid", TorvivexConfig.getUid());
				postParams.put("aid", TorvivexConfig.getAid());
				postParams.put("plat", "apk");
				postParams.put("versionCode", String.valueOf(code));
				String response = HttpDataUtil.postData(mContext, url,postParams);
				if (response != null) {
					JSONObject jsonObject = new JSONObject(response);
					System.out.println("-------------- response = "+jsonObject);
					Message msg = handler.obtainMessage();
					msg.what = 262;
					msg.obj = jsonObject.getString(FEED);
					msg.sendToTarget();
				} else {
					handler.sendEmptyMessage(258);
				}	
				return 0;
			}
		});
		asyncTask.execute(0);
	}

	/**
	 * Uses the same request fields as requestReadData but the life endpoint, and parses only the
	 * plaza field. It sends 261 with a DealsPlateList when that field is non-empty, 260 when it is
	 * empty, and 258 when there is no response.
	 */
	public void requestLifeData(final Handler handler) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,
				handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer... params) throws Exception {
				int code = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
				String url = getLifeUrl();
				LogUtil.d("API", url);
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("uid", TorvivexConfig.getUid());
				postParams.put("aid", TorvivexConfig.getAid());
				postParams.put("plat", "apk");
				postParams.put("versionCode", String.valueOf(code));
				String response = HttpDataUtil.postData(mContext, url,postParams);
				if (response != null) {
					JSONObject jsonObject = new JSONObject(response);
					String plazaStr = jsonObject.getString(PLAZA);
					if (plazaStr != null && plazaStr.length() > 0) {
						JSONArray j_plazaArray = new JSONArray(plazaStr);
						ArrayList<PlateBean> list = new ArrayList<PlateBean>();
						int len = j_plazaArray.length();
						for (int i = 0; i < len; i++) {
							PlateBean bean = (PlateBean) JsonUtil
									.parseJson2Object(j_plazaArray.get(i).toString(),
											PlateBean.class);

							list.add(bean);
						}
						Message msg = handler.obtainMessage();
						msg.what = 261;
						msg.obj = newDealsPlateList(list);
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(260);
					}
				} else {
					handler.sendEmptyMessage(258);
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}

	/**
	 * Parses one full plaza JSON object, from cache or network, and sends up to three messages in
	 * a fixed order: 262 with the feed string, then 263 with a ResourceBean or 264, then 261 with
	 * plates. Null data sends only 2. It returns 0 when it finishes. A missing plaze, feed or
	 * resource key makes getString throw before any message goes out.
	 */
	private int dealsPlazeData(Handler handler, String data) throws JSONException {
		if (data == null) {
			handler.sendEmptyMessage(2);
		} else {
			
			JSONObject jsonObject = new JSONObject(data);
			String plazaStr = jsonObject.getString(PLAZA);
			String feedStr = jsonObject.getString(FEED);
			String resource = jsonObject.getString(RESOURCE);
			if (feedStr != null) {
				Message msg = handler.obtainMessage();
				msg.what = 262;
				msg.obj = feedStr;
				handler.sendMessage(msg);
			}
			
			// The resource field can arrive as the text null or as an empty string; both send 264
			// instead of attempting to parse an array.
			if (resource != null && !"".equals(resource) && !"null".equals(resource)) {
				JSONArray j_resourceArray = new JSONArray(resource);
				ResourceBean resourceBean = new ResourceBean();
				List<ResourceDataBean> dataBeans = new ArrayList<ResourceDataBean>();

				int len = j_resourceArray.length();
				// Flattens categories into one list in which a header item precedes its entries.
				// Example: category 0 with items a and b, then news with item c, gives a, b,
				// header news, c. groupId is the array index, so a category with an empty list is
				// skipped and leaves a gap, giving ids 0 and 2.
				for (int i = 0; i < len; i++) {
					JSONObject jsonObjectRes = j_resourceArray
							.getJSONObject(i);
					JSONArray jsonArray = jsonObjectRes.getJSONArray("list");
					if (jsonArray.length() > 0) {
						String category = jsonObjectRes.getString("category");
						// 分类为"0"时不加分组标题项
						if(!"0".equals(category)){
							ResourceDataBean groupBean = new ResourceDataBean();
							groupBean.setIsCategory(true);
							groupBean.setCategory(category);
							groupBean.setGroupId(i);
							dataBeans.add(groupBean);
						}
						int len01 = jsonArray.length();
						for (int j = 0; j < len01; j++) {
							ResourceDataBean dataBean = (ResourceDataBean) JsonUtil
									.parseJson2Object(jsonArray.getString(j),
											ResourceDataBean.class);
							dataBean.setCategory(category);
							dataBean.setGroupId(i);
							dataBean.setIsCategory(false);
							dataBeans.add(dataBean);
						}
					}

				}
				resourceBean.setResource(dataBeans);

				Message msg = handler.obtainMessage();
				msg.what = 263;
				msg.obj = resourceBean;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(264);
			}

			// When the plaze field is empty this is skipped with no message, unlike
			// requestLifeData, which sends 260 in that case.
			if (plazaStr != null && plazaStr.length() > 0) {
				JSONArray j_plazaArray = new JSONArray(plazaStr);
				ArrayList<PlateBean> list = new ArrayList<PlateBean>();
				int len = j_plazaArray.length();
				for (int i = 0; i < len; i++) {
					PlateBean bean = (PlateBean) JsonUtil
							.parseJson2Object(j_plazaArray.get(i).toString(),
									PlateBean.class);

					list.add(bean);
				}
				Message msg = handler.obtainMessage();
				msg.what = 261;
				msg.obj = newDealsPlateList(list);
				handler.sendMessage(msg);
			}
		}
		return 0;
	}

	/**
	 * Copies plate beans into string maps. A plate whose child list is null still adds an empty
	 * child list, so index i in childs matches index i in groups. Two plates with 3 and 0 children
	 * give groups of size 2 and child lists of sizes 3 and 0.
	 */
	private DealsPlateList newDealsPlateList(ArrayList<PlateBean> list) {
		List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>();
		int len = list.size();
		for (int i = 0; i < len; i++) {
			PlateBean bean = list.get(i);
			Map<String, String> item = new HashMap<String, String>();
			item.put("id", bean.getId());
			item.put("parentid", bean.getParentid());
			item.put("name", bean.getName());
			groups.add(item);
			List<PlateChildBean> childBeanList = bean.getChilds();
			List<Map<String, String>> childMapList = new ArrayList<Map<String, String>>();
			int childSize = 0;
			if (childBeanList != null) {
				childSize = childBeanList.size();
			}
			for (int j = 0; j < childSize; j++) {
				PlateChildBean childBean = childBeanList.get(j);
				Map<String, String> child = new HashMap<String, String>();
				child.put("id", childBean.getId());
				child.put("parentid", childBean.getParentid());
				child.put("name", childBean.getName());
				child.put("image", childBean.getImage());
				child.put("desc", childBean.getDesc());
				childMapList.add(child);
			}
			childs.add(childMapList);
		}
		return new DealsPlateList(groups, childs);
	}
	/**
	 * 本地取缓存(取广场缓存)
	 */
	public String getCacheDataFromDB() {
		// Returns the JSON string last stored by insertData, or null when no cache record exists;
		// the database read runs on the caller's thread.
		CacheBean cBean = (CacheBean) ForumDBService.queryData(mContext,
				PLAZA_CENTER_CACHE);
		if (cBean != null)
			return cBean.getJsonData();
		return null;
	}
	
	/**
	 * 缓存数据（广场缓存数据）
	 * 
	 * @param response
	 */
	public void saveData(final String response) {

		// Runs on a separate task without a handler, so the caller does not wait for the database
		// write. A reply that is not a JSON object is rejected by the constructor and only
		// printed.
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(
				mContext);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer... params) {
				// 仅当三个字段都存在时才写入缓存
				try {
					JSONObject jsonObject = new JSONObject(response);
					jsonObject.getString(PLAZA);
					jsonObject.getString(FEED);
					jsonObject.getString(RESOURCE);
					insertData(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				return 0;
			}
		});
		asyncTask.execute(0);
	}

	/**
	 * 存广場缓存
	 * @param response
	 */
	public void insertData(String response) {
		// Writes synchronously with the current time in milliseconds as the cache time, under the
		// same constant used as both id and type, which is the key getCacheDataFromDB reads.
		// saveData is the path that checks the reply first; calling this directly stores the
		// string as given.
		String time = String.valueOf(System.currentTimeMillis());
		CacheBean cBean = new CacheBean();
		cBean.setCid(PLAZA_CENTER_CACHE);
		cBean.setJsonData(response);
		cBean.setCacheTime(time);
		cBean.setType(PLAZA_CENTER_CACHE);
		ForumDBService.insertData(mContext, cBean);
	}
}
