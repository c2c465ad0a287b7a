/*
 * Part of the stand-in for the IM server (see IMServer): teams (groups).
 */
package imserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Team (group) commands (am.imsdk.command2.Team*): create, delete, info, the user's teams,
 * rename/extra info, members. Notices about joins and removals are messages the clients send
 * themselves; team messages are in MessageCommands.
 */
class TeamCommands {
	static final int CREATE = 50001;
	static final int DELETE = 50002;
	static final int GET_INFO = 50011;
	static final int GET_ALL = 50012;
	static final int SET_INFO = 50021;
	static final int ADD_MEMBER = 50022;
	static final int REMOVE_MEMBER = 50023;
	static final int GET_MEMBERS = 50024;

	static final long ERR_TEAM_FULL = 5;
	static final long ERR_NO_TEAM = 6;
	static final long ERR_NOT_MEMBER = 7;
	static final long ERR_NOT_OWNER = 8;

	/** members a team may have */
	static final long MAX_COUNT = 100;

	private final IMServer server;
	private final Store store;

	TeamCommands(IMServer server) {
		this.server = server;
		this.store = server.getStore();
	}

	void install() {
		server.handle(CREATE, true, new IMServer.Handler() {
			@Override
			public Reply handle(Request r) throws Exception {
				int type = (int) r.getLong("teamtype");
				String name = r.getString("teamname");
				if (type != 0 && type != 1) {
					return Reply.error(IMServer.ERR_BAD_REQUEST, "teamtype must be 0 or 1");
				}
				Store.Team t = store.createTeam(r.uid(), type, name, MAX_COUNT);
				JsonObject o = new JsonObject();
				o.addProperty("teamid", t.teamid);
				o.addProperty("maxcount", t.maxcount);
				return Reply.ok(o);
			}
		});
		server.handle(DELETE, true, new IMServer.Handler() {
			@Override
			public Reply handle(Request r) throws Exception {
				Store.Team t = store.team(r.getLong("teamid"));
				if (t == null) {
					return Reply.error(ERR_NO_TEAM, "no such team");
				}
				if (t.uid != r.uid()) {
					return Reply.error(ERR_NOT_OWNER, "only the owner may delete the team");
				}
				store.deleteTeam(t.teamid);
				return Reply.ok();
			}
		});
		server.handle(GET_INFO, true, new IMServer.Handler() {
			@Override
			public Reply handle(Request r) throws Exception {
				JsonArray list = new JsonArray();
				for (JsonElement e : r.getArray("teamidlist")) {
					Store.Team t = store.team(e.getAsLong());
					if (t != null) {
						JsonObject o = new JsonObject();
						o.addProperty("teamid", t.teamid);
						o.addProperty("teamtype", t.teamtype);
						o.addProperty("teamname", t.teamname);
						o.addProperty("uid", t.uid);
						o.addProperty("coreinfo", t.coreinfo);
						o.addProperty("exinfo", t.exinfo);
						o.addProperty("maxcount", t.maxcount);
						list.add(o);
					}
				}
				JsonObject o = new JsonObject();
				o.add("teaminfolist", list);
				return Reply.ok(o);
			}
		});
		server.handle(GET_ALL, true, new IMServer.Handler() {
			@Override
			public Reply handle(Request r) throws Exception {
				long uid = r.optLong("uid", 0);
				if (uid == 0) {
					uid = r.uid();
				}
				JsonArray list = new JsonArray();
				for (Store.Team t : store.teams()) {
					if (t.members.contains(uid)) {
						list.add(t.teamid);
					}
				}
				JsonObject o = new JsonObject();
				o.add("teamidlist", list);
				return Reply.ok(o);
			}
		});
		server.handle(SET_INFO, true, new IMServer.Handler() {
			@Override
			public Reply handle(Request r) throws Exception {
				Store.Team t = store.team(r.getLong("teamid"));
				if (t == null) {
					return Reply.error(ERR_NO_TEAM, "no such team");
				}
				if (!t.members.contains(r.uid())) {
					return Reply.error(ERR_NOT_MEMBER, "not a member of the team");
				}
				synchronized (store) {
					if (r.has("teamname")) {
						t.teamname = r.getString("teamname");
					}
					if (r.has("exinfo")) {
						t.exinfo = r.getString("exinfo");
					}
					store.save();
				}
				return Reply.ok();
			}
		});
		server.handle(ADD_MEMBER, true, new IMServer.Handler() {
			@Override
			public Reply handle(Request r) throws Exception {
				Store.Team t = store.team(r.getLong("teamid"));
				long uid = r.getLong("uid");
				if (t == null) {
					return Reply.error(ERR_NO_TEAM, "no such team");
				}
				if (!t.members.contains(r.uid())) {
					return Reply.error(ERR_NOT_MEMBER, "not a member of the team");
				}
				if (store.account(uid) == null) {
					return Reply.error(IMServer.ERR_NO_USER, "no such user: " + uid);
				}
				synchronized (store) {
					if (!t.members.contains(uid)) {
						if (t.members.size() >= t.maxcount) {
							return Reply.error(ERR_TEAM_FULL, "the team is full");
						}
						t.members.add(uid);
						store.save();
					}
				}
				return Reply.ok();
			}
		});
		server.handle(REMOVE_MEMBER, true, new IMServer.Handler() {
			@Override
			public Reply handle(Request r) throws Exception {
				Store.Team t = store.team(r.getLong("teamid"));
				long uid = r.getLong("uid");
				if (t == null) {
					return Reply.error(ERR_NO_TEAM, "no such team");
				}
				// a member may leave; only the owner removes others, and the owner cannot leave
				if (uid != r.uid() && t.uid != r.uid()) {
					return Reply.error(ERR_NOT_OWNER, "only the owner may remove members");
				}
				if (uid == t.uid) {
					return Reply.error(IMServer.ERR_BAD_REQUEST, "the owner cannot leave; delete the team");
				}
				if (!t.members.contains(uid)) {
					return Reply.error(ERR_NOT_MEMBER, "not a member of the team: " + uid);
				}
				synchronized (store) {
					t.members.remove(uid);
					store.save();
				}
				return Reply.ok();
			}
		});
		server.handle(GET_MEMBERS, true, new IMServer.Handler() {
			@Override
			public Reply handle(Request r) throws Exception {
				Store.Team t = store.team(r.getLong("teamid"));
				if (t == null) {
					return Reply.error(ERR_NO_TEAM, "no such team");
				}
				JsonArray list = new JsonArray();
				for (Long uid : t.members) {
					list.add(uid);
				}
				JsonObject o = new JsonObject();
				o.add("members", list);
				return Reply.ok(o);
			}
		});
	}
}
