package com.torvivex.client.bean;

import com.google.gson.Gson;

/**
 * Tail reply {data:{adname, adurl}}; toString gives the JSON that TailService caches.
 */
public class TailDataBean {
	private TailBean data;

	@Override
	public String toString() {
		// This JSON is the cached form, so renaming a field changes what gets cached.
		return new Gson().toJson(this);
	}

	public TailBean getData() {
		return data;
	}
}
