/*
 * Part of the stand-in for the IM server (see IMServer): accounts and sessions.
 */
package imserver;

import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Account and session commands (am.imsdk.user.request.*): hello, register, the logins, user info,
 * uid lookup, password change and setup ids.
 */
class UserCommands {
	static final int HELLO = 10100;
	static final int REGISTER = 10101;
	static final int LOGIN = 10102;
	static final int SET_INFO = 10104;
	static final int GET_INFO = 10105;
	static final int GET_UID = 10106;
	static final int MODIFY_PASSWORD = 10107;
	static final int PURE = 10111;
	static final int GET_SETUP_ID = 11001;
	static final int SET_SETUP_ID = 11002;

	/** the client's own rules (IMParamJudge) */
	private static final Pattern APP_KEY = Pattern.compile("[a-zA-Z0-9]{24}");
	private static final Pattern CUSTOM_USER_ID = Pattern.compile("[a-zA-Z0-9_@.]{1,32}");
	/** the client sends md5 hex of the password */
	private static final Pattern PASSWORD = Pattern.compile("[0-9a-fA-F]{32}");

	private final IMServer server;
	private final Store store;

	UserCommands(IMServer server) {
		this.server = server;
		this.store = server.getStore();
	}

	void install() {
		// A hello also hands over messages that waited while the user was away.
		server.handle(HELLO, false, new IMServer.Handler() {
			@Override
			public Reply handle(Request r) {
				deliverLater(r);
				return Reply.ok();
			}
		});
		server.handle(REGISTER, false, new IMServer.Handler() {
			@Override
			public Reply handle(Request r) throws Exception {
				return register(r);
			}
		});
		server.handle(LOGIN, false, new IMServer.Handler() {
			@Override
			public Reply handle(Request r) throws Exception {
				return loginByUid(r);
			}
		});
		server.handle(PURE, false, new IMServer.Handler() {
			@Override
			public Reply handle(Request r) throws Exception {
				return pure(r);
			}
		});
		server.handle(SET_INFO, true, new IMServer.Handler() {
			@Override
			public Reply handle(Request r) throws Exception {
				return setInfo(r);
			}
		});
		server.handle(GET_INFO, true, new IMServer.Handler() {
			@Override
			public Reply handle(Request r) throws Exception {
				return getInfo(r);
			}
		});
		server.handle(GET_UID, true, new IMServer.Handler() {
			@Override
			public Reply handle(Request r) throws Exception {
				return getUid(r);
			}
		});
		server.handle(MODIFY_PASSWORD, true, new IMServer.Handler() {
			@Override
			public Reply handle(Request r) throws Exception {
				return modifyPassword(r);
			}
		});
		server.handle(GET_SETUP_ID, true, new IMServer.Handler() {
			@Override
			public Reply handle(Request r) {
				JsonObject o = new JsonObject();
				o.addProperty("setupid", store.newSetupId());
				deliverLater(r);
				return Reply.ok(o);
			}
		});
		server.handle(SET_SETUP_ID, true, new IMServer.Handler() {
			@Override
			public Reply handle(Request r) throws Exception {
				long setupId = r.getLong("setupid");
				if (setupId <= 0) {
					return Reply.error(IMServer.ERR_BAD_REQUEST, "setupid must be positive");
				}
				synchronized (store) {
					Store.Account a = store.account(r.uid());
					a.setupid = setupId;
					store.save();
				}
				r.conn.setupId = setupId;
				deliverLater(r);
				return Reply.ok();
			}
		});
	}

	/** Pushes the stored messages of the connection's user once the reply is out. */
	private void deliverLater(final Request r) {
		if (r.uid() == 0) {
			return;
		}
		r.afterReply(new Runnable() {
			@Override
			public void run() {
				server.deliverPending(r.conn);
			}
		});
	}

	static String appKey(Request r) throws Request.BadRequest {
		String appKey = r.getString("appkey");
		if (!APP_KEY.matcher(appKey).matches()) {
			throw new Request.BadRequest("illegal appkey");
		}
		return appKey;
	}

	private static String password(Request r) throws Request.BadRequest {
		String password = r.getString("password");
		if (!PASSWORD.matcher(password).matches()) {
			throw new Request.BadRequest("illegal password (md5 hex expected)");
		}
		return password.toLowerCase();
	}

	private static String customUserId(Request r) throws Request.BadRequest {
		String cid = r.getString("cid");
		if (!CUSTOM_USER_ID.matcher(cid).matches()) {
			throw new Request.BadRequest("illegal cid");
		}
		return cid;
	}

	/** 10101: a new user (with the given cid, or one made up), logged in at once. */
	private Reply register(Request r) throws Request.BadRequest {
		String appKey = appKey(r);
		String password = password(r);
		String cid = r.has("cid") && r.getString("cid").length() > 0 ? customUserId(r) : null;
		if (cid != null && store.findAccount(appKey, cid) != null) {
			return Reply.error(IMServer.ERR_EXISTS, "CustomUserID Already Exist");
		}
		return server.login(r, store.createAccount(appKey, cid, password));
	}

