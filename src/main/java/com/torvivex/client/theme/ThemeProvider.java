/*
 * Stores the theme choice in a private SharedPreferences file: the theme type, the file theme name
 * and the style name. The constructor sets defaults of APK type, no file theme and style "yellow",
 * then reads the stored values, using the same defaults for missing keys. switchSkin writes all
 * three values, while switchTheme writes only the style.
 */
package com.torvivex.client.theme;

import android.content.Context;
import android.content.SharedPreferences;

public class ThemeProvider {
	SharedPreferences mProvider = null;

	int mThemeType = ThemeLoader.THEME_TYPE_APK;//主题类型

	String mThemeFileName = null;//当前主题名
	
	String mStyleFileName = null;

	String TAG = "version_tag";

	final String THEME_FILE_NAME = "theme_info_file.xml";

	final String THEME_TYPE_NAME = "theme_type";

	final String THEME_FILENAME_NAME = "theme_fileName";
	
	final String STYLE_NAME = "style_file";
	
	

	public ThemeProvider(Context context) {
		// MODE_WORLD_READABLE throws a SecurityException from API 24 on; nothing outside the app reads it
		mProvider = context.getSharedPreferences(THEME_FILE_NAME,
				Context.MODE_PRIVATE);
		//默认使用应用内置主题
		mThemeType = ThemeLoader.THEME_TYPE_APK;
		mThemeFileName = null;

		mStyleFileName = "yellow";

		getThemeInfo();
	}

	public int getCurThemeType() {
		return mThemeType;
	}

	public String getCurFileThemeName() {

		return mThemeFileName;
	}
	
	public void switchSkin(int type, String themeFileName) {
		mThemeType = type;
		mThemeFileName = themeFileName;
		saveThemeInfo();
	}
	
	public void switchTheme(String themeFileName) {
		mStyleFileName = themeFileName;
		
		// commit writes synchronously on the calling thread, and its boolean result is ignored.
		mProvider.edit()
		.putString(STYLE_NAME, mStyleFileName)
		.commit();
	}
	
	public String getCurStyleName() {

		return mStyleFileName;
	}

	/**
	 * True only after a skin has been saved at least once, since the constructor writes nothing.
	 */
	public boolean hasUsedSkin() {
		return mProvider.contains(THEME_FILENAME_NAME);
	}
	
	public boolean hasUsedStyle() {
		return mProvider.contains(STYLE_NAME);
	}

	public void destroy() {
		saveThemeInfo();
		// mProvider is null afterwards, so any later switch or save call fails.
		mProvider = null;
	}

	private void saveThemeInfo() {
		
		mProvider.edit()
		.putInt(THEME_TYPE_NAME, mThemeType)
		.putString(THEME_FILENAME_NAME, mThemeFileName)
		.putString(STYLE_NAME, mStyleFileName)
		.commit();
	}

	private void getThemeInfo() {

		//第二个参数，如果 SharedPreferences 内没有存这个数据，就返回什么
		mThemeType = mProvider
				.getInt(THEME_TYPE_NAME, ThemeLoader.THEME_TYPE_APK);

		mThemeFileName = mProvider
				.getString(THEME_FILENAME_NAME, null);

		mStyleFileName = mProvider.getString(STYLE_NAME, "yellow");
	}

}
