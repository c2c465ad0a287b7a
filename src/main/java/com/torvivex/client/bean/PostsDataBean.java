/*
 * Holds a forum listing: untyped forum entries as String-to-Object maps, subforum names as
 * strings, thread types and paging info.
 */
package com.torvivex.client.bean;

import java.util.List;
import java.util.Map;

public class PostsDataBean {
	/**
	 * Each entry is a raw map, so readers must cast its values; no shape is enforced here.
	 */
	private List<Map<String,Object>> forumlist;
	private List<String> subforumlist;
	private List<ThreadType> threadtypes;
	private PageInfo pageinfo;
	
	@Override
	public String toString() {
		// Unlike the page holders above, this includes pageinfo, through its own toString, or null
		// when it is unset.
		return "{\"forumlist\":"+forumlist+",\"subforumlist\":"+subforumlist+"," +
				"\"threadtypes\":"+threadtypes+",\"pageinfo\":"+pageinfo+"}";
	}

	public List<Map<String, Object>> getForumlist() {
		return forumlist;
	}

	public void setForumlist(List<Map<String, Object>> forumlist) {
		this.forumlist = forumlist;
	}

	public List<String> getSubforumlist() {
		return subforumlist;
	}

	public void setSubforumlist(List<String> subforumlist) {
		this.subforumlist = subforumlist;
	}

	public List<ThreadType> getThreadtypes() {
		return threadtypes;
	}

	public void setThreadtypes(List<ThreadType> threadtypes) {
		this.threadtypes = threadtypes;
	}

	public PageInfo getPageinfo() {
		return pageinfo;
	}

	public void setPageinfo(PageInfo pageinfo) {
		this.pageinfo = pageinfo;
	}
	
}
