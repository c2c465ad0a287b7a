package com.torvivex.client.bean;

import com.google.gson.Gson;

/**
 * One favourite entry of favoriteList (a favourite thread: id is its tid); toString keeps
 * FavDataBean's JSON text valid.
 */
public class FavsBean {
	private String favid;
	/**
	 * For a favourite thread this is the tid; favid is the favourite's own id.
	 */
	private String id;
	private String title;
	private String dateline;

	@Override
	public String toString() {
		// Gson writes all four fields, favid included, so the JSON parses back into FavsBean.
		return new Gson().toJson(this);
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDateline() {
		return dateline;
	}
}
