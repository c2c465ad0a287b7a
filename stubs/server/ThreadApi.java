/*
 * Part of the stand-in for the app's forum/platform server (see ForumServer): threads and replies.
 */
package server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The threads part of the stand-in server: thread lists (focus lists, a board's threads, search),
 * a thread's posts page by page, replies, favourites, reports and the chunked picture upload of
 * the app's MulUploadPicService.
 *
 * Data files: threads.json [{tid, fid, subject, author, authorid, dateline, views, digest,
 * posts:[{pid, author, authorid, dateline, message}]}] (messages in the forum's BBCode; the first
 * post is the thread itself). Written by the server: threads.json (replies), favorites.json
 * {uid:[{favid, idtype "tid"|"fid", id, dateline}]}, reports.json [...], files/upload/.
 */
class ThreadApi {
	/** Posts on one page of a thread. */
	static final int POSTS_PER_PAGE = 10;
	/** Threads on one page of a list when the app sends no pagesize. */
	static final int THREADS_PER_PAGE = 20;

	private static final Pattern IMG = Pattern.compile("\\[img\\](.*?)\\[/img\\]", Pattern.CASE_INSENSITIVE);
	private static final Pattern TAG = Pattern.compile("\\[/?(quote|size|color|url|b|i|u)(=[^\\]]*)?\\]",
			Pattern.CASE_INSENSITIVE);

	private final DataStore store;
	private final ForumApi forum;

	ThreadApi(ForumServer server) {
		this.store = server.getStore();
		this.forum = new ForumApi(server);
	}

	void register(Map<String, ForumServer.Api> h) {
		h.put("focusListPath", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return focusList(req);
			}
		});
		h.put("forumThreadPath", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return forumThreads(req);
			}
		});
		h.put("searchThreadPath", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return search(req);
			}
		});
		h.put("threadDetailPath", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return threadDetail(req);
			}
		});
		h.put("replyThreadPath", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return reply(req);
			}
		});
		h.put("myFavForumPath", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return myFavForum(req);
			}
		});
		h.put("saveFavThreadPath", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return saveFav(req, "tid");
			}
		});
		h.put("saveFavForumPath", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return saveFav(req, "fid");
			}
		});
		h.put("deleFavPath", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return deleteFav(req);
			}
		});
		h.put("reportPath", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return report(req);
			}
		});
		h.put("uploadPicPath", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return upload(req);
			}
		});
	}

	/** order (hot|new|reply|pic|digest), page, pagesize -> {erron, nowPage, totalPage, data:{forumlist:[row]}} */
	private Reply focusList(Req req) throws IOException {
		final String order = req.get("order", "new");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject t : threads()) {
			if ("pic".equals(order) && !hasPic(t)) {
				continue;
			}
			if ("digest".equals(order) && !"1".equals(PlatformApi.str(t, "digest", "0"))) {
				continue;
			}
			list.add(t);
		}
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				if ("hot".equals(order)) {
					return Long.compare(num(b, "views"), num(a, "views"));
				}
				if ("reply".equals(order)) {
					return Long.compare(lastPost(b), lastPost(a));
				}
				return Long.compare(num(b, "dateline"), num(a, "dateline"));
			}
		});
		return listPage(req, list);
	}

	/** fid, page, pagesize -> as focusList, the board's threads, latest reply first */
	private Reply forumThreads(Req req) throws IOException {
		String fid = req.get("fid", "");
		if (forumName(fid) == null) {
			return Reply.error(ForumServer.ERR, "版块不存在");
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject t : threads()) {
			if (fid.equals(PlatformApi.str(t, "fid", ""))) {
				list.add(t);
			}
		}
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(lastPost(b), lastPost(a));
			}
		});
		return listPage(req, list);
	}

	private Reply listPage(Req req, List<JsonObject> list) throws IOException {
		int size = positive(PlatformApi.intParam(req, "pagesize"), THREADS_PER_PAGE);
		int total = Math.max(1, (list.size() + size - 1) / size);
		int page = Math.min(positive(PlatformApi.intParam(req, "page"), 1), total);
		JsonArray rows = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
			rows.add(row(list.get(i)));
		}
		JsonObject data = new JsonObject();
		data.add("forumlist", rows);
		JsonObject o = Reply.ok();
		o.addProperty("nowPage", String.valueOf(page));
		o.addProperty("totalPage", String.valueOf(total));
		o.add("data", data);
		return Reply.json(o);
	}

	/** kw, page -> {erron, data:[row], nowPage, totalPage}; threads whose subject or posts hold kw */
	private Reply search(Req req) throws IOException {
		String kw = req.get("kw", "").trim().toLowerCase(Locale.ROOT);
		if (kw.length() == 0) {
			return Reply.error(ForumServer.ERR, "请输入搜索关键字");
		}
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject t : threads()) {
			boolean hit = PlatformApi.str(t, "subject", "").toLowerCase(Locale.ROOT).contains(kw);
			for (JsonElement p : posts(t)) {
				hit = hit || PlatformApi.str(p.getAsJsonObject(), "message", "").toLowerCase(Locale.ROOT).contains(kw);
			}
			if (hit) {
				found.add(t);
			}
		}
		int size = THREADS_PER_PAGE;
		int total = Math.max(1, (found.size() + size - 1) / size);
		int page = Math.min(positive(PlatformApi.intParam(req, "page"), 1), total);
		JsonArray rows = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
			rows.add(row(found.get(i)));
		}
		JsonObject o = Reply.ok();
		o.add("data", rows);
		o.addProperty("nowPage", String.valueOf(page));
		o.addProperty("totalPage", String.valueOf(total));
		return Reply.json(o);
	}

	/**
	 * tid, page (0 or missing: the first) -> {erron, nowPage, totalPage, data:{tid, fid, forumname,
	 * subject, replies, views, postlist:[{pid, floor, author, authorid, dateline, message, imgs:[url],
	 * quote}], imgList:[{msg:url}]}}; message is the text without BBCode, imgList the page's pictures
	 */
	private Reply threadDetail(Req req) throws IOException {
		JsonObject t = thread(req.get("tid", ""));
		if (t == null) {
			return Reply.error(ForumServer.ERR, "主题不存在或已被删除");
		}
		JsonArray posts = posts(t);
		int total = Math.max(1, (posts.size() + POSTS_PER_PAGE - 1) / POSTS_PER_PAGE);
		int page = Math.min(positive(PlatformApi.intParam(req, "page"), 1), total);
		JsonArray postlist = new JsonArray();
		JsonArray imgList = new JsonArray();
		for (int i = (page - 1) * POSTS_PER_PAGE; i < Math.min(posts.size(), page * POSTS_PER_PAGE); i++) {
			JsonObject p = posts.get(i).getAsJsonObject();
			String raw = PlatformApi.str(p, "message", "");
			JsonArray imgs = new JsonArray();
			Matcher m = IMG.matcher(raw);
			while (m.find()) {
				String url = m.group(1).trim();
				imgs.add(url);
				JsonObject img = new JsonObject();
				img.addProperty("msg", url);
				imgList.add(img);
			}
			String text = TAG.matcher(IMG.matcher(raw).replaceAll("")).replaceAll("").trim();
			JsonObject o = new JsonObject();
			o.addProperty("pid", PlatformApi.str(p, "pid", ""));
			o.addProperty("floor", String.valueOf(i + 1));
			o.addProperty("author", PlatformApi.str(p, "author", ""));
			o.addProperty("authorid", PlatformApi.str(p, "authorid", ""));
			o.addProperty("dateline", date(PlatformApi.str(p, "dateline", "")));
			o.addProperty("message", text);
			o.add("imgs", imgs);
			o.addProperty("quote", text.length() > 100 ? text.substring(0, 100) + "..." : text);
			postlist.add(o);
		}
		JsonObject data = row(t);
		data.add("postlist", postlist);
		data.add("imgList", imgList);
		synchronized (store) {
			JsonArray all = store.readArray("threads.json");
			JsonObject stored = find(all, "tid", PlatformApi.str(t, "tid", ""));
			if (stored != null) {
				stored.addProperty("views", String.valueOf(num(stored, "views") + 1));
				store.write("threads.json", all);
			}
		}
		JsonObject o = Reply.ok();
		o.addProperty("nowPage", String.valueOf(page));
		o.addProperty("totalPage", String.valueOf(total));
		o.add("data", data);
		return Reply.json(o);
	}

	/** message, token, tid -> {erron, msg}: the message becomes the thread's last post */
	private Reply reply(Req req) throws IOException {
		String uid = forum.uidOf(req.get("token"));
		if (uid == null) {
			return Reply.error(ForumServer.ERR_TOKEN, "请先登录");
		}
		String message = req.get("message", "");
		if (message.trim().length() == 0) {
			return Reply.error(ForumServer.ERR, "回复内容不能为空");
		}
		synchronized (store) {
			JsonArray all = store.readArray("threads.json");
			JsonObject t = find(all, "tid", req.get("tid", ""));
			if (t == null) {
				return Reply.error(ForumServer.ERR, "主题不存在或已被删除");
			}
			JsonArray posts = posts(t);
			long maxPid = 0;
			for (JsonObject th : objects(all)) {
				for (JsonElement p : posts(th)) {
					maxPid = Math.max(maxPid, num(p.getAsJsonObject(), "pid"));
				}
			}
			JsonObject p = new JsonObject();
			p.addProperty("pid", String.valueOf(maxPid + 1));
			p.addProperty("author", userName(uid));
			p.addProperty("authorid", uid);
			p.addProperty("dateline", String.valueOf(System.currentTimeMillis()));
			p.addProperty("message", message);
			posts.add(p);
			t.add("posts", posts);
			store.write("threads.json", all);
		}
		JsonObject o = Reply.ok();
		o.addProperty("msg", "回复发表成功");
		return Reply.json(o);
	}

	/** token, page, pagesize -> {erron, data:{favoriteList:[{favid, fid, forumname, icon}]}} */
	private Reply myFavForum(Req req) throws IOException {
		String uid = forum.uidOf(req.get("token"));
		if (uid == null) {
			return Reply.error(ForumServer.ERR_TOKEN, "请先登录");
		}
		JsonArray list = new JsonArray();
		for (JsonObject f : favorites(uid)) {
			if ("fid".equals(PlatformApi.str(f, "idtype", ""))) {
				String fid = PlatformApi.str(f, "id", "");
				JsonObject o = new JsonObject();
				o.addProperty("favid", PlatformApi.str(f, "favid", ""));
				o.addProperty("fid", fid);
				String name = forumName(fid);
				o.addProperty("forumname", name == null ? "" : name);
				o.addProperty("icon", "");
				list.add(o);
			}
		}
		JsonObject data = new JsonObject();
		data.add("favoriteList", list);
		return Reply.okData(data);
	}

	/** id, token -> {erron, msg}: a thread (idtype tid) or a board (fid) into the user's favourites */
	private Reply saveFav(Req req, String idtype) throws IOException {
		String uid = forum.uidOf(req.get("token"));
		if (uid == null) {
			return Reply.error(ForumServer.ERR_TOKEN, "请先登录");
		}
		String id = req.get("id", "");
		if ("tid".equals(idtype) ? thread(id) == null : forumName(id) == null) {
			return Reply.error(ForumServer.ERR, "tid".equals(idtype) ? "主题不存在" : "版块不存在");
		}
		synchronized (store) {
			JsonObject all = store.readObject("favorites.json");
			JsonArray mine = all.has(uid) ? all.getAsJsonArray(uid) : new JsonArray();
			long maxId = 0;
			for (JsonObject f : objects(mine)) {
				if (idtype.equals(PlatformApi.str(f, "idtype", "")) && id.equals(PlatformApi.str(f, "id", ""))) {
					return Reply.error(ForumServer.ERR, "您已收藏过了");
				}
				maxId = Math.max(maxId, num(f, "favid"));
			}
			JsonObject f = new JsonObject();
			f.addProperty("favid", String.valueOf(maxId + 1));
			f.addProperty("idtype", idtype);
			f.addProperty("id", id);
			f.addProperty("dateline", String.valueOf(System.currentTimeMillis()));
			mine.add(f);
			all.add(uid, mine);
			store.write("favorites.json", all);
		}
		JsonObject o = Reply.ok();
		o.addProperty("msg", "收藏成功");
		return Reply.json(o);
	}

	/**
	 * checkall, favorite ("id1,id2"), idtype (tid or fid), token -> {erron, msg}: removes the user's
	 * favourites of that idtype whose tid/fid is listed
	 */
	private Reply deleteFav(Req req) throws IOException {
		String uid = forum.uidOf(req.get("token"));
		if (uid == null) {
			return Reply.error(ForumServer.ERR_TOKEN, "请先登录");
		}
		List<String> ids = new ArrayList<String>();
		for (String s : req.get("favorite", "").split(",")) {
			if (s.trim().length() > 0) {
				ids.add(s.trim());
			}
		}
		if (ids.isEmpty()) {
			return Reply.error(ForumServer.ERR, "请选择要删除的收藏");
		}
		String idtype = req.get("idtype", "");
		int removed = 0;
		synchronized (store) {
			JsonObject all = store.readObject("favorites.json");
			JsonArray mine = all.has(uid) ? all.getAsJsonArray(uid) : new JsonArray();
			JsonArray kept = new JsonArray();
			for (JsonObject f : objects(mine)) {
				if (idtype.equals(PlatformApi.str(f, "idtype", "")) && ids.contains(PlatformApi.str(f, "id", ""))) {
					removed++;
				} else {
					kept.add(f);
				}
			}
			all.add(uid, kept);
			store.write("favorites.json", all);
		}
		if (removed == 0) {
			return Reply.error(ForumServer.ERR, "收藏不存在");
		}
		JsonObject o = Reply.ok();
		o.addProperty("msg", "删除成功");
		return Reply.json(o);
	}

	/** tid, token, message -> {erron, msg}: appended to reports.json */
	private Reply report(Req req) throws IOException {
		String uid = forum.uidOf(req.get("token"));
		if (uid == null) {
			return Reply.error(ForumServer.ERR_TOKEN, "请先登录");
		}
		String tid = req.get("tid", "");
		if (thread(tid) == null) {
			return Reply.error(ForumServer.ERR, "主题不存在");
		}
		String message = req.get("message", "").trim();
		if (message.length() == 0) {
			return Reply.error(ForumServer.ERR, "请填写举报理由");
		}
		JsonObject rec = new JsonObject();
		rec.addProperty("tid", tid);
		rec.addProperty("uid", uid);
		rec.addProperty("message", message);
		rec.addProperty("time", String.valueOf(System.currentTimeMillis()));
		store.append("reports.json", rec);
		JsonObject o = Reply.ok();
		o.addProperty("msg", "举报成功，感谢您的反馈");
		return Reply.json(o);
	}

	/**
	 * One chunk of a picture (MulUploadPicService): the body is the bytes, "Content-Range: bytes
	 * a-b/total" where they go, Session-ID the file. A chunk that does not continue the stored part
	 * is refused (400). 201 while bytes are missing; 200 {data:[{imgUrl}]} for the last chunk.
	 */
	private Reply upload(Req req) throws IOException {
		String session = req.header("Session-ID");
		String range = req.header("Content-Range");
		Matcher m = range == null ? null : Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)").matcher(range.trim());
		if (session == null || m == null || !m.matches() || req.body == null) {
			return new Reply(400, "text/plain; charset=utf-8", "bad upload".getBytes(DataStore.UTF8));
		}
		String name = session.replaceAll("[^A-Za-z0-9_-]", "_");
		long from = Long.parseLong(m.group(1));
		long to = Long.parseLong(m.group(2));
		long total = Long.parseLong(m.group(3));
		File dir = new File(store.getFilesDir(), "upload");
		dir.mkdirs();
		File part = new File(dir, name + ".part");
		synchronized (this) {
			if (from == 0) {
				part.delete();
			}
			if (part.length() != from || to - from + 1 != req.body.length) {
				return new Reply(400, "text/plain; charset=utf-8", "bad range".getBytes(DataStore.UTF8));
			}
			OutputStream out = new FileOutputStream(part, true);
			try {
				out.write(req.body);
			} finally {
				out.close();
			}
			if (to + 1 < total) {
				return new Reply(201, "text/plain; charset=utf-8", new byte[0]);
			}
			File done = new File(dir, name + ".jpg");
			done.delete();
			if (!part.renameTo(done)) {
				throw new IOException("cannot keep " + done);
			}
		}
		JsonArray data = new JsonArray();
		JsonObject img = new JsonObject();
		img.addProperty("imgUrl", store.fileUrl("upload/" + name + ".jpg"));
		data.add(img);
		JsonObject o = Reply.ok();
		o.add("data", data);
		return Reply.json(o);
	}

	/** The list row of a thread (what the app's PostsBean reads). */
	private JsonObject row(JsonObject t) throws IOException {
		JsonArray posts = posts(t);
		String fid = PlatformApi.str(t, "fid", "");
		String name = forumName(fid);
		JsonObject o = new JsonObject();
		o.addProperty("tid", PlatformApi.str(t, "tid", ""));
		o.addProperty("fid", fid);
		o.addProperty("forumname", name == null ? "" : name);
		o.addProperty("subject", PlatformApi.str(t, "subject", ""));
		o.addProperty("author", PlatformApi.str(t, "author", ""));
		o.addProperty("authorid", PlatformApi.str(t, "authorid", ""));
		o.addProperty("dateline", date(PlatformApi.str(t, "dateline", "")));
		o.addProperty("lastpost", date(String.valueOf(lastPost(t))));
		o.addProperty("replies", String.valueOf(Math.max(0, posts.size() - 1)));
		o.addProperty("views", PlatformApi.str(t, "views", "0"));
		o.addProperty("digest", PlatformApi.str(t, "digest", "0"));
		o.addProperty("pic", hasPic(t) ? "1" : "0");
		return o;
	}

	private List<JsonObject> threads() throws IOException {
		return objects(store.readArray("threads.json"));
	}

	private JsonObject thread(String tid) throws IOException {
		return find(store.readArray("threads.json"), "tid", tid);
	}

	private List<JsonObject> favorites(String uid) throws IOException {
		JsonObject all = store.readObject("favorites.json");
		return all.has(uid) && all.get(uid).isJsonArray() ? objects(all.getAsJsonArray(uid))
				: new ArrayList<JsonObject>();
	}

	/** The title of a board (a forum or sub-forum of forums.json), or null. */
	private String forumName(String fid) throws IOException {
		JsonArray groups = store.readObject("forums.json").getAsJsonArray("forumlist");
		return groups == null ? null : findForum(groups, fid);
	}

	private static String findForum(JsonArray nodes, String fid) {
		for (JsonObject n : objects(nodes)) {
			if (fid.equals(PlatformApi.str(n, "fid", "")) && fid.length() > 0) {
				return PlatformApi.str(n, "title", "");
			}
			JsonElement c = n.get("childrens");
			if (c != null && c.isJsonArray()) {
				String found = findForum(c.getAsJsonArray(), fid);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private String userName(String uid) throws IOException {
		for (JsonObject u : objects(store.readArray("users.json"))) {
			if (uid.equals(PlatformApi.str(u, "uid", ""))) {
				return PlatformApi.str(u, "username", "");
			}
		}
		return "";
	}

	private static JsonArray posts(JsonObject t) {
		JsonElement p = t.get("posts");
		return p != null && p.isJsonArray() ? p.getAsJsonArray() : new JsonArray();
	}

	private static boolean hasPic(JsonObject t) {
		for (JsonElement p : posts(t)) {
			if (IMG.matcher(PlatformApi.str(p.getAsJsonObject(), "message", "")).find()) {
				return true;
			}
		}
		return false;
	}

	private static long lastPost(JsonObject t) {
		JsonArray posts = posts(t);
		return posts.size() == 0 ? num(t, "dateline") : num(posts.get(posts.size() - 1).getAsJsonObject(), "dateline");
	}

	static JsonObject find(JsonArray list, String field, String value) {
		for (JsonObject o : objects(list)) {
			if (value.length() > 0 && value.equals(PlatformApi.str(o, field, ""))) {
				return o;
			}
		}
		return null;
	}

	static List<JsonObject> objects(JsonArray a) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : a) {
			if (e.isJsonObject()) {
				list.add(e.getAsJsonObject());
			}
		}
		return list;
	}

	static long num(JsonObject o, String key) {
		try {
			return Long.parseLong(PlatformApi.str(o, key, "0").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static int positive(Integer v, int def) {
		return v == null || v < 1 ? def : v;
	}

	/** epoch millis -> "yyyy-MM-dd HH:mm"; other text is kept. Shared by the other handlers. */
	static String date(String millis) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(Long.parseLong(millis)));
		} catch (NumberFormatException e) {
			return millis;
		}
	}
}
