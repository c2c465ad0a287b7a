package com.torvivex.client.bean;

import java.util.List;

/**
 * "mjtj" section of the plaza feed (daily picture recommendation): preview items of the jiong
 * and meng lists, and one child per list with its mark ("jiong"/"meng") and id.
 */
public class MJTJBean {
	private List<PrevItemBean> jiong;
	private List<PrevItemBean> meng;
	/**
	 * One ItemBean per list, mark "jiong" or "meng"; setChilds lets callers replace the list after
	 * parsing.
	 */
	private List<ItemBean> childs;

	public List<PrevItemBean> getJiong() {
		return jiong;
	}

	public List<PrevItemBean> getMeng() {
		return meng;
	}

	public List<ItemBean> getChilds() {
		return childs;
	}

	public void setChilds(List<ItemBean> childs) {
		this.childs = childs;
	}

	/**
	 * One preview picture; only its title is shown.
	 */
	public static class PrevItemBean {
		private String title;

		public String getTitle() {
			return title;
		}
	}

	/**
	 * One picture list: mark names it, id is passed on as mark + "_id".
	 */
	public static class ItemBean {
		private String mark;
		/**
		 * Passed on under mark + "_id", e.g. mark "meng" gives the key "meng_id".
		 */
		private String id;

		public String getMark() {
			return mark;
		}

		public String getId() {
			return id;
		}
	}
}
