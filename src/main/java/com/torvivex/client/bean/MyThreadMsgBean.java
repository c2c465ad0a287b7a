/*
 * A read-only holder of one thread notice as gson reads it from the reply; there are no setters.
 */
package com.torvivex.client.bean;

/**
 * One notice about the user's threads; news is 1 while it is unread.
 */
public class MyThreadMsgBean {
	private String author;
	private String authoravatar;
	private String authorid;
	private String dateline;
	/**
	 * news is the one int field, so gson leaves it 0 when the key is missing, and 0 does not count
	 * as unread.
	 */
	private int news;
	private String note;
	private String page;
	private String tid;

	public String getAuthor() {
		return author;
	}

	public String getAuthoravatar() {
		return authoravatar;
	}

	public String getAuthorid() {
		return authorid;
	}

	public String getDateline() {
		return dateline;
	}

	public int getNews() {
		return news;
	}

	public String getNote() {
		return note;
	}

	public String getPage() {
		return page;
	}

	public String getTid() {
		return tid;
	}
}
