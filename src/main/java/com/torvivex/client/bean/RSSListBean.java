/*
 * Holds one feed item: id, source id, title, image URL, source link, grab and publish times, plus
 * a read flag.
 */
package com.torvivex.client.bean;

public class RSSListBean {
	private String id;
	private String sourceid;
	private String title;
	private String imgurl;
	private String sourceurl;
	/**
	 * grabtime and publishtime are separate strings; neither is parsed or compared here.
	 */
	private String grabtime;
	private String publishtime;
	/**
	 * Defaults to false, changes only through setIsRead, and is left out of toString.
	 */
	private boolean read = false;
	
	@Override
	public String toString() {
		// Quotes all seven string fields, so an unset one prints as "null", for example
		// "imgurl":"null" when imgurl was never set.
		return "{\"id\":\""+id+"\",\"sourceid\":\""+sourceid+"\"," +
				"\"title\":\""+title+"\",\"imgurl\":\""+imgurl+"\"," +
				"\"sourceurl\":\""+sourceurl+"\",\"grabtime\":\""+grabtime+"\"," +
				"\"publishtime\":\""+publishtime+"\"}";
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSourceid() {
		return sourceid;
	}
	public void setSourceid(String sourceid) {
		this.sourceid = sourceid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public String getSourceurl() {
		return sourceurl;
	}
	public void setSourceurl(String sourceurl) {
		this.sourceurl = sourceurl;
	}
	public String getGrabtime() {
		return grabtime;
	}
	public void setGrabtime(String grabtime) {
		this.grabtime = grabtime;
	}
	public String getPublishtime() {
		return publishtime;
	}
	public void setPublishtime(String publishtime) {
		this.publishtime = publishtime;
	}
	
	public boolean getIsRead() {
		return read;
	}
	
	public void setIsRead(boolean isRead) {
		this.read = isRead;
	}
}
