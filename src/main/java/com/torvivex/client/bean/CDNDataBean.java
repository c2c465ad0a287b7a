/*
 * Gson target for the CDN reply's data object.
 */
package com.torvivex.client.bean;

/**
 * CDN reply {data:{cdn}}.
 */
public class CDNDataBean {
	private CDNBean data;

	public CDNBean getData() {
		return data;
	}
}
