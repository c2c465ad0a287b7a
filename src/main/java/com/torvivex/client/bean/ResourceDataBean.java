package com.torvivex.client.bean;

/**
 * One row of the resource list: either a category header (isCategory) or an item of the
 * category. category and groupId are set locally from the enclosing "resource" entry.
 */
public class ResourceDataBean {
	private String category;
	private int groupId;
	/**
	 * Header rows have isCategory true; item rows of that category carry the same groupId and
	 * category.
	 */
	private boolean isCategory;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public boolean getIsCategory() {
		return isCategory;
	}

	public void setIsCategory(boolean isCategory) {
		this.isCategory = isCategory;
	}
}
