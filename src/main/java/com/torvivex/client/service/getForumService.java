/*
 * Builds the list of forums a user may post to and hands it to a Handler. initData runs on a
 * background thread through AsyncTaskNoProgress. It first flattens the cached forum tree stored
 * under the request path, and only when that yields nothing does it post the token to the same
 * path and flatten the fresh data. transData makes one ordered list in which each group row is
 * followed by its forums, their theme types and their sub-forums. getPostDetail later picks the
 * theme types of one fid out of that list.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.HomeChildren;
import com.torvivex.client.bean.PostDetailDataInfo;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskNoProgress;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发帖时可选的版块列表：取 HomeService 的版块树（forumListTreePath，先读 ForumDBService 的缓存，
 * 没有缓存再请求），展开成一列。node 为层级：0 分区（不可选），1 版块，2 子版块（type "sub"），
 * 版块或子版块下的主题分类再深一层（type ""，带 typeid）。what 4 发送 List&lt;HomeChildren&gt;，失败发送 5。
 */
public class getForumService {
	private Context mContext;
	private String forumListTreePath;

	public getForumService(Context c) {
		mContext = c;
		// 与 HomeService 相同的请求地址，也是缓存的键
		forumListTreePath = TorvivexConfig.getReqPath("forumListTreePath");
	}

