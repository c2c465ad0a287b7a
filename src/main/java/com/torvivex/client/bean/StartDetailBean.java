package com.torvivex.client.bean;

/**
 * Today's fortune of one star sign. zongHe, aiQing, gongZuo and liCai are ratings as numeric
 * Strings; dayOfInfo is the day used in the share link.
 */
public class StartDetailBean {
	/**
	 * Every field is a String, so a rating must be parsed before it is compared or summed. A
	 * missing key stays null.
	 */
	private String zongHe;
	private String aiQing;
	private String gongZuo;
	private String liCai;
	private String jianKang;
	private String shangTan;
	private String shuZi;
	private String yanSe;
	private String suPei;
	private String lotConts;
	private String dayOfInfo;

	public String getZongHe() {
		return zongHe;
	}

	public String getAiQing() {
		return aiQing;
	}

	public String getGongZuo() {
		return gongZuo;
	}

	public String getLiCai() {
		return liCai;
	}

	public String getJianKang() {
		return jianKang;
	}

	public String getShangTan() {
		return shangTan;
	}

	public String getShuZi() {
		return shuZi;
	}

	public String getYanSe() {
		return yanSe;
	}

	public String getSuPei() {
		return suPei;
	}

	public String getLotConts() {
		return lotConts;
	}

	public String getDayOfInfo() {
		return dayOfInfo;
	}
}
