/*
 * Loads horoscope data, preferring a copy cached today. The server path for "getHoroscopePath"
 * doubles as the preferences key and the cache row id. When the saved timestamp is from today the
 * cached JSON is parsed. Otherwise, or when the cache row is missing, it posts to the server,
 * caches the reply and saves a new timestamp. The handler gets the bean when it holds at least one
 * entry, and a failure message otherwise.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.StartDataBean;
import com.torvivex.client.db.TorvivexDBService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;
import com.torvivex.client.util.TimeUtil;

import java.util.HashMap;

/**
 * 星座service
 * 
 */

public class StarFortuneService {

	/**
	 * Context from the constructor, used for preferences, database and HTTP calls.
	 */
	private Context mContext;

	public StarFortuneService(Context context) {
		this.mContext = context;
	}

	/**
	 * 获取星座运势信息
	 * 
	 * @param handler
	 */
	public void getStartInfo(final Handler handler) {
		AsyncTaskWithHandler mTask = new AsyncTaskWithHandler(mContext, handler);
		mTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] args) throws Exception {
				String starPath = TorvivexConfig
						.getTorvivexPath("getHoroscopePath");
				String oldTime = SharedPreUtil.getSetUpInfo(mContext, starPath);
				StartDataBean bBean;
				if (!"".equals(oldTime)) {
					boolean result = TimeUtil.isToday(oldTime);
					if (result) {
						bBean = getDataFromDB(starPath);
					} else {
						bBean = getNewData(starPath);
					}
				} else {
					bBean = getNewData(starPath);
				}
				Message msg = handler.obtainMessage();
				// Success also requires a non-empty data list, so a bean with zero entries reports
				// the same code as a failed fetch.
				if (bBean != null && !"".equals(bBean.toString())
						&& !"null".equals(bBean.toString())
						&& bBean.getData().size() >= 1) {
					msg.what = 4;
					msg.obj = bBean;
					handler.sendMessage(msg);
				} else {
					msg.what = 2;
					handler.sendMessage(msg);
				}
				return 0;
			}
		});
		mTask.execute(0);
	}

	/**
	 * 获取新数据
	 * 
	 * @param serverPath
	 * @return
	 */
	private StartDataBean getNewData(String serverPath) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The parameter map is empty, so unlike the other services here the request sends no url,
		// uid or aid.
		String json = HttpDataUtil.postData(mContext, serverPath, params);
		StartDataBean bBean = null;
		if (json != null && !"".equals(json.toString())
				&& !"null".equals(json.toString())) {
			// The raw string is cached whatever the parse returns, and the parsed bean is not
			// stored.
			bBean = (StartDataBean) JsonUtil.parseJson2Object(json, StartDataBean.class);
			// 插入数据库
			insertData(json, serverPath);
		}
		return bBean;
	}

	/**
	 * 从数据库读取数据
	 * 
	 * @param serverPath
	 * @return
	 */
	private StartDataBean getDataFromDB(String serverPath) {
		StartDataBean bBean;
		// The lookup key is the path alone, so there is one cache id for horoscope data regardless
		// of user or day.
		CacheBean cBean = (CacheBean) TorvivexDBService.queryData(mContext, serverPath);
		if (cBean != null) {
			bBean = (StartDataBean) JsonUtil.parseJson2Object(cBean.getJsonData(),
					StartDataBean.class);
		} else {
			bBean = getNewData(serverPath);
		}
		return bBean;
	}

	/**
	 * 插入数据
	 * 
	 * @param json
	 * @param serverPath
	 */
	private void insertData(String json, String serverPath) {
		String time = String.valueOf(System.currentTimeMillis());
		SharedPreUtil.saveSetUpInfo(mContext, serverPath, time);
		CacheBean cBean = new CacheBean();
		cBean.setCid(serverPath);
		cBean.setJsonData(json);
		cBean.setCacheTime(time);
		// A fixed type is used here, whereas the picture list cache uses the tab id as its type.
		cBean.setType("star_fortune");
		TorvivexDBService.insertData(mContext, cBean);
	}

}
