/*
 * Looks up theme images and colours by resource name. The has methods let callers check before
 * fetching. The getBitmap and getDrawable overloads take an optional requested size, plus a bitmap
 * config for bitmaps. destroy ends the loader's use.
 */
package com.torvivex.client.listener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * 按名字加载主题资源（图片、颜色）
 */
public interface ThemeResLoader {

	boolean hasBitmap(Context context, String name);

	Bitmap getBitmap(Context context, String name, Bitmap.Config config);

	Bitmap getBitmap(Context context, String name, int reqWidth, int reqHeight, Bitmap.Config config);

	Drawable getDrawable(Context context, String name);

	Drawable getDrawable(Context context, String name, int reqWidth, int reqHeight);

	boolean hasColor(Context context, String name);

	int getColor(Context context, String name);

	void destroy();
}
