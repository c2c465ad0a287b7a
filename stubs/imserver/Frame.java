/*
 * Part of the stand-in for the IM server (see IMServer): the wire format.
 */
package imserver;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * The wire format of the SDK (app.im.socket.Command and SocketConnection): a 24-byte big-endian
 * header and a UTF-8 JSON body, at most 2048 bytes in all.
 *
 * Request header: length(2) type(2) version(2) seq(2) sid(4) uid(8) zero(4).
 * Reply/push header: length(2) type(2) version(2) seq(2) result code(4) uid(8) zero(4); seq is the
 * request's for a reply and 0 for a push.
 */
public final class Frame {
	static final Charset UTF8 = Charset.forName("UTF-8");
	public static final int HEADER = 24;
	public static final int MAX = 2048;

	public final int type;
	public final int version;
	public final int seq;
	/** request: the session id (the "timestamp" field); reply: the result code */
	public final long word;
	public final long uid;
	public final byte[] body;

	public Frame(int type, int version, int seq, long word, long uid, byte[] body) {
		this.type = type;
		this.version = version;
		this.seq = seq;
		this.word = word;
		this.uid = uid;
		this.body = body == null ? new byte[0] : body;
	}

	public String bodyText() {
		return new String(body, UTF8);
	}

	public int length() {
		return HEADER + body.length;
	}

	/** The frame as bytes; IOException when it would be longer than MAX. */
	public byte[] encode() throws IOException {
		int len = length();
		if (len > MAX) {
			throw new IOException("frame too long: " + len);
		}
		byte[] b = new byte[len];
		put(b, 0, len, 2);
		put(b, 2, type, 2);
		put(b, 4, version, 2);
		put(b, 6, seq, 2);
		put(b, 8, word, 4);
		put(b, 12, uid, 8);
		System.arraycopy(body, 0, b, HEADER, body.length);
		return b;
	}

	/**
	 * Reads one frame; null at a clean end of stream. A length outside 24..2048 is an
	 * IOException (the connection is then dropped, as the client does).
	 */
	public static Frame read(DataInputStream in) throws IOException {
		byte[] h = new byte[HEADER];
		int first = in.read();
		if (first < 0) {
			return null;
		}
		h[0] = (byte) first;
		try {
			in.readFully(h, 1, HEADER - 1);
		} catch (EOFException e) {
			return null;
		}
		int len = (int) get(h, 0, 2);
		if (len < HEADER || len > MAX) {
			throw new IOException("bad frame length " + len);
		}
		byte[] body = new byte[len - HEADER];
		in.readFully(body);
		return new Frame((int) get(h, 2, 2), (int) get(h, 4, 2), (int) get(h, 6, 2), get(h, 8, 4), get(h, 12, 8), body);
	}

	private static void put(byte[] b, int off, long v, int n) {
		for (int i = n - 1; i >= 0; i--) {
			b[off + i] = (byte) v;
			v >>>= 8;
		}
	}

	private static long get(byte[] b, int off, int n) {
		long v = 0;
		for (int i = 0; i < n; i++) {
			v = (v << 8) | (b[off + i] & 0xff);
		}
		return v;
	}
}
