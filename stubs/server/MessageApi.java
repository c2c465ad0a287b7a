/*
 * Part of the stand-in for the app's forum/platform server (see ForumServer): messages.
 */
package server;

import static server.ThreadApi.date;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * The messages part of the stand-in server: replies to the user's threads (personalNoticePath),
 * system notices (personalMsgPath, personalMsgDetailPath) and the unread counts (noticeNumPath).
 *
 * Data file messages.json:
 *   {replies:[{id, touid, tid, page, authorid, author, note, dateline, news}],
 *    notices:[{id, touid, authorid, author, subject, message, dateline, readby:[uid]}]}
 * A reply goes to the user touid; news is 1 until the reply list has shown it once. A notice
 * with an empty touid goes to every user; it is unread for a user until he opens it (his uid is
 * then added to readby). dateline is epoch millis.
 */
class MessageApi {
	static final String FILE = "messages.json";
	/** rows per page of both lists */
	static final int PAGE_SIZE = 10;

	private final DataStore store;
	private final ForumApi forum;

	MessageApi(ForumServer server) {
		this.store = server.getStore();
		this.forum = new ForumApi(server);
	}

	void register(Map<String, ForumServer.Api> h) {
		h.put("personalNoticePath", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return replies(req);
			}
		});
		h.put("personalMsgPath", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return notices(req);
			}
		});
		h.put("personalMsgDetailPath", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return noticeDetail(req);
			}
		});
		h.put("noticeNumPath", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return noticeNum(req);
			}
		});
	}

	/**
	 * type=post, page, token -> {erron:"0", nowPage, totalPage, data:[{author, authoravatar,
	 * authorid, dateline, news, note, page, tid}]}. The replies shown are read from then on.
	 */
	private Reply replies(Req req) throws IOException {
		String me = forum.uidOf(req.get("token"));
		if (me == null) {
			return Reply.error(ForumServer.ERR_TOKEN, "请先登录");
		}
		synchronized (store) {
			JsonObject all = store.readObject(FILE);
			List<JsonObject> mine = new ArrayList<JsonObject>();
			if ("post".equals(req.get("type", "post"))) {
				mine = forUser(all.getAsJsonArray("replies"), me);
			}
			int page = pageOf(req);
			JsonArray users = store.readArray("users.json");
			JsonArray data = new JsonArray();
			boolean changed = false;
			for (JsonObject r : pageOf(mine, page)) {
				JsonObject o = new JsonObject();
				o.addProperty("author", PlatformApi.str(r, "author", ""));
				o.addProperty("authoravatar", avatarOf(users, PlatformApi.str(r, "authorid", "")));
				o.addProperty("authorid", PlatformApi.str(r, "authorid", ""));
				o.addProperty("dateline", date(PlatformApi.str(r, "dateline", "")));
				o.addProperty("news", PlatformApi.intOf(r, "news"));
				o.addProperty("note", PlatformApi.str(r, "note", ""));
				o.addProperty("page", PlatformApi.str(r, "page", "1"));
				o.addProperty("tid", PlatformApi.str(r, "tid", ""));
				data.add(o);
				if (PlatformApi.intOf(r, "news") != 0) {
					r.addProperty("news", 0);
					changed = true;
				}
			}
			if (changed) {
				store.write(FILE, all);
			}
			return pageReply(data, page, mine.size());
		}
	}

	/**
	 * filter=announcepm, page, token -> {erron:"0", nowPage, totalPage, data:[{author,
	 * authoravatar, dateline, id, message, status}]}; status is 1 while the notice is unread.
	 */
	private Reply notices(Req req) throws IOException {
		String me = forum.uidOf(req.get("token"));
		if (me == null) {
			return Reply.error(ForumServer.ERR_TOKEN, "请先登录");
		}
		JsonObject all = store.readObject(FILE);
		List<JsonObject> mine = new ArrayList<JsonObject>();
		if ("announcepm".equals(req.get("filter", "announcepm"))) {
			mine = forUser(all.getAsJsonArray("notices"), me);
		}
		int page = pageOf(req);
		JsonArray users = store.readArray("users.json");
		JsonArray data = new JsonArray();
		for (JsonObject n : pageOf(mine, page)) {
			JsonObject o = new JsonObject();
			o.addProperty("author", PlatformApi.str(n, "author", ""));
			o.addProperty("authoravatar", avatarOf(users, PlatformApi.str(n, "authorid", "")));
			o.addProperty("dateline", date(PlatformApi.str(n, "dateline", "")));
			o.addProperty("id", PlatformApi.str(n, "id", ""));
			o.addProperty("message", PlatformApi.str(n, "message", ""));
			o.addProperty("status", readBy(n, me) ? 0 : 1);
			data.add(o);
		}
		return pageReply(data, page, mine.size());
	}

	/**
	 * pmid, token -> {erron:"0", data:{id, author, authoravatar, dateline, subject, message}};
	 * the notice is read by this user from then on.
	 */
	private Reply noticeDetail(Req req) throws IOException {
		String me = forum.uidOf(req.get("token"));
		if (me == null) {
			return Reply.error(ForumServer.ERR_TOKEN, "请先登录");
		}
		String pmid = req.get("pmid", "");
		synchronized (store) {
			JsonObject all = store.readObject(FILE);
			for (JsonObject n : forUser(all.getAsJsonArray("notices"), me)) {
				if (!pmid.equals(PlatformApi.str(n, "id", ""))) {
					continue;
				}
				if (!readBy(n, me)) {
					JsonArray readby = n.has("readby") && n.get("readby").isJsonArray()
							? n.getAsJsonArray("readby") : new JsonArray();
					readby.add(new JsonPrimitive(me));
					n.add("readby", readby);
					store.write(FILE, all);
				}
				JsonObject d = new JsonObject();
				d.addProperty("id", pmid);
				d.addProperty("author", PlatformApi.str(n, "author", ""));
				d.addProperty("authoravatar",
						avatarOf(store.readArray("users.json"), PlatformApi.str(n, "authorid", "")));
				d.addProperty("dateline", date(PlatformApi.str(n, "dateline", "")));
				d.addProperty("subject", PlatformApi.str(n, "subject", ""));
				d.addProperty("message", PlatformApi.str(n, "message", ""));
				return Reply.okData(d);
			}
		}
		return Reply.error(ForumServer.ERR, "消息不存在或已被删除");
	}

	/** token -> {erron:"0", data:{mypost: unread replies, pm: unread notices}} */
	private Reply noticeNum(Req req) throws IOException {
		String me = forum.uidOf(req.get("token"));
		if (me == null) {
			return Reply.error(ForumServer.ERR_TOKEN, "请先登录");
		}
		JsonObject all = store.readObject(FILE);
		int mypost = 0;
		for (JsonObject r : forUser(all.getAsJsonArray("replies"), me)) {
			if (PlatformApi.intOf(r, "news") != 0) {
				mypost++;
			}
		}
		int pm = 0;
		for (JsonObject n : forUser(all.getAsJsonArray("notices"), me)) {
			if (!readBy(n, me)) {
				pm++;
			}
		}
		JsonObject d = new JsonObject();
		d.addProperty("mypost", mypost);
		d.addProperty("pm", pm);
		return Reply.okData(d);
	}

	/** The entries for this user (touid is his uid, or empty for everyone), newest first. */
	private static List<JsonObject> forUser(JsonArray list, String uid) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		if (list == null) {
			return out;
		}
		for (JsonElement e : list) {
			if (!e.isJsonObject()) {
				continue;
			}
			String to = PlatformApi.str(e.getAsJsonObject(), "touid", "");
			if (to.length() == 0 || to.equals(uid)) {
				out.add(e.getAsJsonObject());
			}
		}
		Collections.sort(out, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(millis(b), millis(a));
			}
		});
		return out;
	}

	/** The page asked for (page field, from 1). */
	private static int pageOf(Req req) {
		try {
			return Math.max(1, Integer.parseInt(req.get("page", "1").trim()));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	private static List<JsonObject> pageOf(List<JsonObject> list, int page) {
		int from = (page - 1) * PAGE_SIZE;
		if (from >= list.size()) {
			return new ArrayList<JsonObject>();
		}
		return list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
	}

	private static Reply pageReply(JsonArray data, int page, int total) {
		JsonObject o = Reply.ok();
		o.addProperty("nowPage", String.valueOf(page));
		o.addProperty("totalPage", String.valueOf(Math.max(1, (total + PAGE_SIZE - 1) / PAGE_SIZE)));
		o.add("data", data);
		return Reply.json(o);
	}

	private static boolean readBy(JsonObject notice, String uid) {
		JsonElement r = notice.get("readby");
		if (r == null || !r.isJsonArray()) {
			return false;
		}
		for (JsonElement e : r.getAsJsonArray()) {
			if (e.isJsonPrimitive() && uid.equals(e.getAsString())) {
				return true;
			}
		}
		return false;
	}

	/** The avatar URL of a user of users.json, or "" when he has none or is unknown. */
	private String avatarOf(JsonArray users, String uid) {
		for (JsonElement e : users) {
			if (e.isJsonObject() && uid.equals(PlatformApi.str(e.getAsJsonObject(), "uid", ""))) {
				String avatar = PlatformApi.str(e.getAsJsonObject(), "avatar", "");
				return avatar.length() == 0 ? "" : store.fileUrl(avatar);
			}
		}
		return "";
	}

	private static long millis(JsonObject o) {
		try {
			return Long.parseLong(PlatformApi.str(o, "dateline", "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

}
