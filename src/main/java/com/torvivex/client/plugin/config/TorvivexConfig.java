package com.torvivex.client.plugin.config;

import java.util.ResourceBundle;

/**
 * 本地配置文件读取
 */
public class TorvivexConfig {

	/**
	 * Loads the "torvivex_config" bundle on every call; a missing bundle throws
	 * MissingResourceException, as does any absent key in the getters below.
	 */
	public static ResourceBundle getBundle() {
		return ResourceBundle.getBundle("torvivex_config");
	}

	/**
	 * 修复版本号
	 */
	public static String getFixVersion() {
		return getBundle().getString("fixVersion").trim();
	}

	/**
	 * 插件请求 bbs 的 url
	 */
	public static String getReqPath(String req) {
		ResourceBundle rb = getBundle();
		String url = rb.getString("url");
		String reqUrl = rb.getString(req);
		// Concatenates the base "url" value with the value under key req, then trims only the ends
		// of the joined string.
		return (url + reqUrl).trim();
	}

	/**
	 * bbs 的 url
	 */
	public static String getWebUrl() {
		return getBundle().getString("url").trim();
	}

	/**
	 * bbs 的 uid
	 */
	public static String getUid() {
		return getBundle().getString("uid").trim();
	}

	/**
	 * 获取SDK中预定义的KEY
	 */
	public static String getSDKKey(String key) {
		ResourceBundle rb = getBundle();
		return rb.getString(key).trim();
	}

	/**
	 * beatle 的 aid
	 */
	public static String getAid() {
		return getBundle().getString("aid").trim();
	}

	public static String getTorvivexHost() {
		ResourceBundle rb = getBundle();
		String productBasePath = rb.getString("productBasePath");
		// Always ends in '/', so callers append relative paths directly; trim runs after the slash
		// is added.
		String retUrl = productBasePath + '/';
		return retUrl.trim();
	}

	public static String getTorvivexPath(String pathParam) {
		ResourceBundle rb = getBundle();
		String torvivexPath = rb.getString("productBasePath");
		String path = rb.getString(pathParam);
		// No separator is inserted, so the value under pathParam must supply any leading slash
		// itself.
		String retUrl = torvivexPath + path;
		return retUrl.trim();
	}

	public static String getDefaultStyle() {
		return getBundle().getString("defaultStyle").trim();
	}

	public static String getDefaultSkin() {
		return getBundle().getString("defaultSkin").trim();
	}
}
