/*
 * Loads the forum category tree for the home screen and the user's favourite forums, turning each
 * into a CatAndForumList of group maps with parallel lists of child maps for a Handler. initData
 * shows the cached tree first and then refreshes it from the server, updateCache only refreshes,
 * and getNewData parses, caches and posts the server copy. The request path also serves as the
 * cache key. getFavForum fetches one page of favourites and wraps them as a single group so they
 * share the tree's shape.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.CatAndForumList;
import com.torvivex.client.bean.HomeChildren;
import com.torvivex.client.bean.HomeDataBean;
import com.torvivex.client.bean.HomeListBean;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskNoProgress;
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

public class HomeService {
	/**
	 * Resolved once in the constructor and used both as the request URL and as the cache key, so
	 * saved and read entries match.
	 */
	private String forumListTreePath;
	private Context mContext;

	public HomeService(Context c) {
		this.mContext = c;
		this.forumListTreePath = TorvivexConfig.getReqPath("forumListTreePath");
	}

	/**
	 * A usable cache posts what=4 before the network step, so the handler may receive what=4
	 * twice. Empty text, the literal "null" or an empty forum list in the cache sends nothing from
	 * the cache step. Without network the handler gets what=2, even when cached data was already
	 * shown.
	 */
	public void initData(final Handler handler) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> callerTask, Integer[] requestIds) throws Exception {
				CacheBean cBean = (CacheBean) ForumDBService.queryData(mContext, forumListTreePath);
				if (cBean != null) {
					final String response = cBean.getJsonData();
					if (response != null && !"".equals(response) && !"null".equals(response)) {
						HomeDataBean homeDataBean = (HomeDataBean) JsonUtil.parseJson2Object(response, HomeDataBean.class);
						final List<HomeListBean> homeListBean = homeDataBean.getForumlist();
						if (homeListBean != null && homeListBean.size() > 0) {
							final CatAndForumList catAndForumlsit = transData(homeListBean);
							final Message msg2 = handler.obtainMessage();
							msg2.what = 4;
							msg2.obj = catAndForumlsit;
							handler.sendMessage(msg2);
						}
					}
				}
				if (NetHelper.isNetworkAvailable(mContext)) {
					getNewData(handler);
				} else {
					handler.sendEmptyMessage(2);
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}

	/**
	 * Skips the cache and goes straight to the server, so it reports through the same result codes
	 * as getNewData.
	 */
	public void updateCache(final Handler handler) {
		AsyncTaskNoProgress asyncTask = new AsyncTaskNoProgress(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> callerTask, Integer[] requestIds) throws Exception {
				getNewData(handler);
				return 0;
			}
		});
		asyncTask.execute(0);
	}

	/**
	 * A null body gives what=2, an erron other than "0" gives what=5 with the server msg text, a
	 * tree with no groups gives what=4104, and any exception gives what=6. Otherwise what=4
	 * carries the CatAndForumList.
	 */
	private void getNewData(final Handler handler) {
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("token", SharedPreUtil.getToken(mContext));
		final String response = HttpDataUtil.postData(mContext, forumListTreePath, postParams);
		if (response == null) {
			handler.sendEmptyMessage(2);
		} else {
			try {
				JSONObject resJsonObject = new JSONObject(response);
				String erron = resJsonObject.getString("erron");
				if ("0".equals(erron)) {
					// Only the inner data object is cached, which is the shape initData parses
					// back into HomeDataBean.
					HomeDataBean homeDataBean = (HomeDataBean) JsonUtil.parseJson2Object(resJsonObject.getString("data"), HomeDataBean.class);
					saveData(resJsonObject.getString("data"));
					final List<HomeListBean> homeListBean = homeDataBean.getForumlist();
					final CatAndForumList catAndForumlsit = transData(homeListBean);
					if (catAndForumlsit != null) {
						// The save above is queued before this check, so an empty tree still
						// replaces the cached one.
						if (catAndForumlsit.getGroups().size() < 1) {
							handler.sendEmptyMessage(4104);
						} else {
							// Also stores the inner data object under the same key; both saves run as
							// separate tasks but write the same content, so their finishing order
							// does not matter.
							saveData(resJsonObject.getString("data"));
							final Message msg2 = handler.obtainMessage();
							msg2.what = 4;
							msg2.obj = catAndForumlsit;
							handler.sendMessage(msg2);
						}
					}
				} else {
					final Message msg = handler.obtainMessage();
					msg.what = 5;
					msg.obj = resJsonObject.getString("msg");
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(6);
			}
		}
	}

	/**
	 * Builds index-aligned lists: groups.get(i) holds a category's title under "g" and its urls,
	 * and childs.get(i) holds that category's forums. A category with no children still adds an
	 * empty list, so two categories where only the first has three forums give two groups and
	 * childs of [3 maps, empty].
	 */
	private CatAndForumList transData(List<HomeListBean> homeList) {
		List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>();
		CatAndForumList catAndForumlsit = new CatAndForumList(groups, childs);
		for (int i = 0; i < homeList.size(); i++) {
			HomeListBean hBean = homeList.get(i);
			Map<String, String> group = new HashMap<String, String>();
			group.put("g", hBean.getTitle());
			group.put("urls", hBean.getUrls());
			groups.add(group);

			List<HomeChildren> chilList = hBean.getChildrens();
			List<Map<String, String>> childMapList = new ArrayList<Map<String, String>>();
			if (chilList != null && chilList.size() > 0) {
				for (int j = 0; j < chilList.size(); j++) {
					HomeChildren chilBean = chilList.get(j);
					Map<String, String> childMap = new HashMap<String, String>();
					childMap.put("title", chilBean.getTitle());
					childMap.put("urls", chilBean.getUrls());
					childMap.put("todayposts", chilBean.getTodayposts());
					childMap.put("imgurl", chilBean.getImgurl());
					childMap.put("fid", chilBean.getFid());
					childMapList.add(childMap);
				}
			}
			childs.add(childMapList);
		}
		catAndForumlsit.setGroups(groups);
		catAndForumlsit.setChilds(childs);
		return catAndForumlsit;
	}

	/**
	 * The write runs on its own task; callers continue without waiting for it.
	 */
	private void saveData(final String response) {
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> callerTask, Integer[] requestIds) throws Exception {
				insertData(response, forumListTreePath);
				return 0;
			}
		});
		asyncTask.execute(0);
	}

	/**
	 * The cache row is keyed by the request path and tagged with type "home".
	 */
	private void insertData(String response, String url) {
		CacheBean cBean = new CacheBean();
		cBean.setCid(url);
		cBean.setJsonData(response);
		cBean.setCacheTime(String.valueOf(System.currentTimeMillis()));
		cBean.setType("home");
		ForumDBService.insertData(mContext, cBean);
	}

	/**
	 * A null body gives what=5, an empty favourite list gives what=7, and erron "000013" or
	 * "00006" clears the stored token and gives what=16. Any other erron gives what=8 with the
	 * server msg, an exception gives what=6, and otherwise what=4 carries the list.
	 */
	public void getFavForum(final Handler mHandler, final String page) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, mHandler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> callerTask, Integer[] requestIds) throws Exception {
				String urlPath = TorvivexConfig.getReqPath("myFavForumPath");
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("token", SharedPreUtil.getToken(mContext));
				postParams.put("page", page);
				postParams.put("pagesize", "20");
				String response = HttpDataUtil.postData(mContext, urlPath, postParams);
				if (response == null) {
					mHandler.sendEmptyMessage(5);
				} else {
					Message msg = mHandler.obtainMessage();
					try {
						JSONObject resJsonObject = new JSONObject(response);
						String erron = resJsonObject.getString("erron");
						if ("0".equals(erron)) {
							// data and favoriteList are each read as text and parsed again before
							// the entries are walked.
							JSONObject data = new JSONObject(resJsonObject.getString("data"));
							JSONArray favoriteList = new JSONArray(data.getString("favoriteList"));
							if (favoriteList.length() >= 1) {
								// All favourites go under one group with a fixed title; only fid,
								// name and icon are filled from the response, so urls and
								// todayposts are not set from it.
								HomeListBean homeListBean = new HomeListBean();
								homeListBean.setTitle("我收藏的版块");
								List<HomeChildren> childrens = new ArrayList<HomeChildren>();
								for (int i = 0; i < favoriteList.length(); i++) {
									JSONObject children = favoriteList.getJSONObject(i);
									HomeChildren homeChildren = new HomeChildren();
									homeChildren.setFid(children.getString("fid"));
									homeChildren.setTitle(children.getString("forumname"));
									homeChildren.setImgurl(children.getString("icon"));
									childrens.add(homeChildren);
								}
								homeListBean.setChildrens(childrens);
								List<HomeListBean> homeListBeans = new ArrayList<HomeListBean>();
								homeListBeans.add(homeListBean);
								final CatAndForumList catAndForumlsit = transData(homeListBeans);
								msg.what = 4;
								msg.obj = catAndForumlsit;
								mHandler.sendMessage(msg);
							} else {
								mHandler.sendEmptyMessage(7);
							}
						} else if ("000013".equals(erron) || "00006".equals(erron)) {
							SharedPreUtil.clearToken(mContext);
							msg.what = 16;
							mHandler.sendMessage(msg);
						} else {
							msg.what = 8;
							msg.obj = resJsonObject.getString("msg");
							mHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(6);
					}
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}
}
