/*
 * Part of the stand-in for the app's forum/platform server (see ForumServer): a request.
 */
package server;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * One request to the stand-in server: the query and form fields (decoded as UTF-8, as the app
 * sends them) and, for multipart/form-data, the parts.
 */
public class Req {
	/** A multipart part: text fields have fileName null. */
	public static class Part {
		public final String name;
		public final String fileName;
		public final byte[] data;

		Part(String name, String fileName, byte[] data) {
			this.name = name;
			this.fileName = fileName;
			this.data = data;
		}
	}

	public final String method;
	public final String path;
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	public final Map<String, Part> parts = new LinkedHashMap<String, Part>();
	/** The raw request body (a picture chunk is not a form). */
	public final byte[] body;
	final HttpExchange exchange;

	Req(HttpExchange ex) throws IOException {
		this.exchange = ex;
		this.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
		this.path = ex.getRequestURI().getPath();
		parseForm(ex.getRequestURI().getRawQuery());
		body = DataStore.readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (body.length == 0) {
			return;
		}
		if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
			parseMultipart(body, boundary(type));
		} else if (type == null || !type.toLowerCase(Locale.ROOT).startsWith("image/")) {
			parseForm(new String(body, "ISO-8859-1"));
		}
	}

	/** A field value, or null when it was not sent. */
	public String get(String name) {
		return params.get(name);
	}

	/** A field value, or def when it was not sent or is empty. */
	public String get(String name, String def) {
		String v = params.get(name);
		return v == null || v.length() == 0 ? def : v;
	}

	/** The value of a request header, or null. */
	public String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	private void parseForm(String raw) throws UnsupportedEncodingException {
		if (raw == null || raw.length() == 0) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private static String boundary(String contentType) {
		for (String p : contentType.split(";")) {
			p = p.trim();
			if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
				String b = p.substring(9);
				if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) {
					b = b.substring(1, b.length() - 1);
				}
				return b;
			}
		}
		return null;
	}

	/** Splits a multipart body on "--boundary"; each part is headers, a blank line, data. */
	private void parseMultipart(byte[] body, String boundary) throws IOException {
		if (boundary == null) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			// "--" after the delimiter closes the body
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start = skipLineEnd(body, start);
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int end = next;
			// the line break before the next delimiter belongs to it
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			} else if (end >= 1 && body[end - 1] == '\n') {
				end -= 1;
			}
			addPart(body, start, end);
			pos = next;
		}
	}

	private void addPart(byte[] body, int start, int end) throws IOException {
		byte[] sep = "\r\n\r\n".getBytes("ISO-8859-1");
		int h = indexOf(body, sep, start);
		int dataStart = h + 4;
		if (h < 0 || h > end) {
			sep = "\n\n".getBytes("ISO-8859-1");
			h = indexOf(body, sep, start);
			dataStart = h + 2;
			if (h < 0 || h > end) {
				return;
			}
		}
		String headers = new String(body, start, h - start, "UTF-8");
		String name = null;
		String fileName = null;
		for (String line : headers.split("\r?\n")) {
			if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
				continue;
			}
			name = attr(line, "name");
			fileName = attr(line, "filename");
		}
		if (name == null) {
			return;
		}
		byte[] data = new byte[Math.max(0, end - dataStart)];
		System.arraycopy(body, dataStart, data, 0, data.length);
		parts.put(name, new Part(name, fileName, data));
		if (fileName == null) {
			params.put(name, new String(data, "UTF-8"));
		}
	}

	/** The value of attribute key in a Content-Disposition line (quoted or bare). */
	private static String attr(String line, String key) {
		for (String p : line.split(";")) {
			p = p.trim();
			if (p.startsWith(key + "=")) {
				String v = p.substring(key.length() + 1);
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	private static int skipLineEnd(byte[] b, int i) {
		if (i < b.length && b[i] == '\r') {
			i++;
		}
		if (i < b.length && b[i] == '\n') {
			i++;
		}
		return i;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
