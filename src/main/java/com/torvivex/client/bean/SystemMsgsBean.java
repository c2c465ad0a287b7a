package com.torvivex.client.bean;

import java.util.List;

/**
 * One page of system messages with its paging values.
 */
public class SystemMsgsBean {
	private List<SystemMsgBean> systemMsgsBean;
	private String nowPage;
	private String totalPage;

	public List<SystemMsgBean> getSystemMsgsBean() {
		return systemMsgsBean;
	}

	/**
	 * MyMessageService fills the list through this name (copied from MyThreadsMsgBean); it writes
	 * the same field that getSystemMsgsBean reads.
	 */
	public void setMyThreadsMsgsBean(List<SystemMsgBean> systemMsgsBean) {
		this.systemMsgsBean = systemMsgsBean;
	}

	public String getNowPage() {
		return nowPage;
	}

	/**
	 * The paging values are Strings: parse them before comparing nowPage with totalPage, because
	 * as text "10" sorts before "9".
	 */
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
