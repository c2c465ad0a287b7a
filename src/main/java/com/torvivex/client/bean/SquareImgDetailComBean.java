/*
 * A read-only holder of one comment's user name, time, text and avatar. All are Strings filled by
 * gson, and there are no setters.
 */
package com.torvivex.client.bean;

/**
 * One comment under a square picture.
 */
public class SquareImgDetailComBean {
	private String userName;
	private String commentTime;
	private String commentContent;
	private String userAvatar;

	public String getUserName() {
		return userName;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public String getUserAvatar() {
		return userAvatar;
	}
}
