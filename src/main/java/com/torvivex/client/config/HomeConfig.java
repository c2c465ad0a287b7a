/*
 * Keeps home-screen settings in the preference file named home_config through SharedPreManager.
 * These are the default main-screen page index and its name, the community column config stored as
 * text, and a flag for showing all community columns. Saving a community config always resets that
 * flag to false. openAllCommFrame sets it to true.
 */
package com.torvivex.client.config;

import android.content.Context;

import com.torvivex.client.bean.CommunityConfigBean;
import com.torvivex.client.manager.SharedPreManager;

/**
 * 首页配置：默认打开的主界面页（0~4）及其名称，社区（广场）栏目配置。
 * 由 StrartUpService / GetHomeConfigService 保存，Main_Fling_View 读取。
 */
public class HomeConfig {

	private static final String SP_NAME = "home_config";
	private static final String KEY_HOME_NAME = "home_name";
	private static final String KEY_HOME_INDEX = "home_index";
	private static final String KEY_COMMUNITY = "community";
	private static final String KEY_ALL_COMM_FRAME = "all_comm_frame";

	/**
	 * 保存首页
	 * @param name 首页名称
	 * @param homeIndex 主界面页序号
	 */
	public static void saveHomeConfig(Context context, String name, int homeIndex) {
		// A null name is stored as an empty string, so readers never get null for a saved name.
		SharedPreManager.setData(context, SP_NAME, KEY_HOME_NAME, name == null ? "" : name);
		SharedPreManager.setData(context, SP_NAME, KEY_HOME_INDEX, homeIndex);
	}

	/**
	 * 默认打开的主界面页，未保存时为 0
	 */
	public static int getHomeIndex(Context context) {
		Object index = SharedPreManager.getData(context, SP_NAME, KEY_HOME_INDEX, Integer.class);
		// Falls back to page 0 when nothing was saved. The cast expects the stored value to be an
		// Integer.
		return index == null ? 0 : (Integer) index;
	}

	/**
	 * 保存服务端下发的社区栏目，只显示这些栏目
	 */
	public static void saveCommunityConfig(Context context, CommunityConfigBean communityConfigBean) {
		// The bean is stored as its toString text, so reading it back depends on that text format.
		SharedPreManager.setData(context, SP_NAME, KEY_COMMUNITY, communityConfigBean.toString());
		SharedPreManager.setData(context, SP_NAME, KEY_ALL_COMM_FRAME, false);
	}

	/**
	 * 显示全部社区栏目
	 */
	public static void openAllCommFrame(Context context) {
		SharedPreManager.setData(context, SP_NAME, KEY_ALL_COMM_FRAME, true);
	}
}
