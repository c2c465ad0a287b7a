/*
 * Describes one node of the home list tree: identifiers, type, today's post count, links, an
 * image, thread classes and a list of HomeChildrenChildren beneath it, plus hasChild, node, path
 * and typeid. All members are plain fields; the two lists each have two pairs of accessors over
 * one field.
 */
package com.torvivex.client.bean;

import java.util.List;

public class HomeChildren {
	private String title;
	private String fid;
	private String fup;
	private String type;
	/**
	 * Defaults to false and changes only through the setter; nothing here checks it against
	 * whether childrens is empty.
	 */
	private boolean hasChild;
	private int node;
	private String path;
	private String todayposts;
	private String urls;
	private String imgurl;
	private String hasimg;
	private List<ThreadClassBean> threadclass;
	private List<HomeChildrenChildren> childrens;
	private String typeid;
	
	@Override
	public String toString() {
		// Builds JSON-like text from most fields, quoting each string even when null, which gives
		// "null", and embedding the two lists through their own toString; hasChild, node, path and
		// typeid are not included.
		return "{\"title\":\""+title+"\",\"fid\":\""+fid+"\"," +
				"\"fup\":\""+fup+"\",\"type\":\""+type+"\",\"todayposts\":\""+todayposts+"\"," +
				"\"urls\":\""+urls+"\",\"imgurl\":\""+imgurl+"\",\"hasimg\":\""+hasimg+"\"," +
				"\"threadclass\":"+threadclass+",\"childrens\":"+childrens+"}";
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

	public boolean isHasChild() {
		return hasChild;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public List<ThreadClassBean> getThreadclass() {
		return threadclass;
	}

	public void setThreadclass(List<ThreadClassBean> threadclass) {
		this.threadclass = threadclass;
	}

	public List<HomeChildrenChildren> getChildrens() {
		return childrens;
	}

	public void setChildrens(List<HomeChildrenChildren> childrens) {
		this.childrens = childrens;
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
	 * Second accessor pair over threadclass: a list stored here is what getThreadclass returns,
	 * and the reverse.
	 */
	public void setThreadClass(List<ThreadClassBean> threadclass) {
		this.threadclass = threadclass;
	}
	
	public List<ThreadClassBean> getThreadClass() {
		return threadclass;
	}
	
	/**
	 * The same holds for childrens: setChildrens and setHomeChildrenChildren write one field, so
	 * the last call wins.
	 */
	public void setHomeChildrenChildren(List<HomeChildrenChildren> childrens) {
		this.childrens = childrens;
	}
	
	public List<HomeChildrenChildren> getHomeChildrenChildren() {
		return childrens;
	}
	
	public int getNode() {
		return node;
	}

	public void setNode(int node) {
		this.node = node;
	}

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

}
