package com.torvivex.client.bean;

import java.io.Serializable;

/**
 * One typed part of a post; for a picture, msg holds the image URL.
 */
public class PostDetailTypeBean implements Serializable {

	private static final long serialVersionUID = 4211953630825361702L;

	/**
	 * Read as the image URL in ImgListBean entries.
	 */
	private String msg;

	public String getMsg() {
		return msg;
	}
}
