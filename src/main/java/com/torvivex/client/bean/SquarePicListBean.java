package com.torvivex.client.bean;

import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

/**
 * One page of the square picture list {data:[...], nowPage, totalPage}; each entry is kept as
 * the key/value map the server sends. nowPage and totalPage are numeric Strings.
 */
public class SquarePicListBean {
	private List<Map<String, String>> data;
	/**
	 * Numeric text: nowPage "2" of totalPage "10" means more pages, though as text "2" sorts after
	 * "10".
	 */
	private String nowPage;
	private String totalPage;

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}

	public List<Map<String, String>> getData() {
		return data;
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
