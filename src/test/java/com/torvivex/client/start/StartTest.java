/*
 * Launches the app from its splash screen against the app server and checks where it goes and what
 * it stores. All tests except the first set the first-visit flag before launching, so only the
 * first one sees the guide. The launch runs a startup chain of requests whose answers end up in
 * shared preferences and in the AdService and TailService singletons. It also runs an update check
 * against the server's version.json, which the newer-version test raises and then restores in
 * finally.
 */
package com.torvivex.client.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torvivex.client.activity.GuideActivity;
import com.torvivex.client.activity.MainActivity;
import com.torvivex.client.activity.R;
import com.torvivex.client.activity.SplashYmActivity;
import com.torvivex.client.activity.UpdateDialogActivity;
import com.torvivex.client.config.HomeConfig;
import com.torvivex.client.manager.SharedPreManager;
import com.torvivex.client.service.AdService;
import com.torvivex.client.service.TailService;
import com.torvivex.client.test.AppDriver;
import com.torvivex.client.test.AppTestRunner;
import com.torvivex.client.util.SharedPreUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.DataStore;

/** The program's start: splash, guide, main screen, the startup chain and the update check. */
@RunWith(AppTestRunner.class)
public class StartTest {
	private DataStore store;
	private AppDriver d;

	@Before
	public void setUp() throws Exception {
		// Each test gets a fresh AppDriver on the server, together with the server's file store.
		store = AppDriver.server().getStore();
		d = new AppDriver();
	}

	@Test
	public void firstStartShowsGuideThenMain() {
		assertTrue(d.launch() instanceof SplashYmActivity);
		Activity guide = d.runUntil(GuideActivity.class, 10000);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
		// Jumps straight to the last guide page, without animation, so that the start button can
		// be clicked.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		d.run(200);
		assertTrue(d.click(R.id.guide_start_btn));
		d.runUntil(MainActivity.class, 3000);
		// The guide must finish itself once the main screen opens.
		assertTrue(guide.isFinishing());
	}

	@Test
	public void laterStartGoesStraightToMain() {
		SharedPreUtil.setFirstVisit(d.app);
		d.launch();
		d.runUntil(MainActivity.class, 10000);
		// screen() is passed as the message, so a failure prints what is shown.
		assertTrue(d.screen(), d.screen().contains("#tab_forum"));
	}

	@Test
	public void startupChainStoresWhatTheServerAnswered() throws Exception {
		SharedPreUtil.setFirstVisit(d.app);
		// A model name set through Robolectric's Build must reach the server's device record
		// unchanged.
		org.robolectric.shadows.ShadowBuild.setModel("测试机");
		d.launch();
		d.runUntil(MainActivity.class, 10000);
		// Extra time lets the requests that run after MainActivity opens finish before their
		// results are read.
		d.run(1500);
		String cdn = store.readObject("cdn.json").get("cdn").getAsString();
		assertEquals(cdn, SharedPreManager.getData(d.app, "cdn_path", "cdn", String.class));
		assertEquals("欢迎来到论坛", AdService.getInstance().getData("1").getData().get(0).getAdTitle());
		assertEquals(store.readObject("tail.json").get("adname").getAsString(),
				TailService.getInstance().getTail().getAdname());
		// getHome code 1 is the plaza page, index 0 of the main pager
		assertEquals(0, HomeConfig.getHomeIndex(d.app));
		// Only checks that the picture switch is not stored as an empty string; its value is not
		// checked.
		assertNotEquals("", SharedPreManager.getData(d.app, "torvivex_app", "getPicSwitch", String.class));
		// The stored update data must say that no update is needed when version.json is left as it
		// is.
		assertEquals("false", SharedPreUtil.getUpdateData(d.app).getNeekUpdate());
		// the device record, its text kept
		com.google.gson.JsonArray devices = store.readArray("devices.json");
		assertEquals("测试机", devices.get(devices.size() - 1).getAsJsonObject().get("model").getAsString());
	}

	@Test
	public void updateCheckOffersANewerVersion() throws Exception {
		JsonObject version = store.readObject("version.json");
		JsonObject newer = version.deepCopy();
		newer.addProperty("versionCode", 2);
		store.write("version.json", newer);
		try {
			SharedPreUtil.setFirstVisit(d.app);
			d.launch();
			Activity dialog = d.runUntil(UpdateDialogActivity.class, 10000);
			TextView content = (TextView) dialog.findViewById(R.id.update_dialog_content);
			// Compares only the first four characters of the changelog.
			assertTrue(content.getText().toString().startsWith(newer.get("content").getAsString().substring(0, 4)));
			assertEquals("true", SharedPreUtil.getUpdateData(d.app).getNeekUpdate());
		} finally {
			store.write("version.json", version);
		}
	}

	@Test
	public void updateCheckStaysQuietWithoutNewerVersion() {
		SharedPreUtil.setFirstVisit(d.app);
		d.launch();
		assertNotNull(d.runUntil(MainActivity.class, 10000));
		// Waits past the update check so a late dialog would show up; the app must still be on
		// MainActivity.
		d.run(1500);
		assertTrue(d.current() instanceof MainActivity);
		assertEquals("false", SharedPreUtil.getUpdateData(d.app).getNeekUpdate());
	}
}
