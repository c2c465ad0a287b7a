package com.torvivex.client.bean;

import com.google.gson.Gson;

/**
 * One favourite entry of favoriteList. Nothing reads its members yet; toString keeps
 * FavDataBean's JSON text valid.
 */
public class FavsBean {

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
