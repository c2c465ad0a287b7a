/*
 * Part of the stand-in for the IM server (see IMServer): a reply.
 */
package imserver;

import com.google.gson.JsonObject;

/**
 * The answer to one request: a result code (0 = done; the client knows 100 = wrong password and
 * 14 = login conflict, see IMServer for the others) and a JSON body.
 */
public class Reply {
	final long code;
	final JsonObject body;

	Reply(long code, JsonObject body) {
		this.code = code;
		this.body = body;
	}

	/** Result 0 with an empty body. */
	public static Reply ok() {
		return new Reply(0, new JsonObject());
	}

	/** Result 0 with the given body. */
	public static Reply ok(JsonObject body) {
		return new Reply(0, body == null ? new JsonObject() : body);
	}

	/** A failure: the code in the header, {"errmsg":message} as the body. */
	public static Reply error(long code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("errmsg", message);
		return new Reply(code, o);
	}
}
