/*
 * Holds four text results of a post request: a failure message, a success value, a login sign and
 * a message.
 */
package com.torvivex.client.bean;

public class PostMsgBean {
	
	private String failMsg;
	/**
	 * success is a String rather than a boolean, so callers compare its text; nothing here
	 * interprets it.
	 */
	private String success;
	private String loginsign;
	private String message;
	
	@Override
	public String toString() {
		return "{\"failMsg\":\""+failMsg+"\",\"success\":\""+success+"\",\"loginsign\":\""+loginsign+"\",\"message\":\""+message+"\"}";
	}
	
	public String getFailMsg() {
		return failMsg;
	}
	public void setFailMsg(String failMsg) {
		this.failMsg = failMsg;
	}
	public String getSuccess() {
		return success;
	}
	public void setSuccess(String success) {
		this.success = success;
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
	
}
