/*
 * Top-level holder for the home forum list; toString embeds the list, or prints null when it is
 * unset.
 */
package com.torvivex.client.bean;

import java.util.List;

public class HomeDataBean {

	private List<HomeListBean> forumlist;

	@Override
	public String toString() {
		return "{\"forumlist\":"+forumlist+"}";
	}
	
	public List<HomeListBean> getForumlist() {
		return forumlist;
	}

	public void setForumlist(List<HomeListBean> forumlist) {
		this.forumlist = forumlist;
	}
}
