/*
 * Part of the stand-in for the app's forum/platform server (see ForumServer): the plaza.
 */
package server;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The plaza part of the platform API: the read feed (getRead), jokes, horoscopes, the picture
 * square with its votes, subscriptions (rss) and the "life" lists (deals). Data files:
 *   jokes.json      [{id, cat, title, content}]; getJokeInfoPath pages one cat (id) by p and limit
 *   horoscope.json  {data:[12 x {zongHe, aiQing, gongZuo, liCai, jianKang, shangTan, shuZi, yanSe,
 *                   suPei, lotConts}]} in sign order (Aries first); dayOfInfo is today (yyyyMMdd)
 *   pics.json       {pageSize, tabs:{<tab id>:{mark, pics:[{id, title, imgUrl, content, sourceFrom,
 *                   digg, bury, comments:[{userName, commentTime, commentContent, userAvatar}]}]}}}
 *   rss.json        [{id, name, sourceurl, mark, imageUrl, items:[{id, title, imgurl, sourceurl,
 *                   publishtime, content}]}] (newest item first)
 *   deals.json      {plates:[{id, parentid, name, childs:[{id, parentid, name, image, desc}]}],
 *                   lists:{<child id>:[{id, title, desc, image, time, views, content}]}}
 * The feed is built from these, in this order: mjtj (the picture tabs), xzys, mrbx (the first joke
 * of jokeCat in plaza_feed.json), dy (each subscription with its newest item).
 */
class PlazaApi {
	private final DataStore store;

	PlazaApi(ForumServer server) {
		this.store = server.getStore();
	}

