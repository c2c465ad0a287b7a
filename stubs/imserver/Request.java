/*
 * Part of the stand-in for the IM server (see IMServer): a request.
 */
package imserver;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * One request from a client: its frame, its parsed body and the connection it came on. Missing
 * or malformed fields throw BadRequest, which becomes result code IMServer.ERR_BAD_REQUEST.
 */
public class Request {
	/** A field is missing or has the wrong form. */
	public static class BadRequest extends Exception {
		private static final long serialVersionUID = 1L;

		public BadRequest(String message) {
			super(message);
		}
	}

	public final Frame frame;
	public final JsonObject body;
	public final Connection conn;

	/** run after the reply is queued, so pushes they queue follow it */
	final List<Runnable> after = new ArrayList<Runnable>();

	Request(Frame frame, JsonObject body, Connection conn) {
		this.frame = frame;
		this.body = body;
		this.conn = conn;
	}

	/** Runs r once the reply to this request is queued (for pushes that must come after it). */
	public void afterReply(Runnable r) {
		after.add(r);
	}

	public int type() {
		return frame.type;
	}

	public boolean has(String key) {
		return body.has(key) && !body.get(key).isJsonNull();
	}

	public long getLong(String key) throws BadRequest {
		try {
			return body.get(key).getAsLong();
		} catch (RuntimeException e) {
			throw new BadRequest("field " + key + " missing or not a number");
		}
	}

	public long optLong(String key, long def) throws BadRequest {
		return has(key) ? getLong(key) : def;
	}

	public String getString(String key) throws BadRequest {
		try {
			JsonElement e = body.get(key);
			if (e.isJsonPrimitive()) {
				return e.getAsString();
			}
		} catch (RuntimeException e) {
			// falls through
		}
		throw new BadRequest("field " + key + " missing or not a string");
	}

	public String optString(String key, String def) throws BadRequest {
		return has(key) ? getString(key) : def;
	}

	public JsonArray getArray(String key) throws BadRequest {
		try {
			return body.get(key).getAsJsonArray();
		} catch (RuntimeException e) {
			throw new BadRequest("field " + key + " missing or not a list");
		}
	}

	/** The uid logged in on the connection, 0 if none (the dispatcher checks it for commands that need one). */
	public long uid() {
		return conn.uid;
	}
}
