/*
 * A read-only holder of one message's fields as gson reads them. Every field is a String and has
 * only a getter.
 */
package com.torvivex.client.bean;

/**
 * One private/system message in full (personalMsgDetailPath), shown by NoticeInfoView.
 */
public class NoticeBean {
	private String id;
	private String author;
	private String authoravatar;
	/**
	 * dateline is kept exactly as the server sends it, unparsed.
	 */
	private String dateline;
	private String subject;
	private String message;

	public String getId() {
		return id;
	}

	public String getAuthor() {
		return author;
	}

	public String getAuthoravatar() {
		return authoravatar;
	}

	public String getDateline() {
		return dateline;
	}

	public String getSubject() {
		return subject;
	}

	public String getMessage() {
		return message;
	}
}
