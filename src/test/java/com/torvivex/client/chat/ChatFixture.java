package com.torvivex.client.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torvivex.client.activity.IM_ChatActivity;
import com.torvivex.client.im.ImFixture;
import com.torvivex.client.im.ImPeer;

import imsdk.util.ResourceUtil;
import imserver.IMServer;

import java.util.function.BooleanSupplier;

/**
 * What the chat tests share on top of the SDK tests' start (ImFixture: the IM stand-in, a new
 * app process, the SDK logged in as a fresh user, the other users as ImPeer): opening the chat
 * screen, typing and sending on it, and reading its message rows.
 */
public abstract class ChatFixture extends ImFixture {
	/** msgtype values of the SDK (IMUserMsg.UserMsgType, IMTeamMsg.TeamMsgType) */
	public static final int TEXT = 0, AUDIO = 2, PHOTO = 3;

	/** Opens the one-to-one chat as UserInfoView and RecentContactActivity do. */
	public Activity openChat(String cid, String name) {
		Intent intent = new Intent(d.app, IM_ChatActivity.class);
		intent.putExtra("mCustomUserID", cid);
		intent.putExtra("mCustomUserName", name);
		Activity a = d.start(intent);
		d.run(200);
		return a;
	}

	/** Runs the app until the condition holds, at most ms of looper time; fails showing the screen. */
	public void until(BooleanSupplier ok, long ms) {
		if (!await(ok, ms)) {
			throw new AssertionError("timed out; screen:\n" + (d.current() == null ? "" : d.screen()));
		}
	}

	/** Runs the app past the SDK's send rate limit (1 s of real time, shared by texts and photos). */
	public void pastSendRateLimit() {
		until(() -> System.currentTimeMillis() - imsdk.data.IMMyself.getLastSendTextTimeMillis() > 1100, 10000);
	}

	/** The peer sends the SDK's user a user message. */
	public void say(ImPeer p, int msgType, String content) throws Exception {
		p.sendUserMsg(me, msgType, content);
	}

	/** Runs the app until the peer is pushed a user message of the type; its body. */
	public JsonObject got(ImPeer p, int msgType, long ms) throws Exception {
		return pushed(p, IMServer.PUSH_USER_MSG, msgType, ms);
	}

	/** Runs the app until the peer is pushed a team message of the type; its body. */
	public JsonObject gotTeam(ImPeer p, int msgType, long ms) throws Exception {
		return pushed(p, IMServer.PUSH_TEAM_MSG, msgType, ms);
	}

	private JsonObject pushed(ImPeer p, int push, int msgType, long ms) throws Exception {
		for (long t = 0; t < ms; t += 100) {
			JsonObject o = push == IMServer.PUSH_USER_MSG ? p.userMsg(msgType, 10) : p.teamMsg(msgType, 10);
			if (o != null) {
				return o;
			}
			d.run(100);
		}
		throw new AssertionError(p.cid + " got no message; screen:\n" + (d.current() == null ? "" : d.screen()));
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
		return rows(list());
	}

	public String rows(ListView l) {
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
}
