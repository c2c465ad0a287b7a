package com.torvivex.client.bean;

import java.util.List;

/**
 * Final picture upload reply {data:[{imgUrl}]}.
 */
public class UploadPicResponseBean {
	private List<UploadPicResponseDataBean> data;

	/**
	 * This may be null or empty, so check it before reading the first entry.
	 */
	public List<UploadPicResponseDataBean> getData() {
		return data;
	}
}
