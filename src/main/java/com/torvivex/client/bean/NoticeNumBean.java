/*
 * Holds two int counters, mypost and pm, each zero until set; no bounds are checked.
 */
package com.torvivex.client.bean;

public class NoticeNumBean {

	private int mypost;
	private int pm;
	public int getMypost() {
		return mypost;
	}
	public void setMypost(int mypost) {
		this.mypost = mypost;
	}
	public int getPm() {
		return pm;
	}
	public void setPm(int pm) {
		this.pm = pm;
	}
	
	
}
