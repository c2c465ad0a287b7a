package com.torvivex.client.post;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvivex.client.activity.MainActivity;
import com.torvivex.client.activity.R;
import com.torvivex.client.bean.HomeChildren;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.test.AppDriver;
import com.torvivex.client.util.SharedPreUtil;

import java.util.HashMap;

import server.ForumServer;

/** The post page on the main screen, demo's login, results handed back. */
class PostFixture {
	/** Logs demo in on the server and stores the token as LoginService does. */
	static void login(AppDriver d) {
		HashMap<String, String> p = new HashMap<>();
		p.put("username", "demo");
		p.put("password", "demo123");
		// Posts to loginPath and keeps the "token" field of the reply. This throws if the reply
		// carries no token.
		String resp = HttpDataUtil.postData(d.app, TorvivexConfig.getReqPath("loginPath"), p);
		SharedPreUtil.saveToken(d.app, JsonParser.parseString(resp).getAsJsonObject().get("token").getAsString());
	}

	/** The main screen on its post page. */
	static Activity postPage(AppDriver d) {
		SharedPreUtil.setFirstVisit(d.app);
		Activity main = d.start(new Intent(d.app, MainActivity.class));
		d.run(300);
		d.click(R.id.tab_post);
		d.run(300);
		return main;
	}

	/** Opens the board list (once it has loaded) and picks the row titled title. */
	static void pickBoard(AppDriver d, String title) {
		PopupWindow win = null;
		long end = System.currentTimeMillis() + 8000;
		// The board list opens only after it has loaded, so the tap is repeated every 200 ms for
		// up to 8 s. If it never opens, win stays null and the next line throws.
		while (win == null && System.currentTimeMillis() < end) {
			d.click(R.id.post_theme_layout);
			d.run(200);
			win = org.robolectric.Shadows.shadowOf(d.app).getLatestPopupWindow();
		}
		ListView list = (ListView) win.getContentView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			HomeChildren row = (HomeChildren) list.getAdapter().getItem(i);
			// Group headers have node 0 and may share a title with a board, so only rows with node
			// > 0 can be picked.
			if (title.equals(row.getTitle()) && row.getNode() > 0) {
				// A fresh row view is built for the click; the popup list may not have laid out
				// its children.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				d.run(100);
				return;
			}
		}
		throw new AssertionError("no board " + title);
	}

	/** Runs until child has finished and the driver has given its result back to the activity that asked. */
	static void returnResult(AppDriver d, Activity child) {
		long end = System.currentTimeMillis() + 5000;
		// Waits while the child is still on top, then 300 ms more for its result to reach the
		// caller.
		while (d.current() == child && System.currentTimeMillis() < end) {
			d.run(100);
		}
		d.run(300);
	}

	/** The thread tid on the stand-in server, or null. */
	static JsonObject thread(String tid) throws Exception {
		for (JsonElement e : ForumServer.get().getStore().readArray("threads.json")) {
			if (tid.equals(e.getAsJsonObject().get("tid").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static int threadCount() throws Exception {
		return ForumServer.get().getStore().readArray("threads.json").size();
	}

	/** The first post's text of a thread. */
	static String firstPost(JsonObject thread) {
		// posts[0] is the thread's first post; a thread without posts throws here.
		return thread.getAsJsonArray("posts").get(0).getAsJsonObject().get("message").getAsString();
	}
}
