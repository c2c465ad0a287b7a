/*
 * Assorted static helpers for the client. _getDefaultUserAgent works out the default User-Agent
 * once and keeps it in a static field. getDefaultWebViewUserAgent only reads that field, so HTTP
 * and WebView send the same string once the first method has run. Before that, the WebView getter
 * falls back to the http.agent property. Both are synchronized on the class.
 */
package com.torvivex.client.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.torvivex.client.http.HttpService;

import imsdk.util.ImageFileManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommonUtil {

	/** 缓存的默认 User-Agent */
	private static String sUserAgent = null;

	/**
	 * 默认的 User-Agent（系统 WebView 的 UA，取不到时用 http.agent），首次调用后缓存
	 */
	public static synchronized String _getDefaultUserAgent(Context context) {
		if (sUserAgent == null) {
			try {
				sUserAgent = WebSettings.getDefaultUserAgent(context.getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A failed or empty WebView lookup falls back to http.agent, and to "" if that is
			// unset, so the result is never null.
			if (TextUtils.isEmpty(sUserAgent)) {
				sUserAgent = System.getProperty("http.agent", "");
			}
		}
		return sUserAgent;
	}

	/**
	 * WebView 使用的 User-Agent，与 http 请求使用的一致
	 */
	public static synchronized String getDefaultWebViewUserAgent() {
		return sUserAgent != null ? sUserAgent : System.getProperty("http.agent", "");
	}

	/**
	 * 表单参数；编码由调用者（UrlEncodedFormEntity utf-8）完成
	 */
	public static List<NameValuePair> constructPostParams(HashMap<String, String> mapParams) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// HashMap iteration order is unspecified, so the form fields come out in no fixed order.
		for (Map.Entry<String, String> entry : mapParams.entrySet()) {
			params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return params;
	}

	/**
	 * 由 bean 的 JSON toString 生成表单参数
	 */
	public static List<NameValuePair> getParams(Object obj) {
		return HttpService.getParams(obj);
	}

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Uri 转文件路径，取不到时返回 null
	 */
	public static String uri2path(Context context, Uri uri) {
		String path = ImageFileManager.getPathFromUri(context, uri);
		// An empty path is turned into null as well.
		return TextUtils.isEmpty(path) ? null : path;
	}

	/**
	 * wifi 的 mac 地址，取不到时返回 ""
	 */
	public static String getMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static DisplayMetrics getMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// Metrics come from the default display of the activity's window, so the width follows the
		// current orientation.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * 屏幕密度 dpi
	 */
	public static int getDensity(Activity activity) {
		return getMetrics(activity).densityDpi;
	}

	/**
	 * 屏幕宽度 px
	 */
	public static int getWidthPx(Activity activity) {
		return getMetrics(activity).widthPixels;
	}
}
