package com.torvivex.client.bean;

import com.google.gson.Gson;

/**
 * One thread type of a forum page (element of PostsDataBean.threadtypes). Nothing reads its
 * members yet; toString keeps the parent's JSON text valid.
 */
public class ThreadType {

	@Override
	public String toString() {
		// With no fields this gives "{}", which stays valid inside the parent's JSON.
		return new Gson().toJson(this);
	}
}
