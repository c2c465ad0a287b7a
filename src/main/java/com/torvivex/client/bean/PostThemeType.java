package com.torvivex.client.bean;

import java.io.Serializable;

/**
 * One thread theme type offered when posting: its id and name.
 */
public class PostThemeType implements Serializable {

	private static final long serialVersionUID = 7528113604916287340L;

	/**
	 * Both kept as text; a missing key leaves null after gson parsing.
	 */
	private String typeId;
	private String typeName;

	public String getTypeId() {
		return typeId;
	}

	public String getTypeName() {
		return typeName;
	}
}
