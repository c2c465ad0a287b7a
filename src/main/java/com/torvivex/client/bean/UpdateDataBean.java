package com.torvivex.client.bean;

/**
 * Version check reply {data:{neekUpdate, content}}.
 */
public class UpdateDataBean {
	private UpdateBean data;

	/**
	 * This may be null, so check it before reading neekUpdate or url.
	 */
	public UpdateBean getData() {
		return data;
	}
}
