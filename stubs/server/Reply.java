/*
 * Part of the stand-in for the app's forum/platform server (see ForumServer): a reply.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A reply of the stand-in server. API replies are always HTTP 200 (the app treats any other
 * status as "no answer"); failures are {"erron":"<code>","msg":"<text>"}.
 */
public class Reply {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

	final int status;
	final String contentType;
	final byte[] body;

	Reply(int status, String contentType, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body;
	}

	public static Reply json(JsonElement e) {
		return new Reply(200, "application/json; charset=utf-8", GSON.toJson(e).getBytes(DataStore.UTF8));
	}

	public static Reply text(String s) {
		return new Reply(200, "text/plain; charset=utf-8", s.getBytes(DataStore.UTF8));
	}

	/** {"erron":"0", ...}: a success reply to add fields to. */
	public static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("erron", "0");
		return o;
	}

	/** {"erron":"0","data":data} */
	public static Reply okData(JsonElement data) {
		JsonObject o = ok();
		o.add("data", data);
		return json(o);
	}

	/** A failure: {"erron":code,"msg":msg}. code is a string so leading zeros stay. */
	public static Reply error(String code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("erron", code);
		o.addProperty("msg", msg);
		return json(o);
	}

	public String bodyText() {
		return new String(body, DataStore.UTF8);
	}
}
