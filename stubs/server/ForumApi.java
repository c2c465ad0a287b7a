/*
 * Part of the stand-in for the app's forum/platform server (see ForumServer): the forum API.
 */
package server;

import static server.ThreadApi.date;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The forum (bbs) API of the stand-in server: keys the app calls through
 * TorvivexConfig.getReqPath. The session is the form field "token" (tokens.json maps it to a
 * uid); users live in users.json.
 */
class ForumApi {
	/** Every forum key of the app config (mapped to paths; unhandled ones answer "not implemented"). */
	static final String[] KEYS = { "loginPath", "registerPath", "userInfoPath", "forumListTreePath",
			"myFavForumPath", "focusListPath", "myThreadPath", "searchThreadPath", "personalNoticePath",
			"personalMsgPath", "personalMsgDetailPath", "noticeNumPath", "saveFavThreadPath",
			"saveFavForumPath", "deleFavPath", "replyThreadPath", "reportPath", "getSignPluginPath",
			"signPath", "custominfoPath", "forumThreadPath", "threadDetailPath",
			"myFavThreadPath", "newThreadPath" };

	private static final SecureRandom RANDOM = new SecureRandom();

	private final DataStore store;

	ForumApi(ForumServer server) {
		this.store = server.getStore();
	}

	void register(Map<String, ForumServer.Api> h) {
		h.put("custominfoPath", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				JsonObject c = store.readObject("custominfo.json");
				return Reply.okData(c.has("data") ? c.get("data") : new JsonObject());
			}
		});
		h.put("loginPath", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return login(req);
			}
		});
		h.put("registerPath", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return register(req);
			}
		});
		h.put("forumListTreePath", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				JsonObject f = store.readObject("forums.json");
				JsonObject data = new JsonObject();
				data.add("forumlist", f.has("forumlist") ? f.get("forumlist") : new JsonArray());
				return Reply.okData(data);
			}
		});
		h.put("userInfoPath", new ForumServer.Api() {
			@Override
			public Reply handle(Req req) throws Exception {
				return userInfo(req);
			}
		});
	}

	/** username, password -> {erron:"0", token, data:{uid, avtUrl, ...user}} */
	private Reply login(Req req) throws IOException {
		String username = req.get("username", "").trim();
		String password = req.get("password", "");
		if (username.length() == 0 || password.length() == 0) {
			return Reply.error(ForumServer.ERR, "请输入用户名和密码");
		}
		synchronized (store) {
			JsonArray users = store.readArray("users.json");
			JsonObject user = findUser(users, "username", username);
			if (user == null || !hash(PlatformApi.str(user, "username", ""), password)
					.equals(PlatformApi.str(user, "password", ""))) {
				return Reply.error(ForumServer.ERR, "用户名或密码错误");
			}
			user.addProperty("lastVisit", String.valueOf(System.currentTimeMillis()));
			store.write("users.json", users);
			JsonObject o = Reply.ok();
			o.addProperty("token", newToken(PlatformApi.str(user, "uid", "")));
			o.add("data", userData(user));
			return Reply.json(o);
		}
	}

	/** username, password, password2, email -> as login, for the new user */
	private Reply register(Req req) throws IOException {
		String username = req.get("username", "").trim();
		String password = req.get("password", "");
		String password2 = req.get("password2", "");
		String email = req.get("email", "").trim();
		if (username.length() < 2 || username.length() > 15) {
			return Reply.error(ForumServer.ERR, "用户名长度应为2到15个字符");
		}
		if (password.length() < 6) {
			return Reply.error(ForumServer.ERR, "密码至少6位");
		}
		if (!password.equals(password2)) {
			return Reply.error(ForumServer.ERR, "两次输入的密码不一致");
		}
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return Reply.error(ForumServer.ERR, "邮箱地址无效");
		}
		synchronized (store) {
			JsonArray users = store.readArray("users.json");
			if (findUser(users, "username", username) != null) {
				return Reply.error(ForumServer.ERR, "用户名已被注册");
			}
			if (findUser(users, "email", email) != null) {
				return Reply.error(ForumServer.ERR, "邮箱已被注册");
			}
			long maxUid = 0;
			for (JsonElement e : users) {
				maxUid = Math.max(maxUid, PlatformApi.intOf(e.getAsJsonObject(), "uid"));
			}
			String now = String.valueOf(System.currentTimeMillis());
			JsonObject user = new JsonObject();
			user.addProperty("uid", String.valueOf(maxUid + 1));
			user.addProperty("username", username);
			user.addProperty("password", hash(username, password));
			user.addProperty("email", email);
			user.addProperty("avatar", "");
			user.addProperty("grouptitle", "新手上路");
			user.addProperty("regDate", now);
			user.addProperty("lastVisit", now);
			user.addProperty("credits", "0");
			users.add(user);
			store.write("users.json", users);
			JsonObject o = Reply.ok();
			o.addProperty("token", newToken(PlatformApi.str(user, "uid", "")));
			o.add("data", userData(user));
			return Reply.json(o);
		}
	}

	/** uid (empty: the token's user), token -> {erron:"0", data:{...user}} */
	private Reply userInfo(Req req) throws IOException {
		String me = uidOf(req.get("token"));
		if (me == null) {
			return Reply.error(ForumServer.ERR_TOKEN, "请先登录");
		}
		String uid = req.get("uid", me);
		JsonObject user = findUser(store.readArray("users.json"), "uid", uid);
		if (user == null) {
			return Reply.error(ForumServer.ERR, "用户不存在");
		}
		return Reply.okData(userData(user));
	}

	/** The uid of a token, or null when the token is missing or unknown. */
	String uidOf(String token) throws IOException {
		if (token == null || token.length() == 0) {
			return null;
		}
		JsonObject tokens = store.readObject("tokens.json");
		return tokens.has(token) ? tokens.get(token).getAsString() : null;
	}

	private String newToken(String uid) throws IOException {
		byte[] b = new byte[16];
		RANDOM.nextBytes(b);
		String token = hex(b);
		synchronized (store) {
			JsonObject tokens = store.readObject("tokens.json");
			tokens.addProperty(token, uid);
			store.write("tokens.json", tokens);
		}
		return token;
	}

	/** The user as the app's UserBean reads it (never the password or email). */
	private JsonObject userData(JsonObject u) {
		JsonObject d = new JsonObject();
		d.addProperty("uid", PlatformApi.str(u, "uid", ""));
		d.addProperty("userName", PlatformApi.str(u, "username", ""));
		String avatar = PlatformApi.str(u, "avatar", "");
		d.addProperty("avtUrl", avatar.length() == 0 ? "" : store.fileUrl(avatar));
		d.addProperty("friends", PlatformApi.str(u, "friends", "0"));
		d.addProperty("threads", PlatformApi.str(u, "threads", "0"));
		d.addProperty("grouptitle", PlatformApi.str(u, "grouptitle", ""));
		d.addProperty("regDate", date(PlatformApi.str(u, "regDate", "")));
		d.addProperty("olTime", PlatformApi.str(u, "olTime", "0"));
		d.addProperty("lastVisit", date(PlatformApi.str(u, "lastVisit", "")));
		d.addProperty("lastPost", date(PlatformApi.str(u, "lastPost", "")));
		d.addProperty("credits", PlatformApi.str(u, "credits", "0"));
		JsonElement ext = u.get("extcredits");
		d.add("extcredits", ext != null && ext.isJsonArray() ? ext : new JsonArray());
		return d;
	}


	private static JsonObject findUser(JsonArray users, String field, String value) {
		for (JsonElement e : users) {
			if (e.isJsonObject() && value.equalsIgnoreCase(PlatformApi.str(e.getAsJsonObject(), field, ""))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Stored password: sha-256 of "username:password" (username lower-cased), hex. */
	static String hash(String username, String password) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			return hex(md.digest((username.toLowerCase(Locale.ROOT) + ":" + password).getBytes(DataStore.UTF8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}
}
