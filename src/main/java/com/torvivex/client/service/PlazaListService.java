/*
 * Fetches plaza list entries and plaza search results from server endpoints on a background task
 * and reports them to the caller's Handler as Message codes. initData posts the uid, aid and list
 * id, then marks each returned item read or unread by looking up a local database record before
 * delivering the list. search posts the same fields plus a keyword and delivers the parsed result
 * unchanged. Both methods share only the Context given to the constructor.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.PlazaItemBean;
import com.torvivex.client.bean.PlazaListBean;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlazaListService {
	private Context mContext;
	
	public PlazaListService(Context c) {
		this.mContext = c;
	}
	/**
	 * 取接口地址
	 */
	private String getUrl(){
		return TorvivexConfig.getTorvivexPath("plazaListPath");
	}
	
	/**
	 * Posts uid, aid and id to the plaza list endpoint. A null response, or a data list that is
	 * null or empty, yields empty message 2. Otherwise message 261 carries the whole PlazaListBean
	 * with read flags set.
	 */
	public void initData(final Handler handler,final String id){
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer... params) throws Exception {
				String url = getUrl();
				LogUtil.d("API", url);
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("uid",TorvivexConfig.getUid());
				postParams.put("aid", TorvivexConfig.getAid());
				postParams.put("id", id);
				String response = HttpDataUtil.postData(mContext, url, postParams);
				System.out.println("Plaza response = "+response);
				if(response == null){
					handler.sendEmptyMessage(2);
				}else{
					PlazaListBean plazaList = (PlazaListBean)JsonUtil.parseJson2Object(response, PlazaListBean.class);
					List<PlazaItemBean> pIlist = plazaList.getData();
					if(pIlist == null || pIlist.size() < 1){
						handler.sendEmptyMessage(2);
						
					}else{
						// Builds a fresh list in server order and sets isRead on every item, so no
						// item keeps the value it was parsed with; this list replaces the bean's
						// data before sending.
						List<PlazaItemBean> pIBlist = new ArrayList<PlazaItemBean>();
						for (int k = 0; k < pIlist.size(); k++) {
							PlazaItemBean pItem = pIlist.get(k);
							// 已读状态以 接口地址+条目id 为缓存键
							if(ForumDBService.queryData(mContext, url+pItem.getId()) != null){
								pItem.setIsRead(true);
							}else{
								pItem.setIsRead(false);
							}
							pIBlist.add(pItem);
						}
						plazaList.setData(pIBlist);
						Message msg = handler.obtainMessage();
						msg.what = 261;
						msg.obj = plazaList;
						handler.sendMessage(msg);
					}
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}
	/**
	 * Unlike initData, this sets no read flags and does not check for an empty list: any non-null
	 * response is parsed and delivered as message 517 with the bean, while a null response gives
	 * empty message 514.
	 */
	public void search(final Handler handler,final String id,final String key){
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer... params) throws Exception {
				String url = TorvivexConfig.getTorvivexPath("plazaSearch");
				LogUtil.d("API", url);
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("uid",TorvivexConfig.getUid());
				postParams.put("aid", TorvivexConfig.getAid());
				postParams.put("id", id);
				postParams.put("keyword", key);
				String response = HttpDataUtil.postData(mContext, url, postParams);
				System.out.println("Plaza response = "+response);
				if(response == null){
					handler.sendEmptyMessage(514);
				}else{
					PlazaListBean plazaList = (PlazaListBean)JsonUtil.parseJson2Object(response, PlazaListBean.class);
					Message msg = handler.obtainMessage();
					msg.what = 517;
					msg.obj = plazaList;
					handler.sendMessage(msg);
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	
	}
}
