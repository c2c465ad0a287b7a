package com.torvivex.client.message;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvivex.client.bean.LoginData;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.test.AppDriver;
import com.torvivex.client.util.SharedPreUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import server.DataStore;

/** Messages data on the stand-in server, a logged-in user, and a handler that keeps what it gets. */
class MessageFixture {
	/** demo (uid 1): replies by bob and alice (unread) and carol (read); notice 101 unread, 102 read. */
	static void reset(DataStore store) throws Exception {
		JsonArray replies = new JsonArray();
		// Datelines fall from bob to alice to carol, so this order is also the newest-first order
		// the list shows.
		replies.add(reply("1", "1", "3", "bob", "bob 回复了您的帖子 <b>欢迎来到灌水乐园</b>：沙发没抢到", 1357439200000L, 1));
		replies.add(reply("2", "1", "2", "alice", "alice 回复了您的帖子 <b>欢迎来到灌水乐园</b>：今天天气不错", 1357435600000L, 1));
		replies.add(reply("3", "4", "4", "carol", "carol 回复了您的帖子 <b>论坛规则（必读）</b>：收到", 1357300000000L, 0));
		JsonArray notices = new JsonArray();
		notices.add(notice("101", "论坛升级公告", "论坛将于本周六凌晨升级维护，期间暂停访问。", 1357450000000L, false));
		notices.add(notice("102", "欢迎加入本论坛", "欢迎加入本论坛！发帖前请先阅读论坛规则。", 1357000000000L, true));
		write(store, replies, notices);
	}

	static void write(DataStore store, JsonArray replies, JsonArray notices) throws Exception {
		JsonObject all = new JsonObject();
		all.add("replies", replies);
		all.add("notices", notices);
		store.write("messages.json", all);
	}

	static JsonObject reply(String id, String tid, String authorid, String author, String note, long dateline, int news) {
		JsonObject r = new JsonObject();
		r.addProperty("id", id);
		// Every reply goes to demo (uid 1). A test that needs another recipient must build its own
		// object.
		r.addProperty("touid", "1");
		r.addProperty("tid", tid);
		r.addProperty("page", "1");
		r.addProperty("authorid", authorid);
		r.addProperty("author", author);
		r.addProperty("note", note);
		// The dateline is stored as a string of milliseconds, while news stays a number: 1 is
		// unread, 0 is read.
		r.addProperty("dateline", String.valueOf(dateline));
		r.addProperty("news", news);
		return r;
	}

	static JsonObject notice(String id, String subject, String message, long dateline, boolean readByDemo) {
		JsonObject n = new JsonObject();
		n.addProperty("id", id);
		// Read state is kept per user as the uids in readby. Demo counts as having read the notice
		// only when "1" is in the list.
		n.addProperty("touid", "");
		n.addProperty("authorid", "1");
		n.addProperty("author", "系统管理员");
		n.addProperty("subject", subject);
		n.addProperty("message", message);
		n.addProperty("dateline", String.valueOf(dateline));
		JsonArray readby = new JsonArray();
		if (readByDemo) {
			readby.add("1");
		}
		n.add("readby", readby);
		return n;
	}

	/** Logs demo in on the server and stores token and login data as the app's login does. */
	static void login(AppDriver d) {
		HashMap<String, String> p = new HashMap<>();
		p.put("username", "demo");
		p.put("password", "demo123");
		// Throws if the response has no token or no data.uid, so a broken login fails here and not
		// in a later step.
		String resp = HttpDataUtil.postData(d.app, TorvivexConfig.getReqPath("loginPath"), p);
		JsonObject o = JsonParser.parseString(resp).getAsJsonObject();
		SharedPreUtil.saveToken(d.app, o.get("token").getAsString());
		LoginData data = new LoginData();
		data.setUsername("demo");
		data.setPassword("demo123");
		data.setUid(o.getAsJsonObject("data").get("uid").getAsString());
		SharedPreUtil.saveLoginInfo(d.app, data);
	}

	/** A main-looper handler that keeps copies of the messages it gets. */
	static class Recorder extends Handler {
		final List<Message> got = new ArrayList<>();

		Recorder() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// Keeps a copy because the looper recycles the message after handleMessage returns,
			// which would clear the fields of a kept reference.
			got.add(Message.obtain(msg));
		}

		/** Runs the app until a message other than start (1) and finish (3) came, and returns it. */
		Message await(AppDriver d) {
			// The 8 s deadline is wall-clock time. d.run(50) advances the app between checks.
			long end = System.currentTimeMillis() + 8000;
			while (System.currentTimeMillis() < end) {
				for (Message m : got) {
					if (m.what != 1 && m.what != 3) {
						// Clears everything received, start and finish included, so the next await
						// sees only the messages of the next request.
						got.clear();
						return m;
					}
				}
				d.run(50);
			}
			throw new AssertionError("no result; got " + got.size() + " messages");
		}

		/** Runs the app until the task finished (3) and returns what came before, without 1 and 3. */
		List<Integer> awaitFinish(AppDriver d) {
			long end = System.currentTimeMillis() + 8000;
			while (System.currentTimeMillis() < end) {
				for (Message m : got) {
					// Codes are returned in the order they arrived.
					if (m.what == 3) {
						List<Integer> codes = new ArrayList<>();
						for (Message x : got) {
							if (x.what != 1 && x.what != 3) {
								codes.add(x.what);
							}
						}
						got.clear();
						return codes;
					}
				}
				d.run(50);
			}
			throw new AssertionError("task did not finish");
		}
	}
}
