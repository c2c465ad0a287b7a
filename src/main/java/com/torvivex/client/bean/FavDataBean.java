/*
 * Holds one page of FavsBean entries with the current page text and paging info.
 */
package com.torvivex.client.bean;

import java.util.List;

public class FavDataBean {
	private List<FavsBean> data;
	private String nowPage;
	private PageInfo pageInfo;
	
	@Override
	public String toString() {
		// Renders data and nowPage as JSON-like text but leaves pageInfo out; an unset list prints
		// as null.
		return "{\"data\":"+data+",\"nowPage\":\""+nowPage+"\"}";
	}
	
	public List<FavsBean> getData() {
		return data;
	}
	public void setData(List<FavsBean> data) {
		this.data = data;
	}
	public String getNowPage() {
		return nowPage;
	}
	public void setNowPage(String nowPage) {
		this.nowPage = nowPage;
	}
	
	public PageInfo getPageInfo() {
		return pageInfo;
	}
	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}
	
	
}
