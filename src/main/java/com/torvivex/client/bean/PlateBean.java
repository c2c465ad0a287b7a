package com.torvivex.client.bean;

import java.util.List;

/**
 * One plaza plate (element of "plaze") with its sub plates.
 */
public class PlateBean {
	private String id;
	/**
	 * Ids are text, so compare them with equals, not ==.
	 */
	private String parentid;
	private String name;
	private List<PlateChildBean> childs;

	public String getId() {
		return id;
	}

	public String getParentid() {
		return parentid;
	}

	public String getName() {
		return name;
	}

	public List<PlateChildBean> getChilds() {
		return childs;
	}
}
