package com.torvivex.client.bean;

import java.util.List;

import com.google.gson.Gson;

/**
 * Ad reply {data:[AdBean]}; toString gives the JSON that AdService caches.
 */
public class AdListBean {
	private List<AdBean> data;

	@Override
	public String toString() {
		// Gson also writes each AdBean by its fields, and leaves a null list out of the output.
		return new Gson().toJson(this);
	}

	public List<AdBean> getData() {
		return data;
	}

	public void setData(List<AdBean> data) {
		this.data = data;
	}
}
