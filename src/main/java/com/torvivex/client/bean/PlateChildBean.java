/*
 * A read-only holder for one sub plate. gson fills its String fields, and only the getters read
 * them back.
 */
package com.torvivex.client.bean;

/**
 * One sub plate of a plaza plate.
 */
public class PlateChildBean {
	private String id;
	private String parentid;
	private String name;
	private String image;
	private String desc;

	public String getId() {
		return id;
	}

	public String getParentid() {
		return parentid;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getDesc() {
		return desc;
	}
}
