/*
 * A read-only holder of one system message as gson reads it; only status is numeric.
 */
package com.torvivex.client.bean;

/**
 * One system message; status is 1 while it is unread.
 */
public class SystemMsgBean {
	private String author;
	private String authoravatar;
	private String dateline;
	private String id;
	private String message;
	/**
	 * status is an int, so a missing key gives 0, which does not count as unread.
	 */
	private int status;

	public String getAuthor() {
		return author;
	}

	public String getAuthoravatar() {
		return authoravatar;
	}

	public String getDateline() {
		return dateline;
	}

	public String getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}

	public int getStatus() {
		return status;
	}
}
