/*
 * Returns the result of DTTool.getMD5String, turning a null or empty result into null.
 */
package com.torvivex.client.util;

import am.imsdk.t.DTTool;

public class MD5 {

	/**
	 * 32 位小写 MD5；null 或空串返回 null
	 */
	public static String toMD5(String str) {
		String md5 = DTTool.getMD5String(str);
		return (md5 == null || md5.length() == 0) ? null : md5;
	}
}
