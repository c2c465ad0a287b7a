package com.torvivex.client.bean;

import com.google.gson.Gson;

/**
 * One thread row of a thread list; type is set locally to the list it was loaded for.
 */
public class PostsBean {
	private String tid;
	private String type;

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}

	public String getTid() {
		return tid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
