/*
 * Handles two settings actions through AsyncTaskWithHandler: wiping the forum database with the
 * image, photo and temp folders, and asking the server whether an update or a patch is available.
 * versionDetect queries the patch endpoint only when the update endpoint reports nothing. A
 * positive answer from either is saved to shared preferences before code 4 is sent, and code 5
 * means neither reported one.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;

import com.torvivex.client.bean.UpdateDataBean;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.http.DataService;
import com.torvivex.client.manager.DataCleanManager;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.AppInfoUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.util.HashMap;

public class SetUpService {
	
	private Context mContext;
	
	public SetUpService(Context c) {
		super();
		this.mContext = c;
	}
	
	/**
	 * 清除缓存
	 * @param handler 信息返回给调用者
	 */
	public void clearCache(final Handler handler) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				// The database is cleared before the directories; this callback sends no message
				// of its own to the handler.
				ForumDBService.delete(mContext);
				DataCleanManager.cleanApplicationData(mContext, 
						FileManager.getTorvivexSDDirPath("/pic/image"), 
						FileManager.getTorvivexSDDirPath("/pho"), 
						FileManager.getTorvivexSDDirPath("/tmp"));
				return 0;
			}
		});
		asyncTask.execute(0);
	}
	
	/**
	 * 检测版本更新以及补丁
	 * @param handler
	 */
	public void versionDetect(final Handler handler) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				
				// The same map is reused unchanged for both requests below, so the patch check
				// sends identical uid, versionCode, type, aid and fixVersion values.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uid", TorvivexConfig.getUid());
				map.put("versionCode", String.valueOf(AppInfoUtil.getVersionCode(mContext)));
				map.put("type", "2");
				map.put("aid", TorvivexConfig.getAid());
				map.put("fixVersion", TorvivexConfig.getFixVersion());
				
				UpdateDataBean updateBean = (UpdateDataBean) DataService.postData(mContext, 
						TorvivexConfig.getTorvivexPath("updatePath"), UpdateDataBean.class, map);
				
				// A null bean, null data or any value other than the exact string "true" counts as
				// no update and falls through to the patch request.
				if(updateBean != null && updateBean.getData() != null &&
						"true".equals(updateBean.getData().getNeekUpdate())) {
					
					// 保存信息数据
					SharedPreUtil.saveUpdateData(mContext, updateBean.getData());
					
					handler.sendEmptyMessage(4);
				} else {
					
					UpdateDataBean fixVersionBean = (UpdateDataBean) DataService.postData(mContext, 
							TorvivexConfig.getTorvivexPath("getFixVersion"), UpdateDataBean.class, map);
					
					if (fixVersionBean != null && fixVersionBean.getData() != null &&
							"true".equals(fixVersionBean.getData().getNeekUpdate())) {
						
						// 保存信息数据
						SharedPreUtil.saveUpdateData(mContext, fixVersionBean.getData());
						// Saving happens before the message, so a handler reacting to code 4 can
						// already read the stored update data.
						handler.sendEmptyMessage(4);
					} else {
						
						handler.sendEmptyMessage(5);
					}
				}
				
				return 0;
			}
		});
		asyncTask.execute(0);
	}
	
	
}
