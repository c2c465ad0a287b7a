/*
 * Part of the stand-in for the app's forum/platform server (see ForumServer): the user's space.
 */
package server;

import static server.ThreadApi.find;
import static server.ThreadApi.objects;
import static server.ThreadApi.num;
import static server.ThreadApi.positive;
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

/**
 * The "my space" part of the stand-in server: the user's own threads (myThreadPath) and favourite
 * threads (myFavThreadPath, the URL the app's PersonalInfoView gives MyFavService). It reads the
 * files ThreadApi keeps: threads.json (authorid is the poster) and favorites.json
 * {uid:[{favid, idtype, id, dateline}]}. Login, register and user info are in ForumApi.
 */
class UserApi {
	/** Threads on one page of "my threads" (the app sends no pagesize). */
	static final int THREADS_PER_PAGE = 20;

	private final DataStore store;
	private final ForumApi forum;

	UserApi(ForumServer server) {
		this.store = server.getStore();
		this.forum = new ForumApi(server);
	}

	void register(Map<String, ForumServer.Api> h) {
		h.put("myThreadPath", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return myThreads(req);
			}
		});
		h.put("myFavThreadPath", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return myFavThreads(req);
			}
		});
	}

	/**
	 * token, page -> {erron:"0", data:[row], nowPage, nextPage}: the token's user's threads, newest
	 * first; nextPage is "" on the last page, and a page past the end has an empty data
	 */
	private Reply myThreads(Req req) throws IOException {
		String uid = forum.uidOf(req.get("token"));
		if (uid == null) {
			return Reply.error(ForumServer.ERR_TOKEN, "请先登录");
		}
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject t : objects(store.readArray("threads.json"))) {
			if (uid.equals(PlatformApi.str(t, "authorid", ""))) {
				mine.add(t);
			}
		}
		Collections.sort(mine, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(num(b, "dateline"), num(a, "dateline"));
			}
		});
		int page = positive(PlatformApi.intParam(req, "page"), 1);
		JsonArray rows = new JsonArray();
		for (int i = (page - 1) * THREADS_PER_PAGE; i < Math.min(mine.size(), page * THREADS_PER_PAGE); i++) {
			rows.add(row(mine.get(i)));
		}
		JsonObject o = Reply.ok();
		o.add("data", rows);
		o.addProperty("nowPage", String.valueOf(page));
		o.addProperty("nextPage", mine.size() > page * THREADS_PER_PAGE ? String.valueOf(page + 1) : "");
		return Reply.json(o);
	}

	/**
	 * token, page, pagesize -> {erron:"0", nowPage, totalPage, data:{favoriteList:[{favid, id,
	 * title, dateline}]}}: the token's user's favourite threads, newest first
	 */
	private Reply myFavThreads(Req req) throws IOException {
		String uid = forum.uidOf(req.get("token"));
		if (uid == null) {
			return Reply.error(ForumServer.ERR_TOKEN, "请先登录");
		}
		JsonObject all = store.readObject("favorites.json");
		List<JsonObject> favs = new ArrayList<JsonObject>();
		if (all.has(uid) && all.get(uid).isJsonArray()) {
			for (JsonObject f : objects(all.getAsJsonArray(uid))) {
				if ("tid".equals(PlatformApi.str(f, "idtype", ""))) {
					favs.add(f);
				}
			}
		}
		Collections.sort(favs, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(num(b, "dateline"), num(a, "dateline"));
			}
		});
		JsonArray threads = store.readArray("threads.json");
		int size = positive(PlatformApi.intParam(req, "pagesize"), THREADS_PER_PAGE);
		int total = Math.max(1, (favs.size() + size - 1) / size);
		int page = positive(PlatformApi.intParam(req, "page"), 1);
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(favs.size(), page * size); i++) {
			JsonObject f = favs.get(i);
			String tid = PlatformApi.str(f, "id", "");
			JsonObject t = find(threads, "tid", tid);
			JsonObject o = new JsonObject();
			o.addProperty("favid", PlatformApi.str(f, "favid", ""));
			o.addProperty("id", tid);
			o.addProperty("title", t == null ? "" : PlatformApi.str(t, "subject", ""));
			o.addProperty("dateline", date(PlatformApi.str(f, "dateline", "")));
			list.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("favoriteList", list);
		JsonObject o = Reply.ok();
		o.addProperty("nowPage", String.valueOf(page));
		o.addProperty("totalPage", String.valueOf(total));
		o.add("data", data);
		return Reply.json(o);
	}

	/** A thread list row with the fields the app's PostsBean reads. */
	private static JsonObject row(JsonObject t) {
		JsonElement p = t.get("posts");
		int posts = p != null && p.isJsonArray() ? p.getAsJsonArray().size() : 0;
		JsonObject o = new JsonObject();
		o.addProperty("tid", PlatformApi.str(t, "tid", ""));
		o.addProperty("fid", PlatformApi.str(t, "fid", ""));
		o.addProperty("subject", PlatformApi.str(t, "subject", ""));
		o.addProperty("author", PlatformApi.str(t, "author", ""));
		o.addProperty("authorid", PlatformApi.str(t, "authorid", ""));
		o.addProperty("dateline", date(PlatformApi.str(t, "dateline", "")));
		o.addProperty("replies", String.valueOf(Math.max(0, posts - 1)));
		o.addProperty("views", PlatformApi.str(t, "views", "0"));
		return o;
	}





}
