/*
 * Fetches one page of a channel's picture list, either from the server or from a local cache, and
 * posts the parsed bean to a handler. The shared instance needs initService first. A per-tab
 * timestamp in shared preferences decides the source. A refresh, a missing timestamp or one not
 * from today goes to the network. Otherwise the cached page is read, and the network is used when
 * that page is not found. Every network fetch with a non-empty reply stores the raw JSON under
 * tab+page and saves a new timestamp for the tab.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.SquarePicListBean;
import com.torvivex.client.db.TorvivexDBService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;
import com.torvivex.client.util.TimeUtil;
import com.torvivex.client.view.SquareImgListView;

import java.util.HashMap;
import java.util.List;

/**
 * 广场图文列表service
 * 
 */

public class SquareImgListService {

	private Context mContext;

	private static final SquareImgListService instance = new SquareImgListService();

	public static SquareImgListService getInstance() {
		return instance;
	}

	private SquareImgListService() {
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void initService(Context context) {
		mContext = context;
	}

	/**
	 * 获取数据
	 * 
	 * @param handler
	 * @param tab
	 *            频道id
	 * @param page页数
	 * @param actionId
	 *            标识
	 * @param refresh
	 *            是否刷新
	 */
	public void getData(final Handler handler, final String tab,
			final Integer page, final int actionId, final boolean refresh) {
		AsyncTaskWithHandler mTask = new AsyncTaskWithHandler(mContext, handler);
		mTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] args) throws Exception {
				SquarePicListBean bBean;
				if (refresh) {
					bBean = getNewData(tab, page);
				} else {
					String oldTime = SharedPreUtil.getSetUpInfo(mContext, tab);
					if (!"".equals(oldTime)) {
						boolean result = TimeUtil.isToday(oldTime);
						if (result) {
							bBean = getDataFromDB(tab, page);
						} else {
							bBean = getNewData(tab, page);
						}
					} else {
						bBean = getNewData(tab, page);
					}
				}
				Message msg = handler.obtainMessage();
				// A null bean, or one whose toString is empty or "null", counts as failure.
				if (bBean != null && !"".equals(bBean.toString())
						&& !"null".equals(bBean.toString())) {
					msg.what = 4;
					msg.obj = bBean;
				} else {
					msg.what = 5;
				}
				// The message is sent only if the view's current actionId still equals the one
				// captured when this request started, so results from a superseded request are
				// dropped.
				if (actionId == getActionId()) {
					handler.sendMessage(msg);
				}
				return 0;
			}
		});
		mTask.execute(0);
	}

	/**
	 * Reads a static field of the list view, shared by every request.
	 */
	public int getActionId() {
		return SquareImgListView.actionId;
	}

	/**
	 * 获取新数据
	 * 
	 * @param tab
	 *            频道id
	 * @param page页数
	 * @return
	 */
	public SquarePicListBean getNewData(String tab, Integer page) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("url", TorvivexConfig.getWebUrl());
		params.put("uid", TorvivexConfig.getUid());
		params.put("aid", TorvivexConfig.getAid());
		params.put("id", tab);
		params.put("p", String.valueOf(page));
		String json = HttpDataUtil.postData(mContext,
				TorvivexConfig.getTorvivexPath("getPicList"), params);
		SquarePicListBean bBean = null;
		if (json != null && !"".equals(json.toString())
				&& !"null".equals(json.toString())) {
			bBean = (SquarePicListBean) JsonUtil.parseJson2Object(json, SquarePicListBean.class);
			// page is an Integer, and comparing it with the int literal unboxes it, so this is a
			// value comparison. Page 1 calls ControlTableCount with 0 for this tab before the new
			// page is stored.
			if (page == 1) {
				// 清除缓存
				TorvivexDBService.ControlTableCount(mContext, 0,
						new String[] { tab });
			}
			// 插入数据库
			insertData(json, tab, page);
		}
		return bBean;
	}

	/**
	 * 从数据库读取数据
	 * 
	 * @param tab
	 *            频道id
	 * @param page页数
	 * @return
	 */
	public SquarePicListBean getDataFromDB(String tab, int page) {
		// Pages count from 1 while the query offset counts from 0: page 3 reads offset 2, ordered
		// by cacheTime ascending, and only the first returned JSON is used.
		int offfset = page - 1;
		List<String> jsonList = TorvivexDBService.queryTableData(mContext,
				new String[] { tab }, offfset, "cacheTime asc");
		SquarePicListBean bBean;
		if (jsonList != null && jsonList.size() >= 1) {
			bBean = (SquarePicListBean) JsonUtil.parseJson2Object(jsonList.get(0),
					SquarePicListBean.class);
		} else {
			// 从网络重新获取
			bBean = getNewData(tab, page);
		}
		return bBean;
	}

	/**
	 * 插入数据
	 * 
	 * @param json
	 * @param tab
	 *            频道id
	 * @param page页数
	 */
	public void insertData(String json, String tab, int page) {
		// One timestamp goes to both the preferences and the cache row, so the "is today" check
		// and the row's cacheTime agree.
		String time = String.valueOf(System.currentTimeMillis());
		SharedPreUtil.saveSetUpInfo(mContext, tab, time);
		CacheBean cBean = new CacheBean();
		// The cid joins tab and page with no separator: tab "12", page 3 gives "123".
		cBean.setCid(tab + page);
		cBean.setJsonData(json);
		cBean.setCacheTime(time);
		cBean.setType(tab);
		TorvivexDBService.insertData(mContext, cBean);
	}

}
