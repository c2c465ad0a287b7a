package com.torvivex.client.bean;

/**
 * One entry of a plaza list; read is local state, set from the read_deals cache.
 */
public class PlazaItemBean {
	private String id;
	private String title;
	private String desc;
	private String image;
	/**
	 * Not part of the server reply; gson leaves it false unless the JSON has "read", and setIsRead
	 * changes it.
	 */
	private boolean read = false;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getImage() {
		return image;
	}

	/**
	 * Accessors use the IsRead name, not read.
	 */
	public boolean getIsRead() {
		return read;
	}

	public void setIsRead(boolean isRead) {
		this.read = isRead;
	}
}
