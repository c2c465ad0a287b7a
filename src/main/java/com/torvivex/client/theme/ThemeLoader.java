/*
 * Keeps the current skin type and name and the style name, loaded from ThemeProvider, and builds
 * absolute resource paths under files/theme/skin or files/theme/style. A skin switch saves the new
 * values, has ThemeResManager reload resources, and then calls each registered listener in order.
 * One instance is kept in a static field, and the context from the first getInstance call is used
 * for every later path lookup.
 */
package com.torvivex.client.theme;

import android.content.Context;

import com.torvivex.client.listener.ThemeSwitchListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThemeLoader {

	static ThemeLoader _instance = null;

	ThemeProvider mThemeProvider = null;

	public static final int THEME_TYPE_APK = 0;// 主题资源在应用包内

	public static final int THEME_TYPE_FILE = 1;// 主题文件在文件系统中

	String THEME_ROOT_PATH = "/torvivex/theme";

	// 当前主题所属类型
	int mSkinType;
	// 当前主题所对应的文件目录名字
	String mSkinName;
	
	String mStyleName = null;

	// 上下文实例对象
	Context mContext = null;

	// 主题切换监听
	List<ThemeSwitchListener> mListenerList = null;

	private ThemeLoader(Context context) {
		mThemeProvider = new ThemeProvider(context);
		mSkinType = mThemeProvider.getCurThemeType();
		mSkinName = mThemeProvider.getCurFileThemeName();
		mStyleName = mThemeProvider.getCurStyleName();
		mListenerList = new ArrayList<ThemeSwitchListener>();
		mContext = context;
	}

	/**
	 * Only the first call's context is used; later calls return the existing instance.
	 */
	public static ThemeLoader getInstance(Context context) {
		if (_instance == null) {
			_instance = new ThemeLoader(context);
		}
		return _instance;
	}

	public int getThemeType() {
		return mSkinType;
	}
	
	public String getThemeName() {
		return mSkinName;
	}
	
	public String getCurStyleName() {
		return mThemeProvider.getCurStyleName() ;
	}

	public void addThemeSwitchListener(ThemeSwitchListener listener) {
		if (!mListenerList.contains(listener)) {
			mListenerList.add(listener);
		}
	}

	public void removeThemeSwitchListener(ThemeSwitchListener listener) {
		if (mListenerList.contains(listener)) {
			mListenerList.remove(listener);
		}
	}

	private void notifyListener() {
		int count = mListenerList.size();
		for (int i = 0; i < count; i++) {
			mListenerList.get(i).switchTheme();
		}
	}

	/**
	 * The order is save, reload, then notify, so listeners run after resources have been reloaded.
	 */
	public void switchTheme(Context context, int type, String themeName) {
		mSkinType = type;
		mSkinName = themeName;
		// 保存主题
		mThemeProvider.switchSkin(type, themeName);
		// 加载当前主题的资源
		ThemeResManager.getInstance(mContext).themeSwitch();
		// 通知监听事件
		notifyListener();
	}
	
	/**
	 * A style switch reruns switchTheme with the unchanged skin, so resources reload and listeners
	 * are notified.
	 */
	public void switchStyle( String themeName) {
		mThemeProvider.switchTheme( themeName) ;
		mStyleName = themeName;
		
		switchTheme(mContext,mSkinType,mSkinName);
	}

	/**
	 * The list is null afterwards, so adding, removing or notifying listeners must not happen
	 * after destroy.
	 */
	public void destroy() {
		mListenerList.clear();
		mListenerList = null;
	}

	public String getAbsResPathByName(String resName) {
		String resAbsPath = null;
		// getAbsSkinRootPath never returns null, so only a null resName gives null here.
		if (resName != null && getAbsSkinRootPath() != null) {
			resAbsPath = getAbsSkinRootPath() + File.separator + resName;
		}

		return resAbsPath;
	}
	
	public String getAbsStyleResByName(String resName) {
		String resAbsPath = null;
		if (resName != null && getAbsThemeRootPath() != null) {
			resAbsPath = getAbsThemeRootPath() + File.separator + resName;
		}

		return resAbsPath;
	}

	public String getAbsThemeRootPath() {
		String absRootPath = mContext.getFilesDir().getAbsolutePath();

		absRootPath += "/theme/style"; // for file theme path.	
		// A null mStyleName makes the path end in "/null".
		absRootPath += File.separator + mStyleName ;
		
		return absRootPath;
	}
	
	public String getAbsSkinRootPath() {

		String absRootPath = "";

		// A file skin named "red" gives <files dir>/theme/skin/red; any other type gives the
		// package name, not a directory path.
		if (mSkinType == THEME_TYPE_FILE) {
			absRootPath = mContext.getFilesDir().getAbsolutePath();

			absRootPath += "/theme/skin"; // for file theme path.	
			absRootPath += File.separator + mSkinName;
		} else {
			absRootPath = mContext.getPackageName();
		}
		return absRootPath;
	}
}
