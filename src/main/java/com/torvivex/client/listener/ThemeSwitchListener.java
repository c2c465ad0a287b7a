/*
 * Single callback run after the theme changes, so the implementer reloads its resources.
 */
package com.torvivex.client.listener;

/**
 * 主题切换监听，切换后重新加载界面资源
 */
public interface ThemeSwitchListener {

	void switchTheme();
}
