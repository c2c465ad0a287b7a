/*
 * Holds one entry below a HomeChildren node, which keeps lists of these: the same title, id, type,
 * post count, link and image fields plus thread classes, with no children of its own.
 */
package com.torvivex.client.bean;

import java.util.List;

public class HomeChildrenChildren {
	private String title;
	private String fid;
	private String fup;
	private String type;
	private String todayposts;
	private String urls;
	private String imgurl;
	private String hasimg;
	private List<ThreadClassBean> threadclass;
	
	@Override
	public String toString() {
		// Builds JSON-like text with each string field quoted, so an unset one appears as "null",
		// and threadclass embedded through the list's own toString.
		return "{\"title\":\""+title+"\",\"fid\":\""+fid+"\"," +
				"\"fup\":\""+fup+"\",\"type\":\""+type+"\",\"todayposts\":\""+todayposts+"\"," +
				"\"urls\":\""+urls+"\",\"imgurl\":\""+imgurl+"\",\"hasimg\":\""+hasimg+"\"," +
				"\"threadclass\":"+threadclass+"}";
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFup() {
		return fup;
	}

	public void setFup(String fup) {
		this.fup = fup;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTodayposts() {
		return todayposts;
	}

	public void setTodayposts(String todayposts) {
		this.todayposts = todayposts;
	}

	public String getUrls() {
		return urls;
	}

	public void setUrls(String urls) {
		this.urls = urls;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	
	public String getImgurl() {
		return imgurl;
	}
	
	public void setHasimg(String hasimg) {
		this.hasimg = hasimg;
	}
	
	public String getHasimg() {
		return hasimg;
	}
	
	/**
	 * The only accessors for threadclass use a capital C, unlike the getThreadclass pair on
	 * HomeChildren.
	 */
	public void setThreadClass(List<ThreadClassBean> threadclass) {
		this.threadclass = threadclass;
	}
	
	public List<ThreadClassBean> getThreadClass() {
		return threadclass;
	}
	
	

}
