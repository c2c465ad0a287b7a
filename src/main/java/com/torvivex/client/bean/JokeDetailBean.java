package com.torvivex.client.bean;

/**
 * One joke of the joke list (view/JokeView shows title and content).
 */
public class JokeDetailBean {
	private String id;
	private String title;
	/**
	 * Held as the server sends it; no trimming or unescaping happens here.
	 */
	private String content;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
