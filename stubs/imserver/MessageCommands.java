/*
 * Part of the stand-in for the IM server (see IMServer): messages.
 */
package imserver;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;

/**
 * Message commands (am.imsdk.c.message.*): a user message (30101) is stored for its receiver,
 * pushed (35101) to the receiver's connection if online, and kept until the receiver
 * acknowledges it (30201), so a receiver who is offline gets it after the next login. System
 * messages (35100, acknowledged with 30200) come from IMServer.sendSystemMessage. A team message
 * (30102) goes the same way to every other member of the team (push 35102, ack 30202).
 */
class MessageCommands {
	static final int SEND_USER_MSG = 30101;
	static final int SEND_TEAM_MSG = 30102;
	static final int SYSTEM_MSG_RECEIVED = 30200;
	static final int USER_MSG_RECEIVED = 30201;
	static final int TEAM_MSG_RECEIVED = 30202;

	private final IMServer server;
	private final Store store;

	MessageCommands(IMServer server) {
		this.server = server;
		this.store = server.getStore();
	}

	void install() {
		server.handle(SEND_USER_MSG, true, new IMServer.Handler() {
			@Override
			public Reply handle(Request r) throws Exception {
				return sendUserMessage(r);
			}
		});
		server.handle(USER_MSG_RECEIVED, true, new IMServer.Handler() {
			@Override
			public Reply handle(Request r) throws Exception {
				long msgId = r.getLong("msgid");
				long fromUid = r.getLong("uid");
				if (!store.acknowledge(r.uid(), "u", msgId, fromUid)) {
					return Reply.error(IMServer.ERR_BAD_REQUEST, "no such message waiting: " + msgId);
				}
				return Reply.ok();
			}
		});
		server.handle(SEND_TEAM_MSG, true, new IMServer.Handler() {
			@Override
			public Reply handle(Request r) throws Exception {
				return sendTeamMessage(r);
			}
		});
		server.handle(TEAM_MSG_RECEIVED, true, new IMServer.Handler() {
			@Override
			public Reply handle(Request r) throws Exception {
				long msgId = r.getLong("msgid");
				r.getLong("teamid");
				if (!store.acknowledge(r.uid(), "t", msgId, 0)) {
					return Reply.error(IMServer.ERR_BAD_REQUEST, "no such team message waiting: " + msgId);
				}
				return Reply.ok();
			}
		});
		server.handle(SYSTEM_MSG_RECEIVED, true, new IMServer.Handler() {
			@Override
			public Reply handle(Request r) throws Exception {
				long msgId = r.getLong("systemmsgid");
				if (!store.acknowledge(r.uid(), "s", msgId, 0)) {
					return Reply.error(IMServer.ERR_BAD_REQUEST, "no such system message waiting: " + msgId);
				}
				return Reply.ok();
			}
		});
	}

	/** 30101 {msgtype, touid, msgcontent, apnstext?} -> {msgid, sendtime}. */
	private Reply sendUserMessage(Request r) throws Request.BadRequest {
		int msgType = (int) r.getLong("msgtype");
		long toUid = r.getLong("touid");
		String content = r.getString("msgcontent");
		Store.Account to = store.account(toUid);
		if (to == null || !to.appkey.equals(r.conn.appKey)) {
			return Reply.error(IMServer.ERR_NO_USER, "no such user: " + toUid);
		}
		// The push must fit in one frame, or the receiver would drop its connection.
		Store.Message probe = new Store.Message();
		probe.kind = "u";
		probe.msgid = Long.MAX_VALUE;
		probe.fromuid = r.uid();
		probe.touid = toUid;
		probe.msgtype = msgType;
		probe.msgcontent = content;
		probe.sendtime = Long.MAX_VALUE;
		if (Frame.HEADER + IMServer.bytes(pushBody(probe)).length > Frame.MAX) {
			return Reply.error(IMServer.ERR_BAD_REQUEST, "message too long");
		}
		final Store.Message m = store.addMessage("u", r.uid(), toUid, msgType, content);
		r.afterReply(new Runnable() {
			@Override
			public void run() {
				pushToOnline(m);
			}
		});
		JsonObject o = new JsonObject();
		o.addProperty("msgid", m.msgid);
		o.addProperty("sendtime", m.sendtime);
		return Reply.ok(o);
	}

