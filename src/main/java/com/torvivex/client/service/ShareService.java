/*
 * Builds the list of share targets by scanning installed packages for a fixed set of package
 * names. Each match becomes an AppInfo with label, version and icon, and one of them also yields
 * an extra timeline entry when the configured SDK key is usable. A closing "更多" entry is appended
 * and the list goes to the Handler as code 4, or code 2 is sent when nothing matched.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.activity.R;
import com.torvivex.client.bean.AppInfo;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;

import java.util.ArrayList;
import java.util.List;

public class ShareService {

	private Context mContext;
	// 微信分享的KEY
	private String WEIXIN_KEY = TorvivexConfig.getSDKKey("weiXinID");
	
	
	
	public ShareService(Context c) {
		super();
		this.mContext = c;
	}



	/**
	 * 获得分享目标信息
	 * @param handler 返回数据给调用者
	 */
	public void getAppInfo(final Handler handler) {
		
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params)
					throws Exception {
				// 分享应用包名
				String[] shareApps = {"com.tencent.WBlog", 
						"com.sina.weibo", "com.tencent.mobileqq", 
						"com.qzone", "com.tencent.mm"};
				
				ArrayList<AppInfo> listAppInfovos = new ArrayList<AppInfo>();
				
				PackageManager packManager = mContext.getPackageManager();
				List<PackageInfo> packages = packManager.getInstalledPackages(0);
				// Targets come out in the order the package manager lists installed packages, not
				// in the order of shareApps.
				for (int i = 0; i < packages.size(); i++) {
					
					PackageInfo packageInfo = packages.get(i);
					
					String pacakgeName = packageInfo.packageName;
					for(int j = 0; j < shareApps.length; j ++) {
						
						if (pacakgeName.equals(shareApps[j])) {
							
							AppInfo tmpInfo = new AppInfo();
							// This one package gets a fixed label instead of the label loaded from
							// its application info.
							if(packageInfo.packageName.equals("com.tencent.mm")) {
								tmpInfo.appName = "微信好友";
							} else {
								tmpInfo.appName = packageInfo.applicationInfo.loadLabel(packManager).toString();
							}
							
							tmpInfo.packageName = packageInfo.packageName;
							tmpInfo.versionName = packageInfo.versionName;
							tmpInfo.versionCode = packageInfo.versionCode;
							tmpInfo.appIcon = packageInfo.applicationInfo.loadIcon(packManager);
							listAppInfovos.add(tmpInfo);
							
							// 添加微信朋友圈
							if(packageInfo.packageName.equals("com.tencent.mm") &&
									!"mdby".equals(WEIXIN_KEY) && WEIXIN_KEY != null && 
										!"".equals(WEIXIN_KEY)) {
								AppInfo wx_friends = new AppInfo();
								wx_friends.appIcon = mContext.getResources().getDrawable(R.drawable.share_to_time_line_icon);
								wx_friends.packageName = "com.tencent.mm.friends";
								wx_friends.appName = "朋友圈";
								wx_friends.versionName = packageInfo.versionName;
								wx_friends.versionCode = packageInfo.versionCode;
								listAppInfovos.add(wx_friends);
							}
							// A package name can equal at most one entry of shareApps, so the
							// inner scan stops at the first hit.
							break;
						}
					}
				}
				// 没有分享应用
				if(listAppInfovos.size() < 1) {
					handler.sendEmptyMessage(2);
				} else {
					AppInfo more = new AppInfo();
					more.appIcon = mContext.getResources().getDrawable(R.drawable.ic_share_more);
					more.appName = "更多";
					more.packageName = "com.torvivex.client.activiy";
					listAppInfovos.add(more);
					
					Message msg = handler.obtainMessage();
					msg.what = 4;
					msg.obj = listAppInfovos;
					handler.sendMessage(msg);
				}
				return 0;
			}
		
		});
		asyncTask.execute(0);
	}
}
