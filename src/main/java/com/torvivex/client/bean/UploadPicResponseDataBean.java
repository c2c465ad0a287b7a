package com.torvivex.client.bean;

/**
 * One uploaded picture: the URL the server stored it under.
 */
public class UploadPicResponseDataBean {
	/**
	 * This is the server's stored URL, not the local path of the file that was uploaded.
	 */
	private String imgUrl;

	public String getImgUrl() {
		return imgUrl;
	}
}
