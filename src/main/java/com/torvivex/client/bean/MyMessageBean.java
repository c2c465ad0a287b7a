/*
 * Holds one message list entry: title, sender name, avatar and space links, post time, a link and
 * a read flag.
 */
package com.torvivex.client.bean;

public class MyMessageBean {
	private String title;
	private String userSpaceUrl;
	private String urls;
	private String posttime;
	private String userName;
	private String avtUrl;
	/**
	 * Starts false and changes only through setIsRead; toString leaves it out.
	 */
	private boolean read = false;
	
	@Override
	public String toString() {
		// Quotes each string field, so an unset one prints as "null".
		return "{\"title\":\""+title+"\",\"userSpaceUrl\":\""+userSpaceUrl+"\"," +
				"\"urls\":\""+urls+"\",\"posttime\":\""+posttime+"\"," +
				"\"userName\":\""+userName+"\",\"avtUrl\":\""+avtUrl+"\"}";
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUserSpaceUrl() {
		return userSpaceUrl;
	}
	public void setUserSpaceUrl(String userSpaceUrl) {
		this.userSpaceUrl = userSpaceUrl;
	}
	/**
	 * Reads the urls field; the matching setter is setUrls, so the two names differ.
	 */
	public String getUrl() {
		return urls;
	}
	public void setUrls(String urls) {
		this.urls = urls;
	}
	public String getPosttime() {
		return posttime;
	}
	public void setPosttime(String posttime) {
		this.posttime = posttime;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getAvtUrl() {
		return avtUrl;
	}
	public void setAvtUrl(String avtUrl) {
		this.avtUrl = avtUrl;
	}
	
	public boolean getIsRead() {
		return read;
	}
	
	public void setIsRead(boolean isRead) {
		this.read = isRead;
	}
	
}
