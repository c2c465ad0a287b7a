package com.torvivex.client.bean;

import java.util.List;

/**
 * Profile of a user (the "data" of the login and user info replies, cached as "user_info").
 */
public class UserBean {
	/**
	 * Counts and ids such as uid, friends, threads and credits are Strings. Parse them before any
	 * arithmetic or comparison, because as text "10" sorts before "9". A missing key stays null.
	 */
	private String uid;
	private String userName;
	private String avtUrl;
	private String friends;
	private String threads;
	private String grouptitle;
	private String regDate;
	private String olTime;
	private String lastVisit;
	private String lastPost;
	private String credits;
	private List<ExtcreditsBean> extcredits;

	/**
	 * Getter for uid, spelled getuId.
	 */
	public String getuId() {
		return uid;
	}

	public String getUserName() {
		return userName;
	}

	public String getAvtUrl() {
		return avtUrl;
	}

	public String getFriends() {
		return friends;
	}

	public String getThreads() {
		return threads;
	}

	public String getGrouptitle() {
		return grouptitle;
	}

	public String getRegDate() {
		return regDate;
	}

	public String getOlTime() {
		return olTime;
	}

	public String getLastVisit() {
		return lastVisit;
	}

	public String getLastPost() {
		return lastPost;
	}

	public String getCredits() {
		return credits;
	}

	/**
	 * The list comes from the "extcredits" key.
	 */
	public List<ExtcreditsBean> getExtcreditsBeans() {
		return extcredits;
	}
}
