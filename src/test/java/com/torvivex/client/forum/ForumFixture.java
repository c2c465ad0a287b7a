package com.torvivex.client.forum;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvivex.client.activity.MainActivity;
import com.torvivex.client.activity.R;
import com.torvivex.client.activity.ThreadDetailActivity;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.test.AppDriver;
import com.torvivex.client.util.SharedPreUtil;
import com.torvivex.client.view.Main_Fling_View;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import server.DataStore;

/** Forum data back to the shipped threads, no favourites; demo's login; the forum page. */
class ForumFixture {
	/**
	 * Each test starts from the shipped threads, with no favourites and no reports, so writes from
	 * earlier tests do not leak in.
	 */
	static void reset(DataStore store) throws Exception {
		String threads = new String(Files.readAllBytes(new File("stubs/server/data/threads.json").toPath()),
				StandardCharsets.UTF_8);
		store.write("threads.json", JsonParser.parseString(threads));
		store.write("favorites.json", new JsonObject());
		store.write("reports.json", new com.google.gson.JsonArray());
	}

	/** Logs demo in on the server and stores the token as LoginService does. */
	static String login(AppDriver d) {
		HashMap<String, String> p = new HashMap<>();
		p.put("username", "demo");
		p.put("password", "demo123");
		String resp = HttpDataUtil.postData(d.app, TorvivexConfig.getReqPath("loginPath"), p);
		// This throws if the reply has no token, so a failed login stops the test here.
		String token = JsonParser.parseString(resp).getAsJsonObject().get("token").getAsString();
		SharedPreUtil.saveToken(d.app, token);
		return token;
	}

	/** The main screen on its forum page, with the board list loaded. */
	static Activity forumPage(AppDriver d) {
		// Marks the first visit as done before the main screen starts.
		SharedPreUtil.setFirstVisit(d.app);
		Activity main = d.start(new Intent(d.app, MainActivity.class));
		d.run(300);
		d.click(R.id.tab_forum);
		// 灌水乐园 is a board name; seeing it means the board list has loaded.
		waitFor(d, "灌水乐园", 8000);
		// lets the pager finish scrolling to the page
		d.run(600);
		return main;
	}

	/** Runs the app until the top screen shows text, at most ms. */
	static String waitFor(AppDriver d, String text, long ms) {
		long end = System.currentTimeMillis() + ms;
		String screen = d.screen();
		// Runs the app in 100 ms steps. The screen is checked once more after the deadline, so
		// text that arrives late still passes.
		while (!screen.contains(text) && System.currentTimeMillis() < end) {
			d.run(100);
			screen = d.screen();
		}
		if (!screen.contains(text)) {
			throw new AssertionError("no \"" + text + "\" on screen:\n" + screen);
		}
		return screen;
	}

	/** A thread screen for one thread, as PostMsgView opens it. */
	static Activity thread(AppDriver d, String tid, String title) {
		Intent i = new Intent(d.app, ThreadDetailActivity.class);
		i.putExtra("tid", tid);
		i.putExtra("titleName", title);
		i.putExtra("plateName", "测试");
		return d.start(i);
	}

	/**
	 * This counts adapter items, not views on screen, so header and footer rows count too.
	 */
	static int rows(Activity a, int listId) {
		return ((ListView) a.findViewById(listId)).getAdapter().getCount();
	}

	private ForumFixture() {
	}
}
