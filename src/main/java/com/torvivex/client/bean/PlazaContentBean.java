/*
 * A read-only holder of one plaza entry's content, filled by gson. Every field stays a String,
 * including the view count.
 */
package com.torvivex.client.bean;

/**
 * Content of one plaza entry (plazaContent data), shown by view/DealsContentView.
 */
public class PlazaContentBean {
	private String id;
	private String title;
	private String content;
	private String image;
	private String time;
	/**
	 * views is text, so showing it needs no conversion, but counting with it does.
	 */
	private String views;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getImage() {
		return image;
	}

	public String getTime() {
		return time;
	}

	public String getViews() {
		return views;
	}
}
