/*
 * Clears the forum database cache once after an upgrade, judged by the package versionCode and the
 * configured fix version against values stored in the activity's own preferences.
 */
package com.torvivex.client.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;

public class AppInfoService {
	private Activity aActivity;
	private Context mContext;
	public AppInfoService(Activity activity){
		aActivity = activity;
		// The Activity is kept because getPreferences reads a file tied to that activity's class,
		// so the stored versions are seen only by the same activity.
		mContext = activity.getApplicationContext();
	}
	public void delAppInfo(){
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				//判断上一个apk版本，是否存在
				SharedPreferences sp=aActivity.getPreferences(Context.MODE_PRIVATE);
				PackageManager packManager = mContext.getPackageManager();
				//获取packageInfo
				PackageInfo packInfo;
				try {
					packInfo = packManager.getPackageInfo(mContext.getPackageName(), 0);
					//获取当前apk版本号
					int newVersionCode = packInfo.versionCode;
					int newFixVersion=Integer.parseInt(TorvivexConfig.getFixVersion());
					// Stored defaults of 0 and "0" make a first run count as an upgrade, so the
					// database is cleared and both values are saved.
					int localVersion=sp.getInt("versionCode", 0);
					int localFixVersion=Integer.parseInt(sp.getString("fixVersion", "0"));
					//存本地的apk版本比新的apk版本要旧
					if(newVersionCode>localVersion){
						// 清空相应表数据
						ForumDBService.delete(mContext);
						SharedPreferences.Editor editor= sp.edit();
						editor.putInt("versionCode", newVersionCode);
						editor.putString("fixVersion", Integer.toString(newFixVersion));
						editor.commit();
					}else if(newFixVersion>localFixVersion){
						// 清空相应表数据
						ForumDBService.delete(mContext);					
						// Reached only when versionCode did not rise; e.g. stored 5/"2" with
						// installed 5 and fix 3 clears the database and saves 5/"3".
						SharedPreferences.Editor editor= sp.edit();
						editor.putInt("versionCode", newVersionCode);
						editor.putString("fixVersion", Integer.toString(newFixVersion));
						editor.commit();
					}
						
				} catch (Exception e) {
					// On any failure, such as a non-numeric fix version, the database is still
					// cleared but nothing is saved, so the next call clears it again.
					e.printStackTrace();
					// 清空相应表数据
					ForumDBService.delete(mContext);
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}
}
