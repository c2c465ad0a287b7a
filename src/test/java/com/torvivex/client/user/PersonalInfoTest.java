package com.torvivex.client.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvivex.client.activity.MainActivity;
import com.torvivex.client.activity.PersonalInfoActivity;
import com.torvivex.client.activity.R;
import com.torvivex.client.activity.ThreadDetailActivity;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.test.AppDriver;
import com.torvivex.client.test.AppTestRunner;
import com.torvivex.client.util.SharedPreUtil;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.DataStore;
import server.ForumServer;

/** "My space" from the me page: profile, my threads, favourites, history, opening a thread. */
@RunWith(AppTestRunner.class)
public class PersonalInfoTest {
	private AppDriver d;

	@Before
	public void setUp() throws Exception {
		AppDriver.server();
		d = new AppDriver();
		SharedPreUtil.setFirstVisit(d.app);
	}

	/**
	 * Each run gives the step before it time: the main screen to settle, the me page to load, and
	 * the new screen to fetch its first list.
	 */
	private Activity openFromMePage() {
		d.start(new Intent(d.app, MainActivity.class));
		d.run(500);
		d.click(R.id.tab_me);
		d.run(1500);
		assertTrue(d.click(R.id.user_my_space));
		Activity a = d.runUntil(PersonalInfoActivity.class, 3000);
		d.run(1500);
		return a;
	}

