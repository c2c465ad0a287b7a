package com.torvivex.client.bean;

/**
 * Update information; neekUpdate is "true" when a new version should be offered and content
 * is the text shown for it, url the package to download. A new UpdateBean stands for "no update".
 */
public class UpdateBean {
	/**
	 * This is a String, not a boolean: null (a new bean) means no update, and so does any other
	 * value that is not "true".
	 */
	private String neekUpdate;
	private String content;
	private String url;

	public String getNeekUpdate() {
		return neekUpdate;
	}

	public void setNeekUpdate(String neekUpdate) {
		this.neekUpdate = neekUpdate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
