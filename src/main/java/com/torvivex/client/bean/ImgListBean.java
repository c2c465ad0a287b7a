package com.torvivex.client.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The pictures of a post, passed to the image browser as the "imgList" extra.
 */
public class ImgListBean implements Serializable {

	private static final long serialVersionUID = -2893046517384902615L;

	/**
	 * List elements must stay Serializable, since the whole bean travels as an Intent extra.
	 */
	private List<PostDetailTypeBean> imgList;

	public List<PostDetailTypeBean> getImgList() {
		return imgList;
	}
}
