package com.torvivex.client.skin;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.torvivex.client.activity.MainActivity;
import com.torvivex.client.activity.R;
import com.torvivex.client.test.AppDriver;
import com.torvivex.client.util.SharedPreUtil;

/** Shared steps of the skin, about, feedback, cover, update, map and nearby tests: the "me" page and its entries. */
final class SkinFixture {
	private SkinFixture() {
	}

	/**
	 * Each test is a new process of the app: the theme singletons (which keep the Context of the
	 * process that made them) are dropped.
	 */
	static void resetThemes() {
		try {
			set(com.torvivex.client.theme.ThemeResManager.class, "_instance", null);
			set(com.torvivex.client.theme.ThemeLoader.class, "_instance", null);
			set(com.torvivex.client.theme.SwitchThemeUtil.class, "_instance", null);
			set(com.torvivex.client.theme.SwitchThemeUtil.class, "mThemeResMgr", null);
		} catch (ReflectiveOperationException e) {
			// A renamed field fails at setup rather than leaving stale singletons behind.
			throw new IllegalStateException(e);
		}
	}

	private static void set(Class<?> cls, String field, Object value) throws ReflectiveOperationException {
		java.lang.reflect.Field f = cls.getDeclaredField(field);
		f.setAccessible(true);
		// The target is null because every field set here is static.
		f.set(null, value);
	}

	/** Main screen on the "me" page, then one of its entries (me_skin, me_about, ...). */
	static Activity openFromMePage(AppDriver d, int entryId, Class<? extends Activity> screen) {
		return openFromMePage(d, entryId, screen, 500);
	}

	/** The same, letting the main screen (and its startup chain) run ms first. */
	static Activity openFromMePage(AppDriver d, int entryId, Class<? extends Activity> screen, long ms) {
		SharedPreUtil.setFirstVisit(d.app);
		d.start(new Intent(d.app, MainActivity.class));
		d.run(ms);
		assertTrue(d.click(R.id.tab_me));
		// Gives the "me" page 1.5 s to load before its entry is clicked.
		d.run(1500);
		// If the click fails, the screen dump becomes the failure message, showing what was there
		// instead.
		assertTrue(d.screen(), d.click(entryId));
		return d.runUntil(screen, 3000);
	}

	/** Runs until the condition holds, at most ms. */
	static boolean runUntil(AppDriver d, long ms, java.util.function.BooleanSupplier done) {
		// The deadline is in wall-clock time; each round lets the app run 100 ms.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			if (done.getAsBoolean()) {
				return true;
			}
			d.run(100);
		}
		// One last check after the deadline, so a condition met during the final run still counts.
		return done.getAsBoolean();
	}
}
