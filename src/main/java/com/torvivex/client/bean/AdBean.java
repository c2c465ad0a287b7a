package com.torvivex.client.bean;

import com.google.gson.Gson;

/**
 * One advertisement; beginTime and endTime bound the days it may be shown.
 */
public class AdBean {
	/**
	 * Gson reads and writes these by field name, so renaming one changes its JSON key.
	 */
	private String imgUrl;
	private String adTitle;
	private String webUrl;
	/**
	 * Kept as the server sends them; this class does no date parsing or range check.
	 */
	private String beginTime;
	private String endTime;

	@Override
	public String toString() {
		// Cached as JSON, so it must parse back into AdBean.
		return new Gson().toJson(this);
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getAdTitle() {
		return adTitle;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public String getEndTime() {
		return endTime;
	}
}
