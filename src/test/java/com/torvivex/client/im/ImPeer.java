package com.torvivex.client.im;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import imserver.Frame;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The second user of the IM tests: a small client of its own in the test, speaking the SDK's
 * frames (imserver.Frame) to the stand-in on the IM port of the app's config, so the SDK in the
 * app (user A) is exercised both as sender and as receiver.
 */
final class ImPeer implements Closeable {
	static final int PORT = 18631;

	private final Socket socket;
	private final OutputStream out;
	private final LinkedBlockingQueue<Frame> replies = new LinkedBlockingQueue<>();
	/** pushes not taken yet (user messages are acknowledged as they come) */
	final LinkedBlockingQueue<Frame> pushes = new LinkedBlockingQueue<>();
	private int seq;
	long uid;
	long sid;
	final String appKey;

	ImPeer(String appKey) throws IOException {
		this.appKey = appKey;
		socket = new Socket("127.0.0.1", PORT);
		out = socket.getOutputStream();
		final DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		Thread t = new Thread(() -> {
			try {
				Frame f;
				while ((f = Frame.read(in)) != null) {
					(f.seq == 0 ? pushes : replies).add(f);
				}
			} catch (IOException e) {
				// closed
			}
		}, "im-peer");
		t.setDaemon(true);
		t.start();
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sends one request and waits for its reply (matched by type and sequence). */
	synchronized Frame call(int type, JsonObject body) throws Exception {
		int s = ++seq;
		out.write(new Frame(type, 1, s, sid, uid, body.toString().getBytes(StandardCharsets.UTF_8)).encode());
		out.flush();
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			Frame f = replies.poll(100, TimeUnit.MILLISECONDS);
			if (f != null && f.type == type && f.seq == s) {
				return f;
			}
		}
		throw new AssertionError("no reply to " + type);
	}

	static JsonObject json(Frame f) {
		String t = f.bodyText();
		return t.isEmpty() ? new JsonObject() : JsonParser.parseString(t).getAsJsonObject();
	}

	/** 10111: registers (register) or logs in the custom user id; returns the result code. */
	long login(String cid, String password, boolean register) throws Exception {
		JsonObject o = new JsonObject();
		o.addProperty("login", register ? 0 : 1);
		o.addProperty("platform", "a");
		o.addProperty("cid", cid);
		o.addProperty("password", md5(password));
		o.addProperty("appkey", appKey);
		Frame f = call(10111, o);
		if (f.word == 0) {
			uid = json(f).get("uid").getAsLong();
			sid = json(f).get("sid").getAsLong();
		}
		return f.word;
	}

	/** 10106: the uid of a custom user id (0 for none). */
	long uidOf(String cid) throws Exception {
		JsonObject o = new JsonObject();
		o.addProperty("appkey", appKey);
		JsonArray a = new JsonArray();
		a.add(cid);
		o.add("cidlist", a);
		return json(call(10106, o)).getAsJsonArray("uidlist").get(0).getAsLong();
	}

	/** 30101: a user message of the given type; returns the result code. */
	long send(String toCid, int msgType, String content) throws Exception {
		JsonObject o = new JsonObject();
		o.addProperty("msgtype", msgType);
		o.addProperty("touid", uidOf(toCid));
		o.addProperty("msgcontent", content);
		return call(30101, o).word;
	}

	/** The next push of this type within ms, acknowledged (30201) if it is a user message; null if none. */
	JsonObject push(int type, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			Frame f = pushes.poll(50, TimeUnit.MILLISECONDS);
			if (f != null && f.type == type) {
				JsonObject o = json(f);
				if (type == 35101) {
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
		o.addProperty(property, Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
		return call(10104, o).word;
	}

	/** 50001 and 50022: a group of this user with the member added; returns the team id. */
	long team(String name, String memberCid) throws Exception {
		JsonObject o = new JsonObject();
		o.addProperty("teamtype", 1); // a group, as IMMyselfGroup.createGroup makes
		o.addProperty("teamname", name);
		Frame f = call(50001, o);
		if (f.word != 0) {
			throw new AssertionError("team not created: " + f.bodyText());
		}
		long teamId = json(f).get("teamid").getAsLong();
		JsonObject add = new JsonObject();
		add.addProperty("teamid", teamId);
		add.addProperty("uid", uidOf(memberCid));
		f = call(50022, add);
		if (f.word != 0) {
			throw new AssertionError("member not added: " + f.bodyText());
		}
		return teamId;
	}

	/** 30102: a team message of the given type; returns the result code. */
	long sendTeam(long teamId, int msgType, String text) throws Exception {
		JsonObject o = new JsonObject();
		o.addProperty("msgtype", msgType);
		o.addProperty("toteamid", teamId);
		o.addProperty("msgcontent", text);
		return call(30102, o).word;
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
		String b64 = json(call(10105, o)).getAsJsonArray("infolist").get(0).getAsJsonObject().get(property).getAsString();
		return new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8);
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
