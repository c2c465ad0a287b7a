/*
 * A plain holder of the saved username, password and uid, filled and read only through its setters
 * and getters.
 */
package com.torvivex.client.bean;

/**
 * Saved login of the current user.
 */
public class LoginData {
	private String username;
	private String password;
	/**
	 * uid is kept as a String, like the ids elsewhere in these beans.
	 */
	private String uid;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
