/*
 * Holds sixteen String values of one record, named for day counts, time, user, reward, level,
 * money, fen and today's sign-in. Every field is text, so counts and times stay unparsed and
 * callers must convert them themselves. No value is computed from another; each is set and read on
 * its own.
 */
package com.torvivex.client.bean;

public class MrcsBean {
	/**
	 * days, mdays, allday and day are separate text fields; none is derived from another here.
	 */
	private String days;
	private String mdays;
	private String time;
	private String qdxq;
	private String uid;
	private String todaysay;
	private String lastreward;
	private String username;
	private String level;
	private String id;
	private String allday;
	private String money;
	/**
	 * time and timestamp are stored independently; nothing here keeps them consistent.
	 */
	private String timestamp;
	private String day;
	private String fen;
	private String todaysignin;
	
	@Override
	public String toString() {
		// Emits all sixteen fields in declaration order as quoted JSON-like pairs; an unset field
		// becomes the quoted word null, for example "fen":"null".
		return "{\"days\":\""+days+"\",\"mdays\":\""+mdays+"\",\"time\":\""+time+"\"," +
				"\"qdxq\":\""+qdxq+"\",\"uid\":\""+uid+"\",\"todaysay\":\""+todaysay+"\"," +
				"\"lastreward\":\""+lastreward+"\",\"username\":\""+username+"\",\"level\":\""+level+"\"," +
				"\"id\":\""+id+"\",\"allday\":\""+allday+"\",\"money\":\""+money+"\"," +
				"\"timestamp\":\""+timestamp+"\",\"day\":\""+day+"\",\"fen\":\""+fen+"\"," +
				"\"todaysignin\":\""+todaysignin+"\"}";
	}
	
	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public String getMdays() {
		return mdays;
	}

	public void setMdays(String mdays) {
		this.mdays = mdays;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getQdxq() {
		return qdxq;
	}

	public void setQdxq(String qdxq) {
		this.qdxq = qdxq;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTodaysay() {
		return todaysay;
	}

	public void setTodaysay(String todaysay) {
		this.todaysay = todaysay;
	}

	public String getLastreward() {
		return lastreward;
	}

	public void setLastreward(String lastreward) {
		this.lastreward = lastreward;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAllday() {
		return allday;
	}

	public void setAllday(String allday) {
		this.allday = allday;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getFen() {
		return fen;
	}

	public void setFen(String fen) {
		this.fen = fen;
	}

	public String getTodaysignin() {
		return todaysignin;
	}

	public void setTodaysignin(String todaysignin) {
		this.todaysignin = todaysignin;
	}
	
	
}
