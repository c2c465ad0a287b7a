package com.torvivex.client.bean;

import java.util.List;
import java.util.Map;

/**
 * Home forum tree prepared for an expandable list: groups[i] holds "g" (title) and "urls",
 * childs[i] the forums of that group with "title", "urls", "todayposts", "imgurl" and "fid".
 */
public class CatAndForumList {
	private List<Map<String, String>> groups;
	/**
	 * childs must match groups in size and order: childs.get(i) holds the forums under
	 * groups.get(i).
	 */
	private List<List<Map<String, String>>> childs;

	/**
	 * Stores the lists as given, with no copy and no check of their lengths.
	 */
	public CatAndForumList(List<Map<String, String>> groups, List<List<Map<String, String>>> childs) {
		this.groups = groups;
		this.childs = childs;
	}

	public List<Map<String, String>> getGroups() {
		return groups;
	}

	public void setGroups(List<Map<String, String>> groups) {
		this.groups = groups;
	}

	public List<List<Map<String, String>>> getChilds() {
		return childs;
	}

	public void setChilds(List<List<Map<String, String>>> childs) {
		this.childs = childs;
	}
}
