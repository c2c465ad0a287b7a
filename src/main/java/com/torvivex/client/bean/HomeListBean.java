package com.torvivex.client.bean;

import java.util.List;

/**
 * One group of the home forum tree: its title, link and the forums under it.
 */
public class HomeListBean {
	private String title;
	private String urls;
	private List<HomeChildren> childrens;

	/**
	 * Nulls print as text, e.g. title "A" with null urls and childrens gives
	 * {"title":"A","urls":"null","childrens":null}.
	 */
	@Override
	public String toString() {
		// Same unescaped style as HomeChildren, whose toString fills childrens.
		return "{\"title\":\""+title+"\",\"urls\":\""+urls+"\",\"childrens\":"+childrens+"}";
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrls() {
		return urls;
	}

	public List<HomeChildren> getChildrens() {
		return childrens;
	}

	public void setChildrens(List<HomeChildren> childrens) {
		this.childrens = childrens;
	}
}
