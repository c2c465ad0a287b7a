/*
 * A read-only holder of one square picture's detail as gson reads it. Its comments are nested as
 * SquareImgDetailComBean rows.
 */
package com.torvivex.client.bean;

import java.util.List;

/**
 * Detail of one square picture with its vote counts and comments.
 */
public class SquareImgDetailListBean {
	private String title;
	private String content;
	private String imgUrl;
	private String sourceFrom;
	/**
	 * bury and digg are vote counts kept as Strings. A missing key leaves them null, not "0".
	 */
	private String bury;
	private String digg;
	/**
	 * commentList is null, not empty, when the reply has no such key.
	 */
	private List<SquareImgDetailComBean> commentList;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getSourceFrom() {
		return sourceFrom;
	}

	public String getBury() {
		return bury;
	}

	public String getDigg() {
		return digg;
	}

	public List<SquareImgDetailComBean> getCommentList() {
		return commentList;
	}
}
