/*
 * Fetches pages of jokes and caches each fetched page in the local database, so a page asked for
 * again on the same day can be read from that cache instead of the network. getJokeInfo runs the
 * lookup on a background task and reports to the caller's Handler with message 4 (carrying the
 * parsed bean) or message 2 (nothing usable). getNewData posts to the server and hands successful
 * pages to saveData, which inserts them on a second background task. insertData stamps the "joke"
 * setting with the save time, and getJokeInfo checks that stamp to choose between cache and
 * network.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.JokeDataBean;
import com.torvivex.client.bean.JokeDetailBean;
import com.torvivex.client.db.TorvivexDBService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.task.UserTask.TaskCallback;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;
import com.torvivex.client.util.TimeUtil;

import java.util.HashMap;
import java.util.List;

public class JokeService{
	
	private Context mContext;
	/**
	 * Set inside getJokeInfo's task before any fetch; getNewData reads this field, so it is only
	 * valid once getJokeInfo has run.
	 */
	private String getJokeInfoUrl;
	
	public JokeService(Context mContext){
		this.mContext = mContext;
	}
	
	public void getJokeInfo(final Handler handler,final int pageNum,final String jokeId){
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(
					UserTask<Integer, Void, Integer> task,
					Integer... arg2) throws Exception {
				getJokeInfoUrl = TorvivexConfig.getTorvivexPath("getJokeInfoPath");
				JokeDataBean jokeDataBean = null;
				// An empty value means no page has been saved yet, so the network is used.
				String time = SharedPreUtil.getSetUpInfo(mContext,"joke");
				boolean flag;
				// cached pages are only reused on the day they were saved
				if(!"".equals(time)){
					flag = TimeUtil.isToday(time);
					if(flag){
						jokeDataBean = getDataFromDB(pageNum,jokeId);
					}else{
						jokeDataBean = getNewData(pageNum,jokeId);
					}
				}else{
					jokeDataBean = getNewData(pageNum,jokeId);
				}
				// A bean whose string form is empty or "null" counts as no result, the same as a
				// null bean.
				if(jokeDataBean==null||"".equals(jokeDataBean.toString())||"null".equals(jokeDataBean.toString())){
					handler.sendEmptyMessage(2);
					return 0;
				}
				
				// A parsed page with a null or empty list is also reported as message 2, so
				// message 4 always carries at least one joke.
				List<JokeDetailBean> jokeList = jokeDataBean.getData();
				if (jokeList == null||jokeList.size()<1) {
					handler.sendEmptyMessage(2);
					return 0;
				}
				Message message = handler.obtainMessage();
				message.what = 4;
				message.obj = jokeDataBean;
				handler.sendMessage(message);
				return 0;
			}
			
		});
		asyncTask.execute(0);
	}
	
	/**
	 * Returns null when the response is null, empty or "null"; otherwise returns whatever JsonUtil
	 * parses, which may itself be null.
	 */
	private JokeDataBean getNewData(int pageNum,String jokeId) {
		HashMap<String,String>postParams = new HashMap<String, String>();
		postParams.put("id", jokeId);
		postParams.put("p", pageNum+"");
		// Pages are requested ten jokes at a time; "p" is the 1-based page number.
		postParams.put("limit", "10");
		String response = HttpDataUtil.postData(mContext,getJokeInfoUrl,postParams);
		JokeDataBean jokeDataBean = null;
		if(response==null||"".equals(response.toString())||"null".equals(response.toString())){
			
		}else{
			jokeDataBean = (JokeDataBean)JsonUtil.parseJson2Object(response, JokeDataBean.class);
			// a fresh first page clears the old joke cache
			if (pageNum == 1) {
				// Runs before saveData, so the clear for page 1 is issued before the new page's
				// insert is queued; it happens even if parsing failed.
				TorvivexDBService.ControlTableCount(mContext, 0,
						new String[] { "joke" });
			}
			if(jokeDataBean!=null){
				if(jokeDataBean.getData()!=null&&jokeDataBean.getData().size()>0){
					// The insert runs on its own task, so this method returns before the row and
					// the "joke" timestamp are written.
					saveData(response,pageNum);
				}
			}
		}
		return jokeDataBean;
	}
	
	private JokeDataBean getDataFromDB(int pageNum,String jokeId){
		JokeDataBean  jokeDataBean=null;
		// Converts the 1-based page number to the 0-based index queryTableData takes, so page 1
		// reads index 0.
		int p = pageNum-1;
		List<String>cList = TorvivexDBService.queryTableData(mContext, new String[]{"joke"}, p,"cacheTime asc");
		if(cList==null||cList.size() < 1){
			jokeDataBean = getNewData(pageNum,jokeId);
		} else {
			// Only the first row returned is used; rows are ordered by cacheTime ascending.
			jokeDataBean = (JokeDataBean)JsonUtil.parseJson2Object(cList.get(0),JokeDataBean.class);
			// An unparseable cached row is treated like a miss and refetched from the server.
			if(jokeDataBean==null){
				jokeDataBean = getNewData(pageNum,jokeId);
			}
		}
		return jokeDataBean;
	}
	
	private void saveData(final String response,final int pageNum){
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);
		asyncTask.registerCallback(new TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(
					UserTask<Integer, Void, Integer> task,
					Integer... arg2) throws Exception {
				insertData(response,pageNum);
				return 0;
			}
			
		});
		asyncTask.execute(0);
	}
	
	private void insertData(String response,int p){
		String time = String.valueOf(System.currentTimeMillis());
		// Every save refreshes this timestamp, which getJokeInfo compares with today to decide
		// whether the cache is still usable.
		SharedPreUtil.saveSetUpInfo(mContext,"joke",time);
		CacheBean cBean = new CacheBean();
		// Each page gets its own cache id, e.g. page 3 is stored as "joke3".
		cBean.setCid("joke"+p);
		cBean.setJsonData(response);
		cBean.setCacheTime(time);
		cBean.setType("joke");
		TorvivexDBService.insertData(mContext, cBean);		
	}
}
