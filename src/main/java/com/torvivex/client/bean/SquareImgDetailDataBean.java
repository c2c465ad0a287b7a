package com.torvivex.client.bean;

/**
 * Square picture detail reply {data:{...}}.
 */
public class SquareImgDetailDataBean {
	/**
	 * Null when the reply has no "data" object; check it before reading the detail.
	 */
	private SquareImgDetailListBean data;

	public SquareImgDetailListBean getData() {
		return data;
	}
}
