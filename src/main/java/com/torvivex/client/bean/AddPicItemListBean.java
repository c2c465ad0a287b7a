/*
 * Wraps a String-keyed map of picture entries so the whole set serializes as one object; the map
 * is null until set.
 */
package com.torvivex.client.bean;

import java.io.Serializable;
import java.util.HashMap;

public class AddPicItemListBean implements Serializable {

	private static final long serialVersionUID = -1785183140379764565L;
	
	private HashMap<String,AddPicItemBean> picsHashMap;
	
	public HashMap<String, AddPicItemBean> getPicsHashMap() {
		return picsHashMap;
	}
	public void setPicsHashMap(HashMap<String, AddPicItemBean> picsHashMap) {
		this.picsHashMap = picsHashMap;
	}
	
}
