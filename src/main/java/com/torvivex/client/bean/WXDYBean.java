package com.torvivex.client.bean;

import java.util.List;

/**
 * "dy" section of the plaza feed (my subscriptions).
 */
public class WXDYBean {
	private List<WeiXinDyItem> childs;

	public List<WeiXinDyItem> getChilds() {
		return childs;
	}

	/**
	 * This stores the given list itself, so later changes to that list show here.
	 */
	public void setChilds(List<WeiXinDyItem> childs) {
		this.childs = childs;
	}
}
