package com.torvivex.client.bean;

/**
 * Default home setting from the server: home is the server's home code, name its title.
 */
public class HomeConfigBean {
	/**
	 * An int, so a missing "home" key reads as 0.
	 */
	private int home;
	private String name;

	public int getHome() {
		return home;
	}

	public String getName() {
		return name;
	}
}
