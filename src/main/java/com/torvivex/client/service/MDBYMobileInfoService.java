/*
 * Gathers device, network, app and screen details into an MDBYMobileInfoBean and posts them to the
 * configured "usercountPath" URL. The constructor captures the WebView user agent and the URL,
 * getMobileInfo fills the bean, and sendMobileInfo runs the post on a background task. A
 * successful post is recorded in the activity's preferences, and later calls return without
 * sending again.
 */
package com.torvivex.client.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.torvivex.client.bean.MDBYMobileInfoBean;
import com.torvivex.client.http.DataService;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.task.UserTask.TaskCallback;
import com.torvivex.client.util.LogUtil;

public class MDBYMobileInfoService {
	private Context mContext;
	private String url;
	/**
	 * Kept for getPreferences and the window manager, which need the Activity; mContext holds its
	 * application context for the other services.
	 */
	private Activity aActivity;
	private String userAgent;
	
	public MDBYMobileInfoService(Activity activity){
		this.aActivity = activity;
		this.mContext = activity.getApplicationContext();
		WebView webView = new WebView(this.mContext);
		// The user agent is read once here, so getMobileInfo only copies the stored string.
		userAgent = webView.getSettings().getUserAgentString();
		url = TorvivexConfig.getTorvivexPath("usercountPath");
	}
	
	public void sendMobileInfo(){
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);
		asyncTask.registerCallback(new TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(
					UserTask<Integer, Void, Integer> task,
					Integer... arg2) throws Exception {
				// device info is only sent once successfully
				SharedPreferences sp = aActivity.getPreferences(Activity.MODE_PRIVATE);
				String isSend = sp.getString("isSend", "false");
				if ("true".equals(isSend)) {
					return 0;
				}
				MDBYMobileInfoBean mobileInfoBean = getMobileInfo();
				boolean b = DataService.postMobileData(mContext,url, mobileInfoBean);
				// The flag is written only when postMobileData returns true; a failed post leaves
				// it "false", so the next call tries again.
				if(b){
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("isSend", "true");
					editor.commit();
				}
				return 0;
			}
			
		});
		asyncTask.execute(0);
	}

	public MDBYMobileInfoBean getMobileInfo() {
		MDBYMobileInfoBean mbi = new MDBYMobileInfoBean();
		WifiInfo info;
		// Only NameNotFoundException is caught; the bean is returned with the fields set before
		// that point, and any other exception reaches the caller.
		try {
			mbi.setUid(TorvivexConfig.getUid());
			mbi.setUrl(TorvivexConfig.getWebUrl());
			WifiManager wifiManager = (WifiManager) mContext
					.getSystemService(Context.WIFI_SERVICE);
			info = wifiManager.getConnectionInfo();
			mbi.setMac(info.getMacAddress());
			TelephonyManager phoneManger = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			mbi.setDeviceCode(phoneManger.getDeviceId());// IMEI
			mbi.setImsi(phoneManger.getSubscriberId());// IMSI
			mbi.setMobile(phoneManger.getLine1Number());// 手机号码
			mbi.setModel(android.os.Build.MODEL);
			mbi.setPlat("android");
			PackageManager packManager = mContext.getPackageManager();
			PackageInfo packInfo = packManager.getPackageInfo(
					mContext.getPackageName(), 0);
			// Numeric values such as versionCode, density and screen size are stored as decimal
			// strings.
			mbi.setVersionCode(packInfo.versionCode + "");
			mbi.setVersionName(packInfo.versionName);
			DisplayMetrics dm = new DisplayMetrics();
			aActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			mbi.setDensity(dm.densityDpi + "");
			mbi.setScreenWidth(dm.widthPixels + "");
			mbi.setScreenHeight(dm.heightPixels + "");
			mbi.setBrand(Build.BRAND);
			mbi.setSdkVersionId(Build.VERSION.SDK_INT + "");
			mbi.setUserAgent(userAgent);
			Configuration config = mContext.getResources().getConfiguration();
			mbi.setLanguage(config.locale.getLanguage());
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e("getMobileInfo", e.getMessage());
		}
		return mbi;
	}
}
