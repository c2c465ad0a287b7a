package com.torvivex.client.bean;

/**
 * One extended credit of a user: its title and value.
 */
public class ExtcreditsBean {
	private String title;
	/**
	 * Text as sent, not a number; parse it before any arithmetic.
	 */
	private String value;

	public String getTitle() {
		return title;
	}

	public String getValue() {
		return value;
	}
}
