/*
 * Wraps a list of picture folder details; camel-case accessors sit over the lowercase field
 * picfilelist, which toString embeds.
 */
package com.torvivex.client.bean;

import java.util.List;

public class PicFileBean {
	private List<PicFileDetailBean> picfilelist;

	@Override
	public String toString() {
		return "{\"picfilelist\":"+picfilelist+"}";
	}
	
	public List<PicFileDetailBean> getPicFileList() {
		return picfilelist;
	}

	public void setPicFileList(List<PicFileDetailBean> picfilelist) {
		this.picfilelist = picfilelist;
	}
}
