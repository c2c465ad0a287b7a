package com.torvivex.client.post;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.robolectric.shadows.ShadowContentResolver;

import server.ForumServer;

/** The post page on the main screen, demo's login, pictures on the "SD card", results handed back. */
class PostFixture {
	/** Logs demo in on the server and stores the token as LoginService does. */
	static void login(AppDriver d) {
		HashMap<String, String> p = new HashMap<>();
		p.put("username", "demo");
		p.put("password", "demo123");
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
		while (win == null && System.currentTimeMillis() < end) {
			d.click(R.id.post_theme_layout);
			d.run(200);
			win = org.robolectric.Shadows.shadowOf(d.app).getLatestPopupWindow();
		}
		ListView list = (ListView) win.getContentView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			HomeChildren row = (HomeChildren) list.getAdapter().getItem(i);
			if (title.equals(row.getTitle()) && row.getNode() > 0) {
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
		while (d.current() == child && System.currentTimeMillis() < end) {
			d.run(100);
		}
		d.run(300);
	}

	/** A picture folder with JPEGs of the given sizes, listed by a fake media store. */
	static File pictureFolder(String name, int[][] sizes) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		dir.mkdirs();
		final List<String> paths = new ArrayList<>();
		for (int i = 0; i < sizes.length; i++) {
			Bitmap b = Bitmap.createBitmap(sizes[i][0], sizes[i][1], Bitmap.Config.ARGB_8888);
			b.eraseColor(i == 0 ? Color.RED : Color.BLUE);
			File f = new File(dir, "img" + (i + 1) + ".jpg");
			FileOutputStream out = new FileOutputStream(f);
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			paths.add(f.getPath());
		}
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
				MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
				for (String p : paths) {
					c.addRow(new Object[] { p });
				}
				return c;
			}

			@Override
			public String getType(Uri uri) {
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
		return dir;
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
		return thread.getAsJsonArray("posts").get(0).getAsJsonObject().get("message").getAsString();
	}
}
