package com.torvivex.client.bean;

import android.graphics.drawable.Drawable;

/**
 * An installed app (share targets, local apps); callers use the public fields directly.
 */
public class AppInfo {
	public String appName;
	public String packageName;
	public String versionName;
	public int versionCode;
	/**
	 * A Drawable, so this bean is neither Serializable nor fit for JSON as is.
	 */
	public Drawable appIcon;
}
