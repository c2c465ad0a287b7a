/*
 * Holds a message list response: login and status texts, totals, and the list of MyMessageBean
 * entries.
 */
package com.torvivex.client.bean;

import java.util.List;

public class MyMsgDataDetailBean {
	private String loginsign;
	private String message;
	private String rightmsg;
	/**
	 * Totals are strings, so counting or comparing them needs parsing by the caller.
	 */
	private String totals;
	private String right;
	private List<MyMessageBean> msglist;
	private String myposttotals;
	
	@Override
	public String toString() {
		// Embeds msglist through its own toString, which leaves each entry's read flag out; totals
		// and myposttotals stay quoted text.
		return "{\"loginsign\":\""+loginsign+"\",\"message\":\""+message+"\"," +
				"\"rightmsg\":\""+rightmsg+"\",\"totals\":\""+totals+"\"," +
				"\"right\":\""+right+"\",\"msglist\":"+msglist+"," +
				"\"myposttotals\":\""+myposttotals+"\"}";
	}
	
	public String getLoginsign() {
		return loginsign;
	}
	public void setLoginsign(String loginsign) {
		this.loginsign = loginsign;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getRightmsg() {
		return rightmsg;
	}
	public void setRightmsg(String rightmsg) {
		this.rightmsg = rightmsg;
	}
	public String getTotals() {
		return totals;
	}
	public void setTotals(String totals) {
		this.totals = totals;
	}
	public String getRight() {
		return right;
	}
	public void setRight(String right) {
		this.right = right;
	}

	/**
	 * The only accessors for msglist are named for the element type, not the field.
	 */
	public List<MyMessageBean> getMyMessageBean() {
		return msglist;
	}

	public void setMyMessageBean(List<MyMessageBean> msglist) {
		this.msglist = msglist;
	}

	public String getMyposttotals() {
		return myposttotals;
	}

	public void setMyposttotals(String myposttotals) {
		this.myposttotals = myposttotals;
	}
	
}