	/**
	 * Always answers with exactly one of what 4 or 5. Any exception from the cache, the network or
	 * parsing is caught inside the callback, so the task then finishes normally and the parent
	 * class also sends what 3 afterwards from the main thread.
	 */
	public void initData(final Handler handler) {
		AsyncTaskNoProgress asyncTask = new AsyncTaskNoProgress(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				List<HomeChildren> list = null;
				try {
					CacheBean cBean = (CacheBean) ForumDBService.queryData(mContext, forumListTreePath);
					if (cBean != null) {
						list = transData(cBean.getJsonData());
					}
					// An empty flattened list counts as a cache miss, for example a cached tree
					// whose groups all lack forums with a fid, and it triggers a request.
					if (list == null || list.size() == 0) {
						list = getNewData();
					}
				} catch (Exception e) {
					e.printStackTrace();
					list = null;
				}
				if (list == null || list.size() == 0) {
					handler.sendEmptyMessage(5);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 4;
					msg.obj = list;
					handler.sendMessage(msg);
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}

	private List<HomeChildren> getNewData() throws Exception {
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("token", SharedPreUtil.getToken(mContext));
		String response = HttpDataUtil.postData(mContext, forumListTreePath, postParams);
		// A null response or an erron other than "0" both return null, which initData turns into
		// message 5.
		if (response == null) {
			return null;
		}
		JSONObject resJsonObject = new JSONObject(response);
		if (!"0".equals(resJsonObject.optString("erron"))) {
			return null;
		}
		return transData(resJsonObject.getString("data"));
	}

	/**
	 * 把版块树展开成一列。缓存里是 data 对象，旧版本存下的也可能是整个回复，
	 * 两种都认。没有 fid 的版块不列出，没有可选版块的分区也不列出。
	 */
	public static List<HomeChildren> transData(String json) throws Exception {
		if (json == null || "".equals(json) || "null".equals(json)) {
			return null;
		}
		JSONObject root = new JSONObject(json);
		if (!root.has("forumlist") && root.has("data")) {
			root = new JSONObject(root.getString("data"));
		}
		JSONArray groups = root.optJSONArray("forumlist");
		// Without forumlist after unwrapping, null is returned and initData treats it like an
		// empty result.
		if (groups == null) {
			return null;
		}
		List<HomeChildren> list = new ArrayList<HomeChildren>();
		for (int i = 0; i < groups.length(); i++) {
			JSONObject group = groups.getJSONObject(i);
			List<HomeChildren> forums = new ArrayList<HomeChildren>();
			JSONArray childrens = group.optJSONArray("childrens");
			for (int j = 0; childrens != null && j < childrens.length(); j++) {
				JSONObject forum = childrens.getJSONObject(j);
				String title = forum.optString("title");
				// Example: group "A" holding forum "B" (fid 2, one threadclass "Q") with sub-forum
				// "C" (fid 3) yields A at node 0, B at node 1 with path "B", Q at node 2 with path
				// "B > Q", then C at node 2 with path "B > C" and type "sub".
				addForum(forums, forum, 1, title, forum.optString("type"));
				// Sub-forums are read even when the parent forum had no fid and was skipped, so
				// they can appear without their parent row.
				JSONArray subs = forum.optJSONArray("childrens");
				for (int k = 0; subs != null && k < subs.length(); k++) {
					JSONObject sub = subs.getJSONObject(k);
					addForum(forums, sub, 2, title + " > " + sub.optString("title"), "sub");
				}
			}
			// The group row is added only once at least one forum row exists, so it always comes
			// before its forums in the list.
			if (forums.size() > 0) {
				HomeChildren g = new HomeChildren();
				g.setTitle(group.optString("title"));
				g.setPath(group.optString("title"));
				g.setType("group");
				g.setHasChild(true);
				g.setNode(0);
				list.add(g);
				list.addAll(forums);
			}
		}
		return list;
	}

	/**
	 * 版块 fid 的主题分类（列表中该版块下 type "" 的行），作为发帖的 PostDetailDataInfo
	 */
	public static PostDetailDataInfo getPostDetail(List<HomeChildren> list, String fid) {
		JSONArray themetype = new JSONArray();
		try {
			for (int i = 0; list != null && i < list.size(); i++) {
				HomeChildren row = list.get(i);
				// Only theme-type rows (type "") with the given fid are taken. A null list or no
				// match gives an empty themetype array rather than null.
				if ("".equals(row.getType()) && row.getFid() != null && row.getFid().equals(fid)) {
					JSONObject type = new JSONObject();
					type.put("typeId", row.getTypeid());
					type.put("typeName", row.getTitle());
					themetype.put(type);
				}
			}
			JSONObject info = new JSONObject();
			info.put("themetype", themetype);
			// The JSON is shaped as {"themetype":[{"typeId","typeName"}]} so JsonUtil can map it
			// onto PostDetailDataInfo; any failure returns null.
			return (PostDetailDataInfo) JsonUtil.parseJson2Object(info.toString(), PostDetailDataInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 一个版块（或子版块）一行，其主题分类（threadclass 的 typeid、name）各一行，深一层。
	 */
	private static void addForum(List<HomeChildren> list, JSONObject forum, int node, String path, String type)
			throws Exception {
		String fid = forum.optString("fid");
		if ("".equals(fid)) {
			return;
		}
		JSONArray threadclass = forum.optJSONArray("threadclass");
		JSONArray subs = forum.optJSONArray("childrens");
		HomeChildren row = new HomeChildren();
		row.setTitle(forum.optString("title"));
		row.setFid(fid);
		row.setFup(forum.optString("fup"));
		row.setType(type);
		row.setNode(node);
		row.setPath(path);
		row.setTypeid("");
		// hasChild is true when there are theme types or sub-forums; the caller adds the sub-forum
		// rows, not this method.
		row.setHasChild((threadclass != null && threadclass.length() > 0) || (subs != null && subs.length() > 0));
		list.add(row);
		for (int i = 0; threadclass != null && i < threadclass.length(); i++) {
			JSONObject tc = threadclass.getJSONObject(i);
			HomeChildren theme = new HomeChildren();
			theme.setTitle(tc.optString("name"));
			theme.setFid(fid);
			theme.setType("");
			theme.setNode(node + 1);
			// A theme row keeps the forum's fid and sits one level deeper, so the theme types of a
			// sub-forum get node 3.
			theme.setPath(path + " > " + tc.optString("name"));
			theme.setTypeid(tc.optString("typeid"));
			theme.setHasChild(false);
			list.add(theme);
		}
	}
}