	/** 10102: login by uid; with auto:1 the device's setup id must be the one bound last. */
	private Reply loginByUid(Request r) throws Request.BadRequest {
		String appKey = appKey(r);
		String password = password(r);
		Store.Account a = store.account(r.getLong("uid"));
		if (a == null || !a.appkey.equals(appKey)) {
			return Reply.error(IMServer.ERR_NO_USER, "no such user");
		}
		if (r.has("cid") && !a.cid.equals(r.getString("cid"))) {
			return Reply.error(IMServer.ERR_NO_USER, "uid and cid do not match");
		}
		if (!a.password.equals(password)) {
			return Reply.error(IMServer.ERR_WRONG_PASSWORD, "Wrong Password");
		}
		long setupId = 0;
		if (r.optLong("auto", 0) == 1) {
			setupId = r.getLong("setupid");
			if (a.setupid != 0 && a.setupid != setupId) {
				return Reply.error(IMServer.ERR_LOGIN_CONFLICT, "Login Conflict: the user logged in on another device");
			}
		}
		Reply reply = server.login(r, a);
		r.conn.setupId = setupId;
		return reply;
	}

	/** 10111: login:1 logs in by cid, login:0 registers the cid and logs in. */
	private Reply pure(Request r) throws Request.BadRequest {
		String appKey = appKey(r);
		String cid = customUserId(r);
		String password = password(r);
		Store.Account a = store.findAccount(appKey, cid);
		if (r.getLong("login") == 0) {
			if (a != null) {
				return Reply.error(IMServer.ERR_EXISTS, "CustomUserID Already Exist");
			}
			return server.login(r, store.createAccount(appKey, cid, password));
		}
		if (a == null) {
			return Reply.error(IMServer.ERR_NO_USER, "no such user");
		}
		if (!a.password.equals(password)) {
			return Reply.error(IMServer.ERR_WRONG_PASSWORD, "Wrong Password");
		}
		return server.login(r, a);
	}

	/** 10104: base info and/or extra info (base64 strings, kept as sent). */
	private Reply setInfo(Request r) throws Request.BadRequest {
		if (!r.has("baseinfo") && !r.has("exinfo")) {
			return Reply.error(IMServer.ERR_BAD_REQUEST, "nothing to set");
		}
		synchronized (store) {
			Store.Account a = store.account(r.uid());
			if (r.has("baseinfo")) {
				a.baseinfo = r.getString("baseinfo");
			}
			if (r.has("exinfo")) {
				a.exinfo = r.getString("exinfo");
			}
			store.save();
		}
		return Reply.ok();
	}

	/** 10105: {infolist} in the order of uidlist, with the asked properties (empty for unknown users). */
	private Reply getInfo(Request r) throws Request.BadRequest {
		JsonArray uids = r.getArray("uidlist");
		JsonArray props = r.getArray("propertylist");
		JsonArray list = new JsonArray();
		for (JsonElement e : uids) {
			long uid;
			try {
				uid = e.getAsLong();
			} catch (RuntimeException x) {
				throw new Request.BadRequest("uidlist holds a non-number");
			}
			Store.Account a = store.account(uid);
			JsonObject info = new JsonObject();
			info.addProperty("uid", uid);
			for (JsonElement p : props) {
				String name = p.getAsString();
				if (name.equals("cid")) {
					info.addProperty("cid", a == null ? "" : a.cid);
				} else if (name.equals("baseinfo")) {
					info.addProperty("baseinfo", a == null ? "" : a.baseinfo);
				} else if (name.equals("exinfo")) {
					info.addProperty("exinfo", a == null ? "" : a.exinfo);
				}
			}
			list.add(info);
		}
		JsonObject o = new JsonObject();
		o.add("infolist", list);
		return Reply.ok(o);
	}

	/** 10106: {uidlist} in the order of cidlist, 0 for unknown ids. */
	private Reply getUid(Request r) throws Request.BadRequest {
		String appKey = appKey(r);
		JsonArray list = new JsonArray();
		for (JsonElement e : r.getArray("cidlist")) {
			Store.Account a = store.findAccount(appKey, e.getAsString());
			list.add(a == null ? 0 : a.uid);
		}
		JsonObject o = new JsonObject();
		o.add("uidlist", list);
		return Reply.ok(o);
	}

	/** 10107: {oldpsw, newpsw} as md5 hex; a wrong old password is 100. */
	private Reply modifyPassword(Request r) throws Request.BadRequest {
		String oldPassword = r.getString("oldpsw").toLowerCase();
		String newPassword = r.getString("newpsw");
		if (!PASSWORD.matcher(newPassword).matches()) {
			return Reply.error(IMServer.ERR_BAD_REQUEST, "illegal newpsw (md5 hex expected)");
		}
		synchronized (store) {
			Store.Account a = store.account(r.uid());
			if (!a.password.equals(oldPassword)) {
				return Reply.error(IMServer.ERR_WRONG_PASSWORD, "Wrong Password");
			}
			a.password = newPassword.toLowerCase();
			store.save();
		}
		return Reply.ok();
	}
}
