package com.torvivex.client.chat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.activity.IM_ChatActivity;
import com.torvivex.client.test.AppDriver;

import imsdk.data.IMMyself;
import imsdk.data.IMSDK;
import imsdk.util.ResourceUtil;

import java.util.function.BooleanSupplier;

/**
 * What the chat tests share: the IM stand-in, the app's own user logged in through the SDK (the
 * test gives IMMyself.init a key of legal form: the app's placeholder key is refused by the SDK's
 * check) and reading the chat screen.
 */
public class ChatFixture {
	/** a key of the form IMParamJudge accepts (24 letters and digits) */
	public static final String KEY = "chatTestKey0123456789abc";
	public static final String PASSWORD = "secret1";

	public final AppDriver d;

	/**
	 * Starts both stand-ins (once per JVM, on data directories that outlive a test) and logs the
	 * app's SDK in as me (registered on first use).
	 */
	public ChatFixture(String me) throws Exception {
		AppDriver.server();
		if (imserver.IMServer.get() == null) {
			imserver.IMServer.start(java.nio.file.Files.createTempDirectory("im-server").toFile());
		}
		d = new AppDriver();
		if (!IMMyself.init(d.app, KEY, null)) {
			throw new AssertionError("init: " + IMSDK.getLastError());
		}
		IMMyself.setCustomUserID(me);
		IMMyself.setPassword(PASSWORD);
		final String[] res = new String[1];
		IMMyself.login(true, 10, new IMMyself.OnActionListener() {
			public void onSuccess() {
				res[0] = "ok";
			}

			public void onFailure(String e) {
				res[0] = "fail " + e;
			}
		});
		until(() -> res[0] != null, 10000);
		assertEquals("login", "ok", res[0]);
	}

	/** A peer: another user of the same app on its own connection. */
	public ChatPeer peer(String cid) throws Exception {
		return new ChatPeer(KEY, cid, PASSWORD);
	}

	/** Opens the one-to-one chat as UserInfoView and RecentContactActivity do. */
	public Activity openChat(String cid, String name) {
		Intent intent = new Intent(d.app, IM_ChatActivity.class);
		intent.putExtra("mCustomUserID", cid);
		intent.putExtra("mCustomUserName", name);
		Activity a = d.start(intent);
		d.run(200);
		return a;
	}

	/** Runs the app until the condition holds, at most ms of looper time. */
	public void until(BooleanSupplier ok, long ms) {
		for (long t = 0; t < ms; t += 100) {
			if (ok.getAsBoolean()) {
				return;
			}
			d.run(100);
		}
		if (!ok.getAsBoolean()) {
			throw new AssertionError("timed out; screen:\n" + (d.current() == null ? "" : d.screen()));
		}
	}

	public int id(String name) {
		return ResourceUtil.getResourceId(d.app, "id", name);
	}

	public View view(String name) {
		return d.current().findViewById(id(name));
	}

	/** Types into the input box and presses send. */
	public void send(String text) {
		((EditText) view("im_chat_input")).setText(text);
		d.click(id("im_chat_send_btn"));
		d.run(100);
	}

	public ListView list() {
		return (ListView) view("im_chat_list");
	}

	/** The texts of the message rows on screen, sent ones marked "> ", received ones "< ". */
	public String rows() {
		ListView l = list();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < l.getChildCount(); i++) {
			View row = l.getChildAt(i);
			TextView left = (TextView) row.findViewById(id("left_content_tv"));
			TextView right = (TextView) row.findViewById(id("right_content_tv"));
			if (shown(row, id("left_container")) && left.getVisibility() == View.VISIBLE) {
				sb.append("< ").append(left.getText()).append('\n');
			}
			if (shown(row, id("right_container")) && right.getVisibility() == View.VISIBLE) {
				sb.append("> ").append(right.getText()).append('\n');
			}
		}
		return sb.toString();
	}

	private static boolean shown(View row, int id) {
		View v = row.findViewById(id);
		return v != null && v.getVisibility() == View.VISIBLE;
	}

	/** The row at a list position that is on screen. */
	public View row(int position) {
		ListView l = list();
		return l.getChildAt(position - l.getFirstVisiblePosition());
	}
}
