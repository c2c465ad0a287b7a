package com.torvivex.client.bean;

/**
 * Paging details of a list reply; all values are kept as the Strings the server sends.
 */
public class PageInfo {
	private String nowPage;
	private String totalPage;
	private String nextPage;

	@Override
	public String toString() {
		// Values are not quoted-escaped; null fields print as "null", e.g.
		// {"nowPage":"1","totalPage":"null","nextPage":"null"}.
		return "{\"nowPage\":\""+nowPage+"\",\"totalPage\":\""+totalPage+"\",\"nextPage\":\""+nextPage+"\"}";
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

	public String getNextPage() {
		return nextPage;
	}

	public void setNextPage(String nextPage) {
		this.nextPage = nextPage;
	}
}
