/*
 * Holds one page of PostsBean entries, the current page text and paging info, in the same shape as
 * FavDataBean.
 */
package com.torvivex.client.bean;

import java.util.List;

public class MyThreadDataBean {
	private List<PostsBean> data;
	private String nowPage;
	private PageInfo pageInfo;
	
	@Override
	public String toString() {
		// Leaves pageInfo out; nowPage is quoted, so page 2 prints as "nowPage":"2".
		return "{\"data\":"+data+",\"nowPage\":\""+nowPage+"\"}";
	}
	
	public List<PostsBean> getData() {
		return data;
	}
	public void setData(List<PostsBean> data) {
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
