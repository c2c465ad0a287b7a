/*
 * Pairs one page of MyThreadMsgBean rows with the current and total page numbers. Every member has
 * a setter, so the page can be built by hand as well as by gson.
 */
package com.torvivex.client.bean;

import java.util.List;

/**
 * One page of thread notices with its paging values.
 */
public class MyThreadsMsgBean {
	private List<MyThreadMsgBean> myThreadsMsgBean;
	/**
	 * Both page values are Strings, so compare them only after parsing: as text, "10" sorts before
	 * "9".
	 */
	private String nowPage;
	private String totalPage;

	public List<MyThreadMsgBean> getMyThreadsMsgBean() {
		return myThreadsMsgBean;
	}

	public void setMyThreadsMsgBean(List<MyThreadMsgBean> myThreadsMsgBean) {
		this.myThreadsMsgBean = myThreadsMsgBean;
	}

	public String getNowPage() {
		return nowPage;
	}

	public void setNowPage(String nowPage) {
		this.nowPage = nowPage;
	}

	public String getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}
}
