package com.torvivex.client.bean;

/**
 * The post being replied to: its author, time and the text quoted in the reply.
 */
public class ThreadDetailBean {
	/**
	 * There are no setters, so all three stay null unless they are filled reflectively.
	 */
	private String author;
	private String dateline;
	private String quote;

	public String getAuthor() {
		return author;
	}

	public String getDateline() {
		return dateline;
	}

	public String getQuote() {
		return quote;
	}
}
