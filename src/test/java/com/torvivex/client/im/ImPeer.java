package com.torvivex.client.im;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import imserver.Frame;
import imserver.IMServer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The second user of the IM tests: a small client of its own in the test, speaking the SDK's
 * frames (imserver.Frame) to the IM stand-in, so the SDK in the app is exercised both as sender
 * and as receiver (the SDK is one per process, so the other side speaks the wire format itself).
 */
public final class ImPeer implements AutoCloseable {
	private final Socket socket;
	private final OutputStream out;
	/**
	 * Replies are keyed by sequence and guarded by the map's own monitor, because the reader
	 * thread fills it while call waits on it.
	 */
	private final Map<Integer, Frame> replies = new HashMap<>();
	/** pushes not taken yet (user messages are acknowledged as they are taken) */
	private final LinkedBlockingQueue<Frame> pushes = new LinkedBlockingQueue<>();
	/**
	 * The first call uses 1, so 0 is left for pushes; the reader routes frames by exactly that.
	 */
	private int seq;
	final String appKey;
	/** the user, once logged in */
	public String cid;
	public long uid;
	private long sid;

	ImPeer(String appKey) throws IOException {
		this.appKey = appKey;
		// The IM server must already be running; its port is read once, at connect time.
		socket = new Socket("127.0.0.1", IMServer.get().getPort());
		out = socket.getOutputStream();
		final DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		Thread t = new Thread(() -> {
			try {
				Frame f;
				while ((f = Frame.read(in)) != null) {
					// seq 0 marks a server push; any other seq is the reply to the call that sent
					// that number.
					if (f.seq == 0) {
						pushes.add(f);
					} else {
						synchronized (replies) {
							replies.put(f.seq, f);
							replies.notifyAll();
						}
					}
				}
			} catch (IOException e) {
				// closed
			}
		}, "im-peer");
		// Daemon, so a peer that is never closed does not keep the JVM alive; close() ends the
		// loop through an IOException.
		t.setDaemon(true);
		t.start();
	}

	/** A new user, registered (and so logged in) on a connection of its own. */
	public static ImPeer register(String appKey, String cid, String password) throws Exception {
		ImPeer p = new ImPeer(appKey);
		long code = p.login(cid, password, true);
		if (code != 0) {
			throw new AssertionError("register " + cid + " failed " + code);
		}
		return p;
	}

