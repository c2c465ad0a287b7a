/*
 * Static helpers that read device details from Android's Build and TelephonyManager.
 */
package am.imsdk.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 设备信息，用于sis请求
 */
public final class SystemInfo {

	private SystemInfo() {
	}

	/**
	 * 手机型号
	 */
	public static String getPhoneModel(Context context) {
		return Build.MODEL != null ? Build.MODEL : "";
	}

	/**
	 * 运营商代码 MCC+MNC，例如 "46000"；取不到时返回 null 或 ""
	 */
	public static String getOperatorCode(Context context) {
		// A null context or a missing telephony service gives null. Otherwise the result is
		// whatever the SIM or network operator query returns.
		if (context == null) {
			return null;
		}

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		if (tm == null) {
			return null;
		}

		// SIM卡的运营商优先，其次为当前注册的网络
		String code = tm.getSimOperator();

		if (code == null || code.length() == 0) {
			code = tm.getNetworkOperator();
		}

		return code;
	}
}