	void register(Map<String, ForumServer.Api> h) {
		h.put("getRead", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				JsonObject o = Reply.ok();
				o.add("feed", feed());
				return Reply.json(o);
			}
		});
		h.put("getJokeInfoPath", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return jokes(req);
			}
		});
		h.put("getHoroscopePath", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return horoscope();
			}
		});
		h.put("getPicList", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return picList(req);
			}
		});
		h.put("getPicVeiw", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return picView(req);
			}
		});
		h.put("setDigBury", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return digBury(req);
			}
		});
		h.put("rssList", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return rssList(req);
			}
		});
		h.put("rssDetail", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return rssDetail(req);
			}
		});
		h.put("getLife", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				JsonObject o = Reply.ok();
				o.add("plaze", array(store.readObject("deals.json"), "plates"));
				return Reply.json(o);
			}
		});
		h.put("plazaListPath", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return dealsList(req, null);
			}
		});
		h.put("plazaSearch", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				String key = req.get("keyword", "").trim();
				if (key.length() == 0) {
					return Reply.error(ForumServer.ERR, "keyword missing");
				}
				return dealsList(req, key);
			}
		});
		h.put("plazaContent", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return dealsContent(req);
			}
		});
		h.put("updateView", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return updateView(req);
			}
		});
	}

	// ---- feed ----

	private JsonArray feed() throws IOException {
		JsonArray feed = new JsonArray();
		JsonObject cfg = store.readObject("plaza_feed.json");
		// 萌囧推荐: the tabs of the picture square, with the first picture title of each
		JsonObject tabs = object(store.readObject("pics.json"), "tabs");
		if (tabs.size() > 0) {
			JsonObject mjtj = new JsonObject();
			mjtj.addProperty("mark", "mjtj");
			JsonArray childs = new JsonArray();
			for (Map.Entry<String, JsonElement> e : tabs.entrySet()) {
				JsonObject tab = e.getValue().getAsJsonObject();
				String mark = PlatformApi.str(tab, "mark", "");
				JsonObject child = new JsonObject();
				child.addProperty("mark", mark);
				child.addProperty("id", e.getKey());
				childs.add(child);
				JsonArray prev = new JsonArray();
				for (JsonElement p : array(tab, "pics")) {
					JsonObject t = new JsonObject();
					t.addProperty("title", PlatformApi.str(p.getAsJsonObject(), "title", ""));
					prev.add(t);
					break;
				}
				mjtj.add(mark, prev);
			}
			mjtj.add("childs", childs);
			feed.add(mjtj);
		}
		// 星座运势 (the signs are fixed in the app)
		JsonObject xzys = new JsonObject();
		xzys.addProperty("mark", "xzys");
		feed.add(xzys);
		// 每日一笑: the first joke of the configured category
		String cat = PlatformApi.str(cfg, "jokeCat", "1");
		for (JsonElement e : store.readArray("jokes.json")) {
			JsonObject j = e.getAsJsonObject();
			if (cat.equals(PlatformApi.str(j, "cat", ""))) {
				JsonObject mrbx = new JsonObject();
				mrbx.addProperty("mark", "mrbx");
				mrbx.addProperty("id", cat);
				JsonObject c = new JsonObject();
				c.addProperty("content", PlatformApi.str(j, "content", ""));
				mrbx.add("mrbx", c);
				feed.add(mrbx);
				break;
			}
		}
		// 订阅: each subscription with its newest item
		JsonArray dyChilds = new JsonArray();
		for (JsonElement e : store.readArray("rss.json")) {
			JsonObject s = e.getAsJsonObject();
			JsonObject item = new JsonObject();
			for (String k : new String[] { "id", "name", "sourceurl", "mark", "imageUrl" }) {
				item.addProperty(k, PlatformApi.str(s, k, ""));
			}
			JsonArray items = array(s, "items");
			if (items.size() > 0) {
				JsonObject latest = items.get(0).getAsJsonObject();
				JsonObject content = new JsonObject();
				content.addProperty("id", PlatformApi.str(latest, "id", ""));
				content.addProperty("title", PlatformApi.str(latest, "title", ""));
				content.addProperty("publishtime", PlatformApi.str(latest, "publishtime", ""));
				content.addProperty("imgUrl", PlatformApi.str(latest, "imgurl", ""));
				content.addProperty("sourceurl", PlatformApi.str(latest, "sourceurl", ""));
				item.add("content", content);
			}
			dyChilds.add(item);
		}
		if (dyChilds.size() > 0) {
			JsonObject dy = new JsonObject();
			dy.addProperty("mark", "dy");
			dy.add("childs", dyChilds);
			feed.add(dy);
		}
		return feed;
	}

	// ---- jokes ----

	/** id (category), p (from 1), limit -> {data:[one page of jokes]} */
	private Reply jokes(Req req) throws IOException {
		String cat = req.get("id", "");
		Integer p = PlatformApi.intParam(req, "p");
		Integer limit = PlatformApi.intParam(req, "limit");
		if (p == null || p < 1) {
			return Reply.error(ForumServer.ERR, "p missing");
		}
		int size = limit == null || limit < 1 ? 10 : limit;
		JsonArray all = new JsonArray();
		for (JsonElement e : store.readArray("jokes.json")) {
			if (cat.equals(PlatformApi.str(e.getAsJsonObject(), "cat", ""))) {
				all.add(e);
			}
		}
		if (all.size() == 0) {
			return Reply.error(ForumServer.ERR, "no such joke category: " + cat);
		}
		return Reply.okData(page(all, p, size));
	}

	// ---- horoscope ----

	private Reply horoscope() throws IOException {
		JsonArray signs = array(store.readObject("horoscope.json"), "data");
		if (signs.size() == 0) {
			return Reply.error(ForumServer.ERR, "no horoscope");
		}
		String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		JsonArray out = new JsonArray();
		for (JsonElement e : signs) {
			JsonObject s = e.getAsJsonObject().deepCopy();
			s.addProperty("dayOfInfo", day);
			out.add(s);
		}
		return Reply.okData(out);
	}

	// ---- picture square ----

	/** id (tab), p -> {data:[{id, title, imgUrl}], nowPage, totalPage} */
	private Reply picList(Req req) throws IOException {
		JsonObject pics = store.readObject("pics.json");
		JsonObject tab = object(object(pics, "tabs"), req.get("id", ""));
		Integer p = PlatformApi.intParam(req, "p");
		if (!tab.has("pics")) {
			return Reply.error(ForumServer.ERR, "no such tab: " + req.get("id"));
		}
		if (p == null || p < 1) {
			return Reply.error(ForumServer.ERR, "p missing");
		}
		int size = Math.max(1, PlatformApi.intOf(pics, "pageSize"));
		JsonArray all = array(tab, "pics");
		JsonArray list = new JsonArray();
		for (JsonElement e : page(all, p, size)) {
			JsonObject pic = e.getAsJsonObject();
			JsonObject item = new JsonObject();
			for (String k : new String[] { "id", "title", "imgUrl" }) {
				item.addProperty(k, PlatformApi.str(pic, k, ""));
			}
			list.add(item);
		}
		JsonObject o = Reply.ok();
		o.add("data", list);
		o.addProperty("nowPage", String.valueOf(p));
		o.addProperty("totalPage", String.valueOf(Math.max(1, (all.size() + size - 1) / size)));
		return Reply.json(o);
	}

	/** id -> {data:{title, content, imgUrl, sourceFrom, bury, digg, commentList}} */
	private Reply picView(Req req) throws IOException {
		JsonObject pic = findPic(store.readObject("pics.json"), req.get("id", ""));
		if (pic == null) {
			return Reply.error(ForumServer.ERR, "no such picture: " + req.get("id"));
		}
		JsonObject d = new JsonObject();
		for (String k : new String[] { "title", "content", "imgUrl", "sourceFrom", "bury", "digg" }) {
			d.addProperty(k, PlatformApi.str(pic, k, k.equals("bury") || k.equals("digg") ? "0" : ""));
		}
		d.add("commentList", array(pic, "comments"));
		return Reply.okData(d);
	}

	/** id, type digg|bury: counts the vote in pics.json */
	private Reply digBury(Req req) throws IOException {
		String type = req.get("type", "");
		if (!"digg".equals(type) && !"bury".equals(type)) {
			return Reply.error(ForumServer.ERR, "type must be digg or bury");
		}
		synchronized (store) {
			JsonObject pics = store.readObject("pics.json");
			JsonObject pic = findPic(pics, req.get("id", ""));
			if (pic == null) {
				return Reply.error(ForumServer.ERR, "no such picture: " + req.get("id"));
			}
			pic.addProperty(type, String.valueOf(PlatformApi.intOf(pic, type) + 1));
			store.write("pics.json", pics);
		}
		return Reply.json(Reply.ok());
	}

	private static JsonObject findPic(JsonObject pics, String id) {
		for (Map.Entry<String, JsonElement> e : object(pics, "tabs").entrySet()) {
			for (JsonElement p : array(e.getValue().getAsJsonObject(), "pics")) {
				if (id.equals(PlatformApi.str(p.getAsJsonObject(), "id", null))) {
					return p.getAsJsonObject();
				}
			}
		}
		return null;
	}

	// ---- subscriptions ----

	private JsonObject findRss(String id, String mark) throws IOException {
		for (JsonElement e : store.readArray("rss.json")) {
			JsonObject s = e.getAsJsonObject();
			if (id.equals(PlatformApi.str(s, "id", null)) && (mark == null || mark.equals(PlatformApi.str(s, "mark", "")))) {
				return s;
			}
		}
		return null;
	}

	/** id (subscription), mark -> {data:[{id, sourceid, title, imgurl, sourceurl, grabtime, publishtime}]} */
	private Reply rssList(Req req) throws IOException {
		JsonObject s = findRss(req.get("id", ""), req.get("mark"));
		if (s == null) {
			return Reply.error(ForumServer.ERR, "no such subscription: " + req.get("id"));
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : array(s, "items")) {
			JsonObject it = e.getAsJsonObject();
			JsonObject o = new JsonObject();
			for (String k : new String[] { "id", "title", "imgurl", "sourceurl", "publishtime" }) {
				o.addProperty(k, PlatformApi.str(it, k, ""));
			}
			o.addProperty("sourceid", PlatformApi.str(s, "id", ""));
			o.addProperty("grabtime", PlatformApi.str(it, "publishtime", ""));
			list.add(o);
		}
		return Reply.okData(list);
	}

	/** id (item), mark -> {data:{id, title, content, publishtime, sourceurl}} */
	private Reply rssDetail(Req req) throws IOException {
		String id = req.get("id", "");
		String mark = req.get("mark");
		for (JsonElement e : store.readArray("rss.json")) {
			JsonObject s = e.getAsJsonObject();
			if (mark != null && !mark.equals(PlatformApi.str(s, "mark", ""))) {
				continue;
			}
			for (JsonElement i : array(s, "items")) {
				if (id.equals(PlatformApi.str(i.getAsJsonObject(), "id", null))) {
					return Reply.okData(i);
				}
			}
		}
		return Reply.error(ForumServer.ERR, "no such article: " + id);
	}

	// ---- deals ----

	/** id (list), keyword (null: all) -> {data:[{id, title, desc, image}]} */
	private Reply dealsList(Req req, String keyword) throws IOException {
		JsonObject lists = object(store.readObject("deals.json"), "lists");
		String id = req.get("id", "");
		if (!lists.has(id)) {
			return Reply.error(ForumServer.ERR, "no such list: " + id);
		}
		JsonArray out = new JsonArray();
		for (JsonElement e : lists.getAsJsonArray(id)) {
			JsonObject d = e.getAsJsonObject();
			String title = PlatformApi.str(d, "title", "");
			String desc = PlatformApi.str(d, "desc", "");
			if (keyword != null && !title.contains(keyword) && !desc.contains(keyword)) {
				continue;
			}
			JsonObject o = new JsonObject();
			o.addProperty("id", PlatformApi.str(d, "id", ""));
			o.addProperty("title", title);
			o.addProperty("desc", desc);
			o.addProperty("image", PlatformApi.str(d, "image", ""));
			out.add(o);
		}
		return Reply.okData(out);
	}

	private static JsonObject findDeal(JsonObject deals, String id) {
		for (Map.Entry<String, JsonElement> e : object(deals, "lists").entrySet()) {
			for (JsonElement d : e.getValue().getAsJsonArray()) {
				if (id.equals(PlatformApi.str(d.getAsJsonObject(), "id", null))) {
					return d.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** id -> {data:{id, title, content, image, time, views}} */
	private Reply dealsContent(Req req) throws IOException {
		JsonObject d = findDeal(store.readObject("deals.json"), req.get("id", ""));
		if (d == null) {
			return Reply.error(ForumServer.ERR, "no such item: " + req.get("id"));
		}
		JsonObject o = new JsonObject();
		for (String k : new String[] { "id", "title", "content", "image", "time", "views" }) {
			o.addProperty(k, PlatformApi.str(d, k, k.equals("views") ? "0" : ""));
		}
		return Reply.okData(o);
	}

	/** id: one more view */
	private Reply updateView(Req req) throws IOException {
		synchronized (store) {
			JsonObject deals = store.readObject("deals.json");
			JsonObject d = findDeal(deals, req.get("id", ""));
			if (d == null) {
				return Reply.error(ForumServer.ERR, "no such item: " + req.get("id"));
			}
			d.addProperty("views", String.valueOf(PlatformApi.intOf(d, "views") + 1));
			store.write("deals.json", deals);
		}
		return Reply.json(Reply.ok());
	}

	// ---- helpers ----

	/** Page p (from 1) of size items; past the end gives an empty array. */
	private static JsonArray page(JsonArray all, int p, int size) {
		JsonArray out = new JsonArray();
		for (int i = (p - 1) * size; i < all.size() && i < p * size; i++) {
			out.add(all.get(i));
		}
		return out;
	}

	private static JsonArray array(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	private static JsonObject object(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}
}
