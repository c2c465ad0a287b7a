package com.torvivex.client.bean;

import com.google.gson.Gson;

/**
 * Reply tail advert: the name shown under a reply and the link it points to.
 */
public class TailBean {
	private String adname;
	private String adurl;

	@Override
	public String toString() {
		// Gson leaves null fields out, so an unset adurl is absent from the JSON.
		return new Gson().toJson(this);
	}

	public String getAdname() {
		return adname;
	}

	public String getAdurl() {
		return adurl;
	}
}
