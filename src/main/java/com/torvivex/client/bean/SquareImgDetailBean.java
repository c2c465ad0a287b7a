package com.torvivex.client.bean;

import java.util.HashMap;

/**
 * One row of the square picture detail list. itemType: 0 title, 1 content, 2 picture, 3 source
 * with digg/bury (map holds "setDigBury", the user's earlier vote), 4 comment (title = user name,
 * imgUrl = avatar).
 */
public class SquareImgDetailBean {
	/**
	 * Defaults to 0, so a row whose type was never set is treated as a title row.
	 */
	private int itemType;
	private String title;
	private String content;
	private String imgUrl;
	/**
	 * bury and digg are counts as text; parse them before adding a vote.
	 */
	private String bury;
	private String digg;
	private String time;
	/**
	 * Holds "setDigBury" for type 3 rows; values are Object, so cast when reading.
	 */
	private HashMap<String, Object> map;

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getBury() {
		return bury;
	}

	public void setBury(String bury) {
		this.bury = bury;
	}

	public String getDigg() {
		return digg;
	}

	public void setDigg(String digg) {
		this.digg = digg;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}

	public void setMap(HashMap<String, Object> map) {
		this.map = map;
	}
}
