package com.torvivex.client.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import imserver.Frame;
import imserver.IMServer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The other user of a chat, driven by a test: a plain client of the IM stand-in's protocol
 * (imserver.Frame) on its own socket, next to the app's SDK. It registers or logs in by custom
 * user id, sends user and team messages and keeps the pushes it gets, acknowledging them as the
 * SDK does.
 */
public class ChatPeer implements AutoCloseable {
	/** msgtype values of the SDK (IMUserMsg.UserMsgType, IMTeamMsg.TeamMsgType) */
	public static final int TEXT = 0, AUDIO = 2, PHOTO = 3;

	public final String appKey;
	public final String cid;
	public final long uid;
	private final long sid;
	private final Socket socket;
	private final OutputStream out;
	private int seq = 1;
	private final Map<Integer, Frame> replies = new HashMap<>();
	/** pushed user messages (35101) and team messages (35102), in arrival order */
	public final List<JsonObject> userMsgs = new ArrayList<>();
	public final List<JsonObject> teamMsgs = new ArrayList<>();

	public ChatPeer(String appKey, String cid, String password) throws Exception {
		this.appKey = appKey;
		this.cid = cid;
		socket = new Socket("127.0.0.1", IMServer.get().getPort());
		out = socket.getOutputStream();
		Thread reader = new Thread(this::readLoop, "peer-" + cid);
		reader.setDaemon(true);
		reader.start();
		JsonObject b = new JsonObject();
		b.addProperty("appkey", appKey);
		b.addProperty("cid", cid);
		b.addProperty("password", md5(password));
		b.addProperty("login", 0);
		Frame r = call(10111, b, 0, 0);
		if (r.word == 4) { // already registered: log in
			b.addProperty("login", 1);
			r = call(10111, b, 0, 0);
		}
		check(r);
		JsonObject o = body(r);
		uid = o.get("uid").getAsLong();
		sid = o.get("sid").getAsLong();
		check(call(10100, new JsonObject())); // hello: hands over waiting messages
	}

	/** The uid of a custom user id of the same app, 0 if unknown. */
	public long uidOf(String otherCid) throws Exception {
		JsonObject b = new JsonObject();
		b.addProperty("appkey", appKey);
		JsonArray l = new JsonArray();
		l.add(otherCid);
		b.add("cidlist", l);
		Frame r = check(call(10106, b));
		return body(r).getAsJsonArray("uidlist").get(0).getAsLong();
	}

	/** Sends a user message (30101); returns its msgid. */
	public long send(String toCid, int msgType, String content) throws Exception {
		JsonObject b = new JsonObject();
		b.addProperty("msgtype", msgType);
		b.addProperty("touid", uidOf(toCid));
		b.addProperty("msgcontent", content);
		return body(check(call(30101, b))).get("msgid").getAsLong();
	}

	/** Sends a team message (30102); returns its msgid. */
	public long sendTeam(long teamId, int msgType, String content) throws Exception {
		JsonObject b = new JsonObject();
		b.addProperty("msgtype", msgType);
		b.addProperty("toteamid", teamId);
		b.addProperty("msgcontent", content);
		return body(check(call(30102, b))).get("msgid").getAsLong();
	}

	/** The content of the last pushed user message, or null. */
	public synchronized String lastText() {
		return userMsgs.isEmpty() ? null : userMsgs.get(userMsgs.size() - 1).get("msgcontent").getAsString();
	}

	public synchronized String lastTeamText() {
		return teamMsgs.isEmpty() ? null : teamMsgs.get(teamMsgs.size() - 1).get("msgcontent").getAsString();
	}

	public synchronized int userMsgCount() {
		return userMsgs.size();
	}

	/** A request with this peer's session; the reply, waited for at most 5 s. */
	public Frame call(int type, JsonObject body) throws Exception {
		return call(type, body, sid, uid);
	}

	private Frame call(int type, JsonObject body, long session, long user) throws Exception {
		int s;
		synchronized (this) {
			s = seq++;
		}
		byte[] bytes = new Frame(type, 1, s, session, user, body.toString().getBytes(StandardCharsets.UTF_8)).encode();
		synchronized (out) {
			out.write(bytes);
			out.flush();
		}
		long end = System.currentTimeMillis() + 5000;
		synchronized (replies) {
			while (!replies.containsKey(s)) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					throw new IOException("no reply to " + type);
				}
				replies.wait(left);
			}
			return replies.remove(s);
		}
	}

	private void readLoop() {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			Frame f;
			while ((f = Frame.read(in)) != null) {
				if (f.seq != 0) {
					synchronized (replies) {
						replies.put(f.seq, f);
						replies.notifyAll();
					}
				} else if (f.type == IMServer.PUSH_USER_MSG || f.type == IMServer.PUSH_TEAM_MSG) {
					final JsonObject m = body(f);
					boolean team = f.type == IMServer.PUSH_TEAM_MSG;
					synchronized (this) {
						(team ? teamMsgs : userMsgs).add(m);
					}
					final JsonObject ack = new JsonObject();
					ack.add("msgid", m.get("msgid"));
					if (team) {
						ack.add("teamid", m.get("toteamid"));
					} else {
						ack.add("uid", m.get("fromuid"));
					}
					// acknowledged from another thread: this one must go on reading the reply
					new Thread(() -> {
						try {
							call(team ? 30202 : 30201, ack);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}).start();
				}
			}
		} catch (IOException e) {
			// closed
		}
	}

	private static Frame check(Frame r) throws IOException {
		if (r.word != 0) {
			throw new IOException("command " + r.type + " failed: " + r.word + " " + r.bodyText());
		}
		return r;
	}

	private static JsonObject body(Frame f) {
		String t = f.bodyText().trim();
		return t.isEmpty() ? new JsonObject() : JsonParser.parseString(t).getAsJsonObject();
	}

	public static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
