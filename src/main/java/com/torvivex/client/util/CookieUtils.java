/*
 * Helpers for the text of a cookie header: cut a cookie down to its first name/value pair, merge
 * repeated names so each appears once, and join a name/value map back into "name=value;" text.
 */
package com.torvivex.client.util;

import java.util.HashMap;
import java.util.Map;

public class CookieUtils {

	/**
	 * 截取cookie到第一个分号
	 */
	public static String subCookie(String cookie){
		// The result keeps the semicolon. With no semicolon, indexOf gives -1, so substring(0, 0)
		// returns an empty string.
		return "".equals(cookie)?"":new String(cookie.substring(0, cookie.indexOf(";")+1));
	}
	
	/**
	 * 筛选cookie中重复的键值
	 */
	public static String filterCookie(String cookie){
		String []cookies = cookie.split(";");
		Map<String, String> mapcookie = new HashMap<String, String>();
		for(String s:cookies){
			String []keyvalue = s.split("=", 2);
			// If a name repeats, the last value read replaces the earlier ones. Splitting with a
			// limit of 2 keeps any further "=" inside the value.
			mapcookie.put(keyvalue[0].trim(), keyvalue[1].trim());//键不能有空格
		}
		return MapToString(mapcookie);
	}
	
	/**
	 *把map转换成String
	 */
	public static String MapToString(Map<String, String> map){
		StringBuffer sb=new StringBuffer();
	    for(String str:map.keySet() ){
	    	// Every pair gets a trailing ";". The order follows HashMap iteration, not the order
	    	// the pairs came in.
	    	sb.append(str).append("=").append(map.get(str)).append(";");
	    }
		return sb.toString();
	}
}
