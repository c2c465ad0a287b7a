/*
 * Looks resources up by name for the current theme. The single instance is built on the
 * application context and keeps up to two file loaders. getDrawable and getColor ask the file
 * theme first, then the style directory, then the app's own resources. The loaders are rebuilt
 * only in the constructor and in themeSwitch, so after the ThemeLoader changes theme, themeSwitch
 * must be called or lookups keep using the old files.
 */
package com.torvivex.client.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.File;

import com.torvivex.client.listener.ThemeResLoader;

/**
 * 主题资源管理：当前为文件主题时从主题目录按名字取资源（FileThemeResLoader），
 * 其次从已解压的显示样式目录（files/theme/style/<样式名>）取，
 * 都取不到或为应用内主题时按名字取应用内的资源。
 */
public class ThemeResManager {

	private static ThemeResManager _instance = null;

	private final Context mContext;

	private final ThemeLoader mThemeLoader;

	/** 文件主题的资源加载器，应用内主题时为 null */
	private ThemeResLoader mFileResLoader = null;

	/** 显示样式的资源加载器，样式目录不存在（应用内样式）时为 null */
	private ThemeResLoader mStyleResLoader = null;

	private ThemeResManager(Context context) {
		// Using the application context keeps the singleton from holding on to an activity.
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
		// Old loaders are destroyed before new ones are made, and a loader whose theme or
		// directory is missing stays null.
		if (mFileResLoader != null) {
			mFileResLoader.destroy();
			mFileResLoader = null;
		}
		if (mThemeLoader.getThemeType() == ThemeLoader.THEME_TYPE_FILE && mThemeLoader.getThemeName() != null) {
			mFileResLoader = new FileThemeResLoader(mThemeLoader.getAbsSkinRootPath());
		}
		if (mStyleResLoader != null) {
			mStyleResLoader.destroy();
			mStyleResLoader = null;
		}
		String styleDir = mThemeLoader.getAbsThemeRootPath();
		if (new File(styleDir).isDirectory()) {
			mStyleResLoader = new FileThemeResLoader(styleDir);
		}
	}

	/**
	 * 按名字取图片，如 "barbut_selector"；都取不到时返回 null
	 */
	public Drawable getDrawable(Context context, String resName) {
		ThemeResLoader[] loaders;
		// The loaders are copied under the lock and used outside it, so a themeSwitch during a
		// lookup does not change which pair this loop sees.
		synchronized (this) {
			loaders = new ThemeResLoader[] { mFileResLoader, mStyleResLoader };
		}
		for (ThemeResLoader loader : loaders) {
			if (loader != null && loader.hasBitmap(context, resName)) {
				Drawable drawable = loader.getDrawable(context, resName);
				// If a loader claims the image but returns null, the next source gets to try.
				if (drawable != null) {
					return drawable;
				}
			}
		}
		// getIdentifier returns 0 when no resource has that name; this becomes null here and
		// defColor in getColor.
		int id = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
		return id == 0 ? null : context.getResources().getDrawable(id);
	}

	/**
	 * 按名字取颜色（皮肤、样式的 colors.xml，再应用内的 color）；都没有时返回 defColor
	 */
	public int getColor(Context context, String resName, int defColor) {
		ThemeResLoader[] loaders;
		synchronized (this) {
			loaders = new ThemeResLoader[] { mFileResLoader, mStyleResLoader };
		}
		for (ThemeResLoader loader : loaders) {
			if (loader != null && loader.hasColor(context, resName)) {
				return loader.getColor(context, resName);
			}
		}
		int id = context.getResources().getIdentifier(resName, "color", context.getPackageName());
		return id == 0 ? defColor : context.getResources().getColor(id);
	}
}
