/*
 * Reads package data from the PackageManager: the version code of this app, and a list of AppInfo
 * built from every installed package that lacks the system flag.
 */
package com.torvivex.client.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.torvivex.client.bean.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppInfoUtil {

	/**
	 * 当前应用的 versionCode，取不到时返回 0
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 本机安装的非系统应用
	 */
	public static ArrayList<AppInfo> getLocalAppInfo(Context context) {
		ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (PackageInfo packageInfo : packages) {
			ApplicationInfo ai = packageInfo.applicationInfo;
			// Packages without applicationInfo are skipped too. An updated preinstalled app still
			// carries FLAG_SYSTEM, so it is left out.
			if (ai == null || (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				continue;
			}
			AppInfo info = new AppInfo();
			// Label and icon are loaded for each package, so the cost grows with the number of
			// installed apps.
			info.appName = ai.loadLabel(pm).toString();
			info.packageName = packageInfo.packageName;
			info.versionName = packageInfo.versionName;
			info.versionCode = packageInfo.versionCode;
			info.appIcon = ai.loadIcon(pm);
			appList.add(info);
		}
		return appList;
	}
}
