/*
 * Stores and reads single values in private SharedPreferences files named by spName, and defines a
 * few key-name constants. setData picks the editor method from the value's runtime type, and
 * getData picks the getter from the requested class.
 */
package com.torvivex.client.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreManager {
	
   public static final String FIRST_VISIT = "firstVisit";

   public static final String PREVIOUS_VERSION = "previousVersion";
	
   public static final String APP_HEIGHT = "app_height";
   
   public static final String CDN_PATH = "cdn" ;
	/**
	 * 设置值到SharedPreferences当中
	 */
	public static boolean setData(Context context, String spName, String key,
			Object value) {
		SharedPreferences sp = context.getSharedPreferences(spName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// A null value, or a type not listed such as Double, reaches the else branch and throws
		// IllegalArgumentException. commit writes synchronously and returns whether it succeeded.
		if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			throw new IllegalArgumentException("error value type");
		}
		return editor.commit();
	}

	/**
	 * 从SharedPreferences取出数据
	 */
	public static Object getData(Context context, String spName, String key, Class<?> clz) {
		try {
			SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
			// Missing keys give "", false, 0 or 0L. A class not listed, or any exception such as a
			// stored value of a different type, yields null.
			if (clz.equals(String.class)) {
				return sp.getString(key, "");
			} else if (clz.equals(Boolean.class)) {
				return sp.getBoolean(key, false);
			} else if (clz.equals(Float.class)) {
				return sp.getFloat(key, 0);
			} else if (clz.equals(Integer.class)) {
				return sp.getInt(key, 0);
			} else if (clz.equals(Long.class)) {
				return sp.getLong(key, 0L);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

		return null;
	}

}
