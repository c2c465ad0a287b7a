package com.torvivex.client.bean;

import com.google.gson.Gson;

/**
 * One thread row of a thread list; type is set locally to the list it was loaded for.
 */
public class PostsBean {
	private String tid;
	/**
	 * Set locally after parsing; toString includes it, so the JSON keeps the list the row was
	 * loaded for.
	 */
	private String type;
	// 列表行显示的字段（论坛页的帖子列表）
	private String subject;
	private String author;
	private String dateline;
	private String replies;

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}

	public String getTid() {
		return tid;
	}

	public String getSubject() {
		return subject;
	}

	public String getAuthor() {
		return author;
	}

	public String getDateline() {
		return dateline;
	}

	public String getReplies() {
		return replies;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
