package com.torvivex.client.bean;

import java.util.List;

import com.google.gson.Gson;

/**
 * Star fortune reply {data:[StartDetailBean]}, one entry per star sign in calendar order.
 */
public class StartDataBean {
	private List<StartDetailBean> data;

	@Override
	public String toString() {
		// Gson leaves null fields out, so a null data list is simply absent from the JSON.
		return new Gson().toJson(this);
	}

	public List<StartDetailBean> getData() {
		return data;
	}
}
