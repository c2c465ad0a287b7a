package com.torvivex.client.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.torvivex.client.listener.ThemeResLoader;

/**
 * 主题资源管理：当前为文件主题时从主题目录按名字取资源（FileThemeResLoader），
 * 取不到或为应用内主题时按名字取应用内的 drawable。
 */
public class ThemeResManager {

	private static ThemeResManager _instance = null;

	private final Context mContext;

	private final ThemeLoader mThemeLoader;

	/** 文件主题的资源加载器，应用内主题时为 null */
	private ThemeResLoader mFileResLoader = null;

	private ThemeResManager(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mThemeLoader = ThemeLoader.getInstance(mContext);
		loadThemeRes();
	}

	public static synchronized ThemeResManager getInstance(Context context) {
		if (_instance == null) {
			_instance = new ThemeResManager(context);
		}
		return _instance;
	}

	public ThemeLoader getThemeLoader() {
		return mThemeLoader;
	}

	/**
	 * 主题切换后重新加载资源
	 */
	public synchronized void themeSwitch() {
		loadThemeRes();
	}

	private synchronized void loadThemeRes() {
		if (mFileResLoader != null) {
			mFileResLoader.destroy();
			mFileResLoader = null;
		}
		if (mThemeLoader.getThemeType() == ThemeLoader.THEME_TYPE_FILE && mThemeLoader.getThemeName() != null) {
			mFileResLoader = new FileThemeResLoader(mThemeLoader.getAbsSkinRootPath());
		}
	}

	/**
	 * 按名字取图片，如 "barbut_selector"；都取不到时返回 null
	 */
	public Drawable getDrawable(Context context, String resName) {
		ThemeResLoader loader;
		synchronized (this) {
			loader = mFileResLoader;
		}
		if (loader != null && loader.hasBitmap(context, resName)) {
			Drawable drawable = loader.getDrawable(context, resName);
			if (drawable != null) {
				return drawable;
			}
		}
		int id = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
		return id == 0 ? null : context.getResources().getDrawable(id);
	}
}
