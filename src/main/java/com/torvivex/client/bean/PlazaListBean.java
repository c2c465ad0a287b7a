/*
 * Wraps the list of plaza entries under the data key; setData replaces the whole list.
 */
package com.torvivex.client.bean;

import java.util.List;

/**
 * Plaza list reply {data:[PlazaItemBean]}.
 */
public class PlazaListBean {
	private List<PlazaItemBean> data;

	public List<PlazaItemBean> getData() {
		return data;
	}

	public void setData(List<PlazaItemBean> data) {
		this.data = data;
	}
}
