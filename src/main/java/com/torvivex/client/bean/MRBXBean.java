package com.torvivex.client.bean;

/**
 * "mrbx" section of the plaza feed (daily joke): the joke list id and the text shown.
 */
public class MRBXBean {
	private String id;
	/**
	 * Null when the feed lacks "mrbx"; check it before calling getContent.
	 */
	private MrbxBean mrbx;

	public String getId() {
		return id;
	}

	public MrbxBean getMrbx() {
		return mrbx;
	}

	/**
	 * The joke text, HTML.
	 */
	public static class MrbxBean {
		private String content;

		public String getContent() {
			return content;
		}
	}
}
