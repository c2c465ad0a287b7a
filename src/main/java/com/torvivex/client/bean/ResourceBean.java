/*
 * Holds two lists, AppInfo entries and ResourceDataBean entries; appInfos is typed as ArrayList,
 * so only that class can be set, and neither list has a default.
 */
package com.torvivex.client.bean;

import java.util.ArrayList;
import java.util.List;

public class ResourceBean {

	private ArrayList<AppInfo> appInfos;
	private List<ResourceDataBean> resource;

	public List<ResourceDataBean> getResource() {
		return resource;
	}

	public void setResource(List<ResourceDataBean> resource) {
		this.resource = resource;
	}

	public void setAppInfos(ArrayList<AppInfo> appInfos) {
		this.appInfos = appInfos;
	}

	public ArrayList<AppInfo> getAppInfos() {
		return appInfos;
	}

}
