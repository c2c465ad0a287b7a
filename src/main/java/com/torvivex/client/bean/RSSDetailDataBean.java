package com.torvivex.client.bean;

import java.util.Map;

/**
 * RSS detail reply {data:{...}}; data is kept as the key/value map gson reads.
 */
public class RSSDetailDataBean {
	/**
	 * Gson reads JSON numbers here as Double, so cast values by their actual type.
	 */
	private Map<String, Object> data;

	public Map<String, Object> getData() {
		return data;
	}
}
