/*
 * Part of the stand-in for the app's forum/platform server (see ForumServer): new threads.
 */
package server;

import static server.ThreadApi.num;

import java.io.IOException;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * New threads for the stand-in server (the app's PostMsgService): newThreadPath takes token, fid,
 * typeid, subject and message (the forum's BBCode, pictures as [img]url[/img]) and adds the thread
 * to threads.json in ThreadApi's shape, so the board's list, the focus lists and the thread screen
 * show it. The board must be a forum or sub-forum of forums.json; a typeid other than ""/"0" must be
 * one of the board's threadclass [{typeid, name}].
 */
class PostApi {
	private final DataStore store;
	private final ForumApi forum;

	PostApi(ForumServer server) {
		this.store = server.getStore();
		this.forum = new ForumApi(server);
	}

	void register(Map<String, ForumServer.Api> h) {
		h.put("newThreadPath", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return newThread(req);
			}
		});
	}

	/** token, fid, typeid, subject, message -> {erron:"0", msg, tid} / {erron, msg} */
	private Reply newThread(Req req) throws IOException {
		String uid = forum.uidOf(req.get("token"));
		if (uid == null) {
			return Reply.error(ForumServer.ERR_TOKEN, "请先登录");
		}
		String subject = req.get("subject", "").trim();
		String message = req.get("message", "");
		String fid = req.get("fid", "").trim();
		String typeid = req.get("typeid", "").trim();
		if (subject.length() == 0) {
			return Reply.error(ForumServer.ERR, "标题不能为空");
		}
		if (subject.length() > 80) {
			return Reply.error(ForumServer.ERR, "标题不能超过80个字符");
		}
		if (message.trim().length() == 0) {
			return Reply.error(ForumServer.ERR, "内容不能为空");
		}
		JsonObject board = fid.length() == 0 ? null
				: findBoard(store.readObject("forums.json").getAsJsonArray("forumlist"), fid, 0);
		if (board == null) {
			return Reply.error(ForumServer.ERR, "请选择要发帖的版块");
		}
		if (typeid.length() > 0 && !"0".equals(typeid) && !hasType(board, typeid)) {
			return Reply.error(ForumServer.ERR, "主题分类不存在");
		}
		String tid;
		synchronized (store) {
			JsonArray all = store.readArray("threads.json");
			long maxTid = 0;
			long maxPid = 0;
			for (JsonElement e : all) {
				if (!e.isJsonObject()) {
					continue;
				}
				JsonObject t = e.getAsJsonObject();
				maxTid = Math.max(maxTid, num(t, "tid"));
				JsonElement posts = t.get("posts");
				if (posts != null && posts.isJsonArray()) {
					for (JsonElement p : posts.getAsJsonArray()) {
						maxPid = Math.max(maxPid, num(p.getAsJsonObject(), "pid"));
					}
				}
			}
			tid = String.valueOf(maxTid + 1);
			String now = String.valueOf(System.currentTimeMillis());
			String author = userName(uid);
			JsonObject post = new JsonObject();
			post.addProperty("pid", String.valueOf(maxPid + 1));
			post.addProperty("author", author);
			post.addProperty("authorid", uid);
			post.addProperty("dateline", now);
			post.addProperty("message", message);
			JsonArray posts = new JsonArray();
			posts.add(post);
			JsonObject t = new JsonObject();
			t.addProperty("tid", tid);
			t.addProperty("fid", fid);
			t.addProperty("typeid", typeid);
			t.addProperty("subject", subject);
			t.addProperty("author", author);
			t.addProperty("authorid", uid);
			t.addProperty("dateline", now);
			t.addProperty("views", "0");
			t.addProperty("digest", "0");
			t.add("posts", posts);
			all.add(t);
			store.write("threads.json", all);
		}
		JsonObject o = Reply.ok();
		o.addProperty("msg", "发帖成功");
		o.addProperty("tid", tid);
		return Reply.json(o);
	}

	/** The forum (depth 1) or sub-forum (depth 2) with this fid; groups (depth 0) take no threads. */
	private static JsonObject findBoard(JsonArray nodes, String fid, int depth) {
		if (nodes == null) {
			return null;
		}
		for (JsonElement e : nodes) {
			if (!e.isJsonObject()) {
				continue;
			}
			JsonObject n = e.getAsJsonObject();
			if (depth > 0 && fid.equals(PlatformApi.str(n, "fid", ""))) {
				return n;
			}
			JsonElement c = n.get("childrens");
			if (c != null && c.isJsonArray()) {
				JsonObject found = findBoard(c.getAsJsonArray(), fid, depth + 1);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static boolean hasType(JsonObject board, String typeid) {
		JsonElement tc = board.get("threadclass");
		if (tc == null || !tc.isJsonArray()) {
			return false;
		}
		for (JsonElement e : tc.getAsJsonArray()) {
			if (e.isJsonObject() && typeid.equals(PlatformApi.str(e.getAsJsonObject(), "typeid", ""))) {
				return true;
			}
		}
		return false;
	}

	private String userName(String uid) throws IOException {
		for (JsonElement e : store.readArray("users.json")) {
			if (e.isJsonObject() && uid.equals(PlatformApi.str(e.getAsJsonObject(), "uid", ""))) {
				return PlatformApi.str(e.getAsJsonObject(), "username", "");
			}
		}
		return "";
	}

}
