package com.torvivex.client.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Forum details for posting a new thread; themetype lists the theme types to choose from.
 */
public class PostDetailDataInfo implements Serializable {

	private static final long serialVersionUID = -6147380295561728413L;

	/**
	 * Elements must stay Serializable, since this bean is Serializable; null if the reply has
	 * none.
	 */
	private List<PostThemeType> themetype;

	public List<PostThemeType> getThemetype() {
		return themetype;
	}
}
