package com.torvivex.client.bean;

import java.util.List;

import com.google.gson.Gson;

/**
 * Community (plaza) frame titles from the startup reply {data:[...]}. The entries are kept as
 * gson reads them (String or Map), since their shape is fixed by the server only.
 */
public class CommunityConfigBean {
	/**
	 * Gson gives each entry as String, Double, List or Map, so check the type before casting.
	 */
	private List<Object> data;

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}

	public List<Object> getData() {
		return data;
	}
}
