package com.torvivex.client.bean;

import java.util.List;

import com.google.gson.Gson;

/**
 * Cover (splash picture) reply; status "1" keeps the cached cover, "0" means download data[0].
 */
public class CoverDataBean {
	/**
	 * Compared as text, "1" or "0", not as a number.
	 */
	private String status;
	private List<CoverItemBean> data;

	@Override
	public String toString() {
		// Cached as JSON by CoverService and parsed back into CoverDataBean.
		return new Gson().toJson(this);
	}

	public String getStatus() {
		return status;
	}

	public List<CoverItemBean> getData() {
		return data;
	}

	/**
	 * One cover picture; imgLength is the expected file size in bytes, as text.
	 */
	public static class CoverItemBean {
		private String imgUrl;
		/**
		 * Text, so parse it before comparing it with a downloaded file's length; a missing key
		 * leaves null.
		 */
		private String imgLength;

		public String getImgUrl() {
			return imgUrl;
		}

		public String getImgLength() {
			return imgLength;
		}
	}
}