	private ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.personal_list);
	}

	@Test
	public void myThreadsListTheUsersThreadsAndOpenOne() throws Exception {
		UserFixture.loginDemo(d);
		Activity a = openFromMePage();
		String screen = d.screen();
		assertTrue(screen, screen.contains("\"demo\" #user_name"));
		// demo's threads on the server now (7 of the stand-in's, and any other tests posted as
		// demo), all on the first page; newest first
		JsonObject newest = null;
		int mine = 0;
		// Counts demo's threads (author id 1) and keeps the one with the largest dateline; since
		// the comparison is strict, of equal datelines the first read is kept, e.g. 100, 200, 200
		// keeps the first 200.
		for (JsonElement e : ForumServer.get().getStore().readArray("threads.json")) {
			JsonObject t = e.getAsJsonObject();
			if ("1".equals(t.get("authorid").getAsString())) {
				mine++;
				if (newest == null || t.get("dateline").getAsLong() > newest.get("dateline").getAsLong()) {
					newest = t;
				}
			}
		}
		// A page holds 20 rows (aNextPageThatFailedIsRequestedAgain sees 20, then 40), so up to 20
		// threads all fit on the first page and no more button shows.
		assertTrue(mine >= 7 && mine <= 20);
		assertEquals(mine, list(a).getAdapter().getCount());
		String subject = newest.get("subject").getAsString();
		assertTrue(screen, screen.contains("\"" + subject + "\" #personal_item_title"));
		assertFalse(screen, screen.contains("#personal_more"));
		// Row 0 is the newest thread, since the list puts newest first; its intent carries the
		// tid, the subject and the tab's title as plate name.
		list(a).performItemClick(null, 0, 0);
		Intent open = shadowOf(d.app).getNextStartedActivity();
		assertEquals(ThreadDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(newest.get("tid").getAsString(), open.getStringExtra("tid"));
		assertEquals(subject, open.getStringExtra("titleName"));
		assertEquals(a.getString(R.string.personal_my_threads), open.getStringExtra("plateName"));
	}

	@Test
	public void favouritesListTheSavedThreads() {
		UserFixture.loginDemo(d);
		// Saves thread 3 as a favourite with demo's token through the app's own HTTP helper before
		// the screen opens, so the favourites tab has a row to show.
		HashMap<String, String> p = new HashMap<>();
		p.put("id", "3");
		p.put("token", SharedPreUtil.getToken(d.app));
		HttpDataUtil.postData(d.app, TorvivexConfig.getReqPath("saveFavThreadPath"), p);
		Activity a = openFromMePage();
		assertTrue(d.click(R.id.personal_tab_favs));
		d.run(1500);
		assertTrue(d.screen(), d.screen().contains("\"晒晒我拍的日落\" #personal_item_title"));
		list(a).performItemClick(null, 0, 0);
		assertEquals("3", shadowOf(d.app).getNextStartedActivity().getStringExtra("tid"));
	}

	@Test
	public void historyListsTheThreadsReadOnThisDeviceNewestFirst() {
		UserFixture.loginDemo(d);
		// read after the startup chain, which empties the cache table on a new install
		Activity a = openFromMePage();
		// Thread 3 is read last, so it must come first on screen, above thread 5.
		read("5", "建议增加夜间模式");
		read("3", "晒晒我拍的日落");
		assertTrue(d.click(R.id.personal_tab_track));
		d.run(1000);
		assertEquals(2, list(a).getAdapter().getCount());
		String screen = d.screen();
		int newest = screen.indexOf("\"晒晒我拍的日落\" #personal_item_title");
		assertTrue(screen, newest >= 0 && newest < screen.indexOf("\"建议增加夜间模式\" #personal_item_title"));
	}

	/** Opens a thread's screen, waits until its subject shows and goes back. */
	private void read(String tid, String subject) {
		Intent i = new Intent(d.app, ThreadDetailActivity.class);
		i.putExtra("tid", tid);
		d.start(i);
		// Waits at most 5 s for the subject to show, then goes back so the next read starts from
		// the personal screen.
		long end = System.currentTimeMillis() + 5000;
		while (!d.screen().contains(subject) && System.currentTimeMillis() < end) {
			d.run(100);
		}
		d.back();
		d.run(300);
	}

	@Test
	public void emptyListsShowTheEmptyText() {
		String name = UserFixture.newName("new");
		// Registering stores the new user's token, so this user is logged in with no threads of
		// its own.
		assertEquals(4, UserFixture.register(d, name, "secret1"));
		Intent i = new Intent(d.app, PersonalInfoActivity.class);
		d.start(i);
		d.run(1500);
		assertTrue(d.screen(), d.screen().contains("#personal_empty"));
		// History is empty too, as nothing was read in this test.
		assertTrue(d.click(R.id.personal_tab_track));
		d.run(1000);
		assertTrue(d.screen(), d.screen().contains("#personal_empty"));
	}

	@Test
	public void invalidTokenIsClearedAndLoginOffered() {
		SharedPreUtil.saveToken(d.app, "expired-token");
		Activity a = d.start(new Intent(d.app, PersonalInfoActivity.class));
		d.run(1500);
		// The server refused the token and the app cleared it, leaving the empty string of a
		// logged-out user.
		assertEquals("", SharedPreUtil.getToken(d.app));
		assertTrue(d.screen(), d.screen().contains("#login_hint"));
		// logged out: the request is not even sent; the hint leads to the login screen
		assertTrue(d.click(R.id.login_hint));
		assertEquals(com.torvivex.client.activity.LoginActivity.class.getName(),
				shadowOf(d.app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, list(a).getAdapter().getCount());
	}

	@Test
	public void aNextPageThatFailedIsRequestedAgain() throws Exception {
		UserFixture.loginDemo(d);
		DataStore store = ForumServer.get().getStore();
		JsonArray threads = store.readArray("threads.json");
		String saved = threads.toString();
		// Every thread becomes demo's so that my threads fills a whole first page of 20; saved
		// holds the text to restore.
		for (JsonElement e : threads) {
			e.getAsJsonObject().addProperty("authorid", "1");
		}
		store.write("threads.json", threads);
		try {
			Activity a = openFromMePage();
			assertEquals(20, list(a).getAdapter().getCount());
			// With the server stopped, the next-page request fails; the finally restarts it on the
			// same data directory even if the click throws.
			ForumServer.get().stop();
			try {
				assertTrue(d.click(R.id.personal_more));
				d.run(1000);
			} finally {
				AppDriver.server(store.getDir());
			}
			// The more button is still there after the failure and asks again; with, say, 27
			// threads, the list then holds min(40, 27) = 27 rows.
			assertTrue(d.screen(), d.click(R.id.personal_more));
			d.run(1500);
			assertEquals(Math.min(40, threads.size()), list(a).getAdapter().getCount());
		} finally {
			store.write("threads.json", JsonParser.parseString(saved));
		}
	}
}
