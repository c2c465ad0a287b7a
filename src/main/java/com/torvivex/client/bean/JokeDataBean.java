/*
 * Holds the joke list reply that gson fills; toString turns that reply back into JSON text.
 */
package com.torvivex.client.bean;

import java.util.List;

import com.google.gson.Gson;

/**
 * Joke reply {data:[JokeDetailBean]}.
 */
public class JokeDataBean {
	private List<JokeDetailBean> data;

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}

	public List<JokeDetailBean> getData() {
		return data;
	}
}
