package com.torvivex.client.bean;

/**
 * The CDN address sent by the server.
 */
public class CDNBean {
	/**
	 * Filled by gson from the "cdn" key; null when the reply lacks it.
	 */
	private String cdn;

	public String getCdn() {
		return cdn;
	}
}