	/** 30102 {msgtype, toteamid, msgcontent, apnstext?} -> {msgid, sendtime}; the sender must be a member. */
	private Reply sendTeamMessage(Request r) throws Request.BadRequest {
		int msgType = (int) r.getLong("msgtype");
		long teamId = r.getLong("toteamid");
		String content = r.getString("msgcontent");
		Store.Team team = store.team(teamId);
		if (team == null) {
			return Reply.error(TeamCommands.ERR_NO_TEAM, "no such team: " + teamId);
		}
		// A user who has just left still tells the members (the client sends its "user removed"
		// 12 or "quit" 14 notice after the removal).
		if (!team.members.contains(r.uid()) && msgType != 12 && msgType != 14) {
			return Reply.error(TeamCommands.ERR_NOT_MEMBER, "not a member of team " + teamId);
		}
		Store.Message probe = new Store.Message();
		probe.kind = "t";
		probe.msgid = Long.MAX_VALUE;
		probe.fromuid = r.uid();
		probe.teamid = teamId;
		probe.msgtype = msgType;
		probe.msgcontent = content;
		probe.sendtime = Long.MAX_VALUE;
		if (Frame.HEADER + IMServer.bytes(pushBody(probe)).length > Frame.MAX) {
			return Reply.error(IMServer.ERR_BAD_REQUEST, "message too long");
		}
		final List<Long> receivers = new ArrayList<Long>(team.members);
		receivers.remove(r.uid());
		final Store.Message m = store.addTeamMessage(r.uid(), teamId, receivers, msgType, content);
		r.afterReply(new Runnable() {
			@Override
			public void run() {
				for (Long to : receivers) {
					for (Store.Message copy : store.pending(to)) {
						if (copy.kind.equals("t") && copy.msgid == m.msgid) {
							pushToOnline(copy);
						}
					}
				}
			}
		});
		JsonObject o = new JsonObject();
		o.addProperty("msgid", m.msgid);
		o.addProperty("sendtime", m.sendtime);
		return Reply.ok(o);
	}

	/** Stores a system message for touid and pushes it if the user is online; returns its id (0: no such user). */
	long sendSystem(long toUid, String content) {
		if (store.account(toUid) == null) {
			return 0;
		}
		Store.Message m = store.addMessage("s", 0, toUid, 0, content);
		pushToOnline(m);
		return m.msgid;
	}

	private void pushToOnline(Store.Message m) {
		for (Connection c : server.connectionsOf(m.touid)) {
			push(c, m);
		}
	}

	void deliverPending(Connection c) {
		long uid = c.uid;
		if (uid == 0) {
			return;
		}
		for (Store.Message m : store.pending(uid)) {
			push(c, m);
		}
	}

	/** Pushes the message on the connection unless it was pushed there already. */
	private void push(Connection c, Store.Message m) {
		synchronized (c.pushed) {
			if (!c.pushed.add(m.key())) {
				return;
			}
		}
		int type = m.kind.equals("s") ? IMServer.PUSH_SYSTEM_MSG
				: m.kind.equals("t") ? IMServer.PUSH_TEAM_MSG : IMServer.PUSH_USER_MSG;
		server.push(c, type, pushBody(m));
	}

	/**
	 * 35101 {fromuid, touid, msgid, msgtype, msgcontent, sendtime}; 35102 {fromuid, toteamid,
	 * msgid, msgtype, msgcontent, sendtime}; 35100 {touid, sendtime, msgcontent, systemmsgid}.
	 */
	static JsonObject pushBody(Store.Message m) {
		JsonObject o = new JsonObject();
		if (m.kind.equals("t")) {
			o.addProperty("fromuid", m.fromuid);
			o.addProperty("toteamid", m.teamid);
			o.addProperty("msgid", m.msgid);
			o.addProperty("msgtype", m.msgtype);
			o.addProperty("msgcontent", m.msgcontent);
			o.addProperty("sendtime", m.sendtime);
		} else if (m.kind.equals("s")) {
			o.addProperty("touid", m.touid);
			o.addProperty("sendtime", m.sendtime);
			o.addProperty("msgcontent", m.msgcontent);
			o.addProperty("systemmsgid", m.msgid);
		} else {
			o.addProperty("fromuid", m.fromuid);
			o.addProperty("touid", m.touid);
			o.addProperty("msgid", m.msgid);
			o.addProperty("msgtype", m.msgtype);
			o.addProperty("msgcontent", m.msgcontent);
			o.addProperty("sendtime", m.sendtime);
		}
		return o;
	}
}