	/**
	 * Lowercase hex, two digits per byte (byte 0x0a gives "0a"), so 32 characters. login sends the
	 * password only in this form.
	 */
	private static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/** Sends one request and waits for its reply (matched by sequence). */
	public synchronized Frame call(int type, JsonObject body) throws Exception {
		int s = ++seq;
		// sid and uid stay 0 until a login succeeds.
		out.write(new Frame(type, 1, s, sid, uid, body.toString().getBytes(StandardCharsets.UTF_8)).encode());
		out.flush();
		// Five seconds in all; the loop waits again whenever a wakeup brings another reply or
		// none.
		long end = System.currentTimeMillis() + 5000;
		synchronized (replies) {
			while (!replies.containsKey(s)) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					throw new AssertionError("no reply to " + type);
				}
				replies.wait(left);
			}
			return replies.remove(s);
		}
	}

	/** A request that must succeed; its reply body. */
	public JsonObject ok(int type, JsonObject body) throws Exception {
		Frame f = call(type, body);
		// word is the result code, and 0 means success.
		if (f.word != 0) {
			throw new AssertionError(type + " failed " + f.word + ": " + f.bodyText());
		}
		return json(f);
	}

	static JsonObject json(Frame f) {
		String t = f.bodyText().trim();
		// An empty body yields an empty object, so replies without a body still parse.
		return t.isEmpty() ? new JsonObject() : JsonParser.parseString(t).getAsJsonObject();
	}

	/** 10111: registers (register) or logs in the custom user id; returns the result code. */
	long login(String cid, String password, boolean register) throws Exception {
		JsonObject o = new JsonObject();
		// 0 registers a new user, and 1 logs in an existing one.
		o.addProperty("login", register ? 0 : 1);
		o.addProperty("platform", "a");
		o.addProperty("cid", cid);
		o.addProperty("password", md5(password));
		o.addProperty("appkey", appKey);
		Frame f = call(10111, o);
		// The ids are kept only on success; every later frame carries sid and uid.
		if (f.word == 0) {
			this.cid = cid;
			uid = json(f).get("uid").getAsLong();
			sid = json(f).get("sid").getAsLong();
		}
		return f.word;
	}

	/** 10106: the uid of a custom user id (0 for none). */
	public long uidOf(String cid) throws Exception {
		JsonObject o = new JsonObject();
		o.addProperty("appkey", appKey);
		JsonArray a = new JsonArray();
		a.add(cid);
		o.add("cidlist", a);
		// Only the first entry is read, because exactly one cid is asked for.
		return ok(10106, o).getAsJsonArray("uidlist").get(0).getAsLong();
	}

	/** 30101: a user message of the given type. */
	public void sendUserMsg(String toCid, int msgType, String content) throws Exception {
		JsonObject o = new JsonObject();
		o.addProperty("msgtype", msgType);
		o.addProperty("touid", uidOf(toCid));
		o.addProperty("msgcontent", content);
		ok(30101, o);
	}

	/** 30102: a team message of the given type. */
	public void sendTeamMsg(long teamId, int msgType, String content) throws Exception {
		JsonObject o = new JsonObject();
		o.addProperty("msgtype", msgType);
		o.addProperty("toteamid", teamId);
		o.addProperty("msgcontent", content);
		ok(30102, o);
	}

	/**
	 * The next push of this type within ms (others are skipped), acknowledged (30201) if it is a
	 * user message; null if none came.
	 */
	JsonObject push(int type, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		long left;
		// Frames of other types are taken off the queue and dropped, so a later call cannot get
		// them.
		while ((left = end - System.currentTimeMillis()) > 0) {
			Frame f = pushes.poll(left, TimeUnit.MILLISECONDS);
			if (f != null && f.type == type) {
				JsonObject o = json(f);
				// Only user messages are acknowledged, with their msgid and the sender's uid.
				if (type == IMServer.PUSH_USER_MSG) {
					JsonObject ack = new JsonObject();
					ack.addProperty("msgid", o.get("msgid").getAsLong());
					ack.addProperty("uid", o.get("fromuid").getAsLong());
					call(30201, ack);
				}
				return o;
			}
		}
		return null;
	}

	/** The next user message push (35101) of the message type; null if none came within ms. */
	public JsonObject userMsg(int msgType, long ms) throws Exception {
		return message(IMServer.PUSH_USER_MSG, msgType, ms);
	}

	/** The next team message push (35102) of the message type; null if none came within ms. */
	public JsonObject teamMsg(int msgType, long ms) throws Exception {
		return message(IMServer.PUSH_TEAM_MSG, msgType, ms);
	}

	private JsonObject message(int push, int msgType, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		JsonObject o;
		// Each try gets only the time left. Pushes of another msgtype are dropped, and push
		// returns null once time runs out, which ends the loop.
		while ((o = push(push, end - System.currentTimeMillis())) != null) {
			if (o.get("msgtype").getAsInt() == msgType) {
				return o;
			}
		}
		return null;
	}

	/** The JSON content of a message push. */
	public static JsonObject content(JsonObject push) {
		return JsonParser.parseString(push.get("msgcontent").getAsString()).getAsJsonObject();
	}

	/** The bytes the file stand-in keeps under a file id. */
	public static byte[] file(String fid) throws IOException {
		return Files.readAllBytes(new File(IMServer.get().getStore().getDir(), "files/" + fid).toPath());
	}

	/** 10104: the nickname in the base info, as the SDK stores it ({"p":photo,"n":nickname}, base64). */
	long setNickname(String nickname) throws Exception {
		JsonObject base = new JsonObject();
		base.addProperty("p", "");
		base.addProperty("n", nickname);
		return setInfo("baseinfo", base.toString());
	}

	/** 10104: one property ("baseinfo"/"exinfo") as base64 of the text. */
	long setInfo(String property, String text) throws Exception {
		JsonObject o = new JsonObject();
		// The server gets the property as base64 of the UTF-8 text; info decodes the same way.
		o.addProperty(property, Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
		// The result code is returned unchecked, unlike ok, so callers can assert on failures.
		return call(10104, o).word;
	}

	/** 50001 and 50022: a group of this user with the member added; returns the team id. */
	long team(String name, String memberCid) throws Exception {
		JsonObject o = new JsonObject();
		o.addProperty("teamtype", 1); // a group, as IMMyselfGroup.createGroup makes
		o.addProperty("teamname", name);
		long teamId = ok(50001, o).get("teamid").getAsLong();
		JsonObject add = new JsonObject();
		add.addProperty("teamid", teamId);
		add.addProperty("uid", uidOf(memberCid));
		ok(50022, add);
		return teamId;
	}

	/** 10105: the decoded base info or extra info ("baseinfo"/"exinfo") of a custom user id. */
	String info(String cid, String property) throws Exception {
		JsonObject o = new JsonObject();
		JsonArray uids = new JsonArray();
		uids.add(uidOf(cid));
		o.add("uidlist", uids);
		JsonArray props = new JsonArray();
		props.add(property);
		o.add("propertylist", props);
		// Only the first entry is read, because one uid and one property are asked for.
		String b64 = ok(10105, o).getAsJsonArray("infolist").get(0).getAsJsonObject().get(property).getAsString();
		return new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8);
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
