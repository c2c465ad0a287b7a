/*
 * Part of the stand-in for the app's forum/platform server (see ForumServer): the platform API.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The platform ("product") API of the stand-in server: keys the app calls through
 * TorvivexConfig.getTorvivexPath. Params and reply shapes follow the callers in
 * com.torvivex.client.service.
 */
class PlatformApi {
	/** Every platform key of the app config (mapped to paths; unhandled ones answer "not implemented"). */
	static final String[] KEYS = { "startUpPath", "cdnPath", "coverPath", "adPath", "newAdPath",
			"adcountPath", "feedback", "getHome", "usercountPath", "tailPath", "updatePath",
			"getFixVersion", "uploadLogPath", "getJokeInfoPath", "plazaPath", "getRead", "getLife",
			"plazaListPath", "plazaSearch", "plazaContent", "updateView", "rssList", "rssDetail",
			"getResource", "setResource", "getPicList", "getPicVeiw", "setDigBury", "getHoroscopePath", "uploadPicPath" };

	/** ads.json type of the plaza ads (newAdPath) */
	static final String AD_TYPE_PLAZA = "3";

	private final DataStore store;

	PlatformApi(ForumServer server) {
		this.store = server.getStore();
	}

	void register(Map<String, ForumServer.Api> h) {
		h.put("startUpPath", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return startUp(req);
			}
		});
		h.put("cdnPath", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return Reply.json(cdn());
			}
		});
		h.put("coverPath", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return Reply.json(cover());
			}
		});
		h.put("adPath", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				String type = req.get("type");
				if (type == null || type.length() == 0) {
					return Reply.error(ForumServer.ERR, "type missing");
				}
				return Reply.json(ads(type));
			}
		});
		h.put("newAdPath", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return Reply.json(ads(AD_TYPE_PLAZA));
			}
		});
		h.put("adcountPath", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return adCount(req);
			}
		});
		h.put("feedback", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return feedback(req);
			}
		});
		h.put("getHome", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				JsonObject home = store.readObject("home.json");
				JsonObject data = new JsonObject();
				data.addProperty("name", str(home, "name", ""));
				data.addProperty("home", str(home, "home", "1"));
				return Reply.okData(data);
			}
		});
		h.put("usercountPath", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return userCount(req);
			}
		});
		h.put("tailPath", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return Reply.json(tail());
			}
		});
		h.put("updatePath", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				Integer code = intParam(req, "versionCode");
				if (code == null) {
					return Reply.error(ForumServer.ERR, "versionCode missing");
				}
				return Reply.json(version(code));
			}
		});
		h.put("getFixVersion", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				Integer fix = intParam(req, "fixVersion");
				if (fix == null) {
					return Reply.error(ForumServer.ERR, "fixVersion missing");
				}
				return Reply.json(fixVersion(fix));
			}
		});
		h.put("uploadLogPath", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return uploadLog(req);
			}
		});
	}

	/**
	 * Everything the app stores at start, in one reply: each key holds what the matching single
	 * API answers (StrartUpService reads each with getString and parses it on its own).
	 */
	private Reply startUp(Req req) throws IOException {
		JsonObject o = Reply.ok();
		o.add("cdn", cdn());
		o.add("cover", cover());
		o.add("push_ad", ads("2"));
		o.add("ad", ads("1"));
		Integer code = intParam(req, "versionCode");
		if (code != null) {
			o.add("version", version(code));
		}
		Integer fix = intParam(req, "fixVersion");
		if (fix != null) {
			o.add("getFixVersion", fixVersion(fix));
		}
		o.add("tail", tail());
		JsonObject home = store.readObject("home.json");
		JsonObject h = new JsonObject();
		h.addProperty("home", startUpHomeCode(str(home, "home", "1")));
		h.addProperty("name", str(home, "name", ""));
		o.add("home", h);
		JsonElement titles = store.read("plaza_titles.json");
		if (titles != null) {
			o.add("plazaTitles", titles);
		}
		JsonObject sw = store.readObject("switches.json");
		for (String k : new String[] { "getSiteSearchSwitch", "getPicSwitch" }) {
			if (sw.has(k)) {
				o.addProperty(k, str(sw, k, ""));
			}
		}
		return Reply.json(o);
	}

	/**
	 * The startup reply codes the home tab differently from getHome (see StrartUpService and
	 * GetHomeConfigService): getHome 1..5 is startup 0, 3, 2, 4, 1 (the same tab each).
	 */
	static int startUpHomeCode(String getHomeCode) {
		int[] map = { 0, 0, 3, 2, 4, 1 };
		try {
			int c = Integer.parseInt(getHomeCode.trim());
			return c >= 1 && c <= 5 ? map[c] : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** {erron, data:{cdn}} */
	private JsonObject cdn() throws IOException {
		JsonObject c = store.readObject("cdn.json");
		JsonObject data = new JsonObject();
		data.addProperty("cdn", str(c, "cdn", ""));
		JsonObject o = Reply.ok();
		o.add("data", data);
		return o;
	}

	/**
	 * {erron, status, data:[{imgUrl, imgLength}]}: an item naming a file under files/ gets its
	 * URL and its length from that file, so imgLength always matches what GET serves.
	 */
	private JsonObject cover() throws IOException {
		JsonObject c = store.readObject("cover.json");
		JsonArray items = new JsonArray();
		JsonArray src = c.has("data") && c.get("data").isJsonArray() ? c.getAsJsonArray("data") : new JsonArray();
		for (JsonElement e : src) {
			if (!e.isJsonObject()) {
				continue;
			}
			JsonObject in = e.getAsJsonObject();
			JsonObject item = new JsonObject();
			String file = str(in, "file", null);
			if (file != null) {
				File f = new File(store.getFilesDir(), file);
				if (!f.isFile()) {
					continue;
				}
				item.addProperty("imgUrl", store.fileUrl(file));
				item.addProperty("imgLength", String.valueOf(f.length()));
			} else {
				item.addProperty("imgUrl", str(in, "imgUrl", ""));
				item.addProperty("imgLength", str(in, "imgLength", "0"));
			}
			items.add(item);
		}
		JsonObject o = Reply.ok();
		o.addProperty("status", str(c, "status", "0"));
		o.add("data", items);
		return o;
	}

	/** {erron, data:[AdBean...]} with the ads of one type */
	private JsonObject ads(String type) throws IOException {
		JsonArray list = new JsonArray();
		for (JsonElement e : store.readArray("ads.json")) {
			if (e.isJsonObject() && type.equals(str(e.getAsJsonObject(), "type", ""))) {
				list.add(e);
			}
		}
		JsonObject o = Reply.ok();
		o.add("data", list);
		return o;
	}

	/** Counts a click on ad adid into adcount.json. */
	private Reply adCount(Req req) throws IOException {
		String adid = req.get("adid");
		if (adid == null || adid.length() == 0) {
			return Reply.error(ForumServer.ERR, "adid missing");
		}
		boolean known = false;
		for (JsonElement e : store.readArray("ads.json")) {
			if (e.isJsonObject() && adid.equals(str(e.getAsJsonObject(), "id", null))) {
				known = true;
			}
		}
		if (!known) {
			return Reply.error(ForumServer.ERR, "no such ad: " + adid);
		}
		synchronized (store) {
			JsonObject counts = store.readObject("adcount.json");
			long n = counts.has(adid) ? counts.get(adid).getAsLong() : 0;
			counts.addProperty(adid, n + 1);
			store.write("adcount.json", counts);
		}
		return Reply.json(Reply.ok());
	}

	/** Stores a feedback message; the app takes only the plain reply "1" as success. */
	private Reply feedback(Req req) throws IOException {
		String content = req.get("content");
		if (content == null || content.trim().length() == 0) {
			return Reply.error(ForumServer.ERR, "content missing");
		}
		JsonObject rec = new JsonObject();
		rec.addProperty("uid", req.get("uid", ""));
		rec.addProperty("title", req.get("title", ""));
		rec.addProperty("content", content);
		rec.addProperty("version", req.get("version", ""));
		rec.addProperty("time", String.valueOf(System.currentTimeMillis()));
		store.append("feedback.json", rec);
		return Reply.text("1");
	}

	/** Stores the posted device record (MDBYMobileInfoBean fields); plain "1" is success. */
	private Reply userCount(Req req) throws IOException {
		if (req.params.isEmpty()) {
			return Reply.error(ForumServer.ERR, "no device data");
		}
		JsonObject rec = new JsonObject();
		for (Map.Entry<String, String> e : req.params.entrySet()) {
			rec.addProperty(e.getKey(), e.getValue());
		}
		rec.addProperty("time", String.valueOf(System.currentTimeMillis()));
		store.append("devices.json", rec);
		return Reply.text("1");
	}

	/** {erron, data:{adname, adurl}} */
	private JsonObject tail() throws IOException {
		JsonObject t = store.readObject("tail.json");
		JsonObject data = new JsonObject();
		data.addProperty("adname", str(t, "adname", ""));
		data.addProperty("adurl", str(t, "adurl", ""));
		JsonObject o = Reply.ok();
		o.add("data", data);
		return o;
	}

	/** {erron, data:{neekUpdate, content, ...}}: an update when version.json has a newer versionCode. */
	private JsonObject version(int versionCode) throws IOException {
		JsonObject v = store.readObject("version.json");
		int newest = intOf(v, "versionCode");
		JsonObject data = new JsonObject();
		boolean need = newest > versionCode;
		data.addProperty("neekUpdate", need ? "true" : "false");
		data.addProperty("content", need ? str(v, "content", "") : "");
		data.addProperty("versionCode", String.valueOf(newest));
		data.addProperty("versionName", str(v, "versionName", ""));
		if (v.has("url")) {
			data.addProperty("url", str(v, "url", ""));
		}
		JsonObject o = Reply.ok();
		o.add("data", data);
		return o;
	}

	/** The same for the patch level: an update when version.json has a greater fixVersion. */
	private JsonObject fixVersion(int fixVersion) throws IOException {
		JsonObject v = store.readObject("version.json");
		int newest = intOf(v, "fixVersion");
		JsonObject data = new JsonObject();
		boolean need = newest > fixVersion;
		data.addProperty("neekUpdate", need ? "true" : "false");
		data.addProperty("content", need ? str(v, "fixContent", "") : "");
		data.addProperty("fixVersion", String.valueOf(newest));
		JsonObject o = Reply.ok();
		o.add("data", data);
		return o;
	}

	/** Multipart uid, log (file), logName: stores the file under logs/; plain "true" is success. */
	private Reply uploadLog(Req req) throws IOException {
		Req.Part log = req.parts.get("log");
		if (log == null || log.fileName == null) {
			return Reply.error(ForumServer.ERR, "log file missing");
		}
		String name = req.get("logName", log.fileName);
		name = new File(name.replace('\\', '/')).getName().replaceAll("[^A-Za-z0-9._-]", "_");
		if (name.length() == 0 || name.startsWith(".")) {
			name = "log_" + System.currentTimeMillis();
		}
		String uid = req.get("uid", "unknown").replaceAll("[^A-Za-z0-9_-]", "_");
		File dir = new File(store.getDir(), "logs/" + uid);
		dir.mkdirs();
		DataStore.writeFile(new File(dir, name), log.data);
		return Reply.text("true");
	}

	static String str(JsonObject o, String key, String def) {
		JsonElement e = o.get(key);
		if (e == null || e.isJsonNull()) {
			return def;
		}
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static int intOf(JsonObject o, String key) {
		try {
			return Integer.parseInt(str(o, key, "0").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** An int request field, or null when missing or not a number. */
	static Integer intParam(Req req, String name) {
		String v = req.get(name);
		if (v == null) {
			return null;
		}
		try {
			return Integer.valueOf(v.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
