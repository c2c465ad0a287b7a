package com.torvivex.client.bean;

/**
 * One cache row of tbl_forum / tbl_torvivex. DBBaseService maps it by reflection, so every
 * declared field must be a String named like its column; add no other fields.
 */
public class CacheBean {
	/**
	 * Each field name is a column name; renaming one means the reflective mapping no longer finds
	 * that column.
	 */
	private String cid;
	private String jsonData;
	/**
	 * Kept as the column text; parse it before any age comparison.
	 */
	private String cacheTime;
	private String type;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getJsonData() {
		return jsonData;
	}

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}

	public String getCacheTime() {
		return cacheTime;
	}

	public void setCacheTime(String cacheTime) {
		this.cacheTime = cacheTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
