package com.torvivex.client.bean;

/**
 * One joke of the joke list. Nothing reads its members yet (the joke view is not in the repo).
 */
public class JokeDetailBean {

}
