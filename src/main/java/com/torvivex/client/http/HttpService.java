/*
 * Parses an object's string form as a JSON object and turns it into form parameters for an Apache
 * HTTP post, skipping empty and "null" values.
 */
package com.torvivex.client.http;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HttpService {

	/**
	 * 对post请求的参数的封装,在保证不为空的条件下各式化参数
	 * 
	 * @param obj
	 *            BaseBean为基类的实体
	 * @return apache.NameValue的string数组
	 */
	public static List<NameValuePair> getParams(Object obj) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// If toString does not yield JSON object text, the exception is caught and the method
			// returns null.
			JSONObject jsonObject = new JSONObject(obj.toString());
			String key = "";
			String value = "";
			Iterator<String> iter = jsonObject.keys();
			while (iter.hasNext()) {
				key = iter.next();
				value = jsonObject.getString(key);
				if (value == null || "".equals(value) || "".equals(value)
						|| "null".equals(value)) {
					continue;
				}
				// A value's UTF-8 bytes are read as ISO-8859-1 characters, so "é" becomes two
				// characters, each carrying one of its two UTF-8 bytes.
				params.add(new BasicNameValuePair(key, new String(value
						.getBytes("utf-8"), "iso-8859-1")));

			}
			return params;
		} catch (Exception e) {
			e.printStackTrace();
			try {

				return null;
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			return null;
		}
	}

}
