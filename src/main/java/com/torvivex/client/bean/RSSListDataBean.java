/*
 * A read-only wrapper whose data list gson fills from the reply.
 */
package com.torvivex.client.bean;

import java.util.List;

/**
 * RSS list reply {data:[RSSListBean]}.
 */
public class RSSListDataBean {
	private List<RSSListBean> data;

	public List<RSSListBean> getData() {
		return data;
	}
}
