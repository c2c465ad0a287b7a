package com.torvivex.client.bean;

import java.util.List;

/**
 * Sign-in plugin state handed to the sign-in screen: message, today's sign-in flag, and per
 * plugin the moods and quick texts (not signed yet), records and rankings, or the ljdaka info.
 */
public class SignPostParamBean {
	private String message;
	/**
	 * A String flag, not a boolean, so compare its text.
	 */
	private String todaySignin;
	/**
	 * emots and fastReply are filled only before today's sign-in; expect null after it.
	 */
	private List<EmotBean> emots;
	private List<String> fastReply;
	private List<MrcsBean> mrcs;
	private List<Emottop> emottops;
	/**
	 * Set only for the ljdaka plugin; null for the other plugin.
	 */
	private InfoBean info;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTodaySignin() {
		return todaySignin;
	}

	public void setTodaySignin(String todaySignin) {
		this.todaySignin = todaySignin;
	}

	public List<EmotBean> getEmots() {
		return emots;
	}

	public void setEmots(List<EmotBean> emots) {
		this.emots = emots;
	}

	public List<String> getFastReply() {
		return fastReply;
	}

	public void setFastReply(List<String> fastReply) {
		this.fastReply = fastReply;
	}

	public List<MrcsBean> getMrcs() {
		return mrcs;
	}

	public void setMrcs(List<MrcsBean> mrcs) {
		this.mrcs = mrcs;
	}

	public List<Emottop> getEmottops() {
		return emottops;
	}

	public void setEmottops(List<Emottop> emottops) {
		this.emottops = emottops;
	}

	public InfoBean getInfo() {
		return info;
	}

	public void setInfo(InfoBean info) {
		this.info = info;
	}
}
