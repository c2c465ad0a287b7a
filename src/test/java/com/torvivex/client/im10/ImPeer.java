package com.torvivex.client.im10;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import imserver.Frame;
import imserver.IMServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A second IM user driven from the test: a plain protocol client of the IM stand-in (the SDK is
 * a per-process singleton, so the other side of each job speaks the wire format itself).
 */
public final class ImPeer implements AutoCloseable {
	public final String cid;
	public long uid;
	private long sid;
	private int seq;
	private final Socket socket;
	private final OutputStream out;
	private final Map<Integer, Frame> replies = new HashMap<>();
	/** pushes as they came */
	public final LinkedBlockingQueue<Frame> pushes = new LinkedBlockingQueue<>();

	private ImPeer(String cid) throws IOException {
		this.cid = cid;
		socket = new Socket("127.0.0.1", IMServer.get().getPort());
		out = socket.getOutputStream();
		final DataInputStream in = new DataInputStream(socket.getInputStream());
		Thread t = new Thread(() -> {
			try {
				Frame f;
				while ((f = Frame.read(in)) != null) {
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
		}, "im-peer-" + cid);
		t.setDaemon(true);
		t.start();
	}

	/** Registers cid (10111 login:0) with the app key and logs it in on a new connection. */
	public static ImPeer register(String appKey, String cid, String password) throws Exception {
		ImPeer p = new ImPeer(cid);
		JsonObject b = new JsonObject();
		b.addProperty("appkey", appKey);
		b.addProperty("cid", cid);
		b.addProperty("password", md5(password.getBytes(StandardCharsets.UTF_8)));
		b.addProperty("login", 0);
		JsonObject r = p.ok(10111, b);
		p.uid = r.get("uid").getAsLong();
		p.sid = r.get("sid").getAsLong();
		return p;
	}

	/** Sends a request and waits for its reply frame. */
	public synchronized Frame call(int type, JsonObject body) throws Exception {
		int s = ++seq;
		out.write(new Frame(type, 1, s, sid, uid, body.toString().getBytes(StandardCharsets.UTF_8)).encode());
		out.flush();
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

	/** A request that must succeed; its reply body. */
	public JsonObject ok(int type, JsonObject body) throws Exception {
		Frame f = call(type, body);
		if (f.word != 0) {
			throw new AssertionError(type + " failed " + f.word + ": " + f.bodyText());
		}
		String t = f.bodyText().trim();
		return t.isEmpty() ? new JsonObject() : JsonParser.parseString(t).getAsJsonObject();
	}

	/** The uid of a custom user id (10106). */
	public long uidOf(String appKey, String otherCid) throws Exception {
		JsonObject b = new JsonObject();
		b.addProperty("appkey", appKey);
		JsonArray a = new JsonArray();
		a.add(otherCid);
		b.add("cidlist", a);
		return ok(10106, b).getAsJsonArray("uidlist").get(0).getAsLong();
	}

	/** A user message (30101). */
	public void sendUserMsg(long toUid, int msgType, String content) throws Exception {
		JsonObject b = new JsonObject();
		b.addProperty("msgtype", msgType);
		b.addProperty("touid", toUid);
		b.addProperty("msgcontent", content);
		ok(30101, b);
	}

	/** A team message (30102). */
	public void sendTeamMsg(long teamId, int msgType, String content) throws Exception {
		JsonObject b = new JsonObject();
		b.addProperty("msgtype", msgType);
		b.addProperty("toteamid", teamId);
		b.addProperty("msgcontent", content);
		ok(30102, b);
	}

	/** A command with one number field. */
	public JsonObject ok(int type, String key, long value) throws Exception {
		JsonObject b = new JsonObject();
		b.addProperty(key, value);
		return ok(type, b);
	}

	/** The next push of the type within ms (others are skipped), its body; null if none came. */
	public JsonObject push(int type, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		long left;
		while ((left = end - System.currentTimeMillis()) > 0) {
			Frame f = pushes.poll(left, TimeUnit.MILLISECONDS);
			if (f != null && f.type == type) {
				return JsonParser.parseString(f.bodyText()).getAsJsonObject();
			}
		}
		return null;
	}

	/** The next user message push (35101) of the message type. */
	public JsonObject userMsg(int msgType, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		JsonObject o;
		while ((o = push(35101, end - System.currentTimeMillis())) != null) {
			if (o.get("msgtype").getAsInt() == msgType) {
				return o;
			}
		}
		return null;
	}

	/** The next team message push (35102) of the message type. */
	public JsonObject teamMsg(int msgType, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		JsonObject o;
		while ((o = push(35102, end - System.currentTimeMillis())) != null) {
			if (o.get("msgtype").getAsInt() == msgType) {
				return o;
			}
		}
		return null;
	}

	/** The JSON content of a message push. */
	public static JsonObject content(JsonObject push) {
		JsonElement e = JsonParser.parseString(push.get("msgcontent").getAsString());
		return e.getAsJsonObject();
	}

	/** The bytes the file stand-in keeps under a file id. */
	public static byte[] file(String fid) throws IOException {
		return Files.readAllBytes(new File(IMServer.get().getStore().getDir(), "files/" + fid).toPath());
	}

	public static String md5(byte[] data) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
