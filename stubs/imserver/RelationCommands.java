/*
 * Part of the stand-in for the IM server (see IMServer): friends and blacklist.
 */
package imserver;

import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Friends and blacklist (am.imsdk.command2 FriendsUpdateCmd, TeamDelMemberFromWbCmd,
 * TeamGetMemberFromWbCmd): each user keeps their own lists, {type: 1 friends, 2 blacklist}.
 * Friend requests and answers are user messages the clients send themselves.
 */
class RelationCommands {
	static final int ADD = 50025;
	static final int DELETE = 50026;
	static final int GET = 50027;

	private final IMServer server;
	private final Store store;

	RelationCommands(IMServer server) {
		this.server = server;
		this.store = server.getStore();
	}

	void install() {
		server.handle(ADD, true, new IMServer.Handler() {
			@Override
			public Reply handle(Request r) throws Exception {
				long uid = r.getLong("uid");
				if (store.account(uid) == null) {
					return Reply.error(IMServer.ERR_NO_USER, "no such user: " + uid);
				}
				if (uid == r.uid()) {
					return Reply.error(IMServer.ERR_BAD_REQUEST, "cannot add oneself");
				}
				synchronized (store) {
					List<Long> list = list(r);
					if (!list.contains(uid)) {
						list.add(uid);
						store.save();
					}
				}
				return Reply.ok();
			}
		});
		server.handle(DELETE, true, new IMServer.Handler() {
			@Override
			public Reply handle(Request r) throws Exception {
				long uid = r.getLong("uid");
				synchronized (store) {
					if (!list(r).remove(uid)) {
						return Reply.error(IMServer.ERR_NO_USER, "not in the list: " + uid);
					}
					store.save();
				}
				return Reply.ok();
			}
		});
		server.handle(GET, true, new IMServer.Handler() {
			@Override
			public Reply handle(Request r) throws Exception {
				JsonArray a = new JsonArray();
				for (Long uid : list(r)) {
					a.add(uid);
				}
				JsonObject o = new JsonObject();
				o.add("uidlist", a);
				return Reply.ok(o);
			}
		});
	}

	/** The list of the request's type of the requesting user. */
	private List<Long> list(Request r) throws Request.BadRequest {
		long type = r.getLong("type");
		Store.Account a = store.account(r.uid());
		if (type == 1) {
			return a.friends;
		}
		if (type == 2) {
			return a.blacklist;
		}
		throw new Request.BadRequest("type must be 1 (friends) or 2 (blacklist)");
	}
}
