/*
 * Part of the stand-in for the IM server (see IMServer): the file endpoints.
 */
package imserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The file endpoints of the SDK (FileUploader, FileDownloader, ImageDownloader), over HTTP on
 * 127.0.0.1 at the port of file_host in the app config. Files are kept in <dataDir>/files/<fid>;
 * an upload gets fid "f" + the md5 hex of its bytes, so the same bytes keep the same id. Any other
 * file put there under a legal id (at most 60 of [A-Za-z0-9_.-], as the SDK allows) can be
 * downloaded too, e.g. the emoticon bundle under the file id the SDK asks for.
 *
 *   POST /file/upload    form hash, fromuid, vercode = md5hex(hash + fromuid)
 *                        -> {"token", "key", "url"} (url: this server's /file/put)
 *   POST /file/put       multipart key, token, file (read leniently: the SDK sends key and token
 *                        twice and no closing "--"); the file's md5 must be the hash -> {"fid"}
 *   POST /file/download  form fid, fromuid, vercode = md5hex(fid + fromuid)
 *   POST /file/image     -> {"errcode":0, "url"} or {"errcode":1} for an unknown id or bad vercode
 *   GET  /files/<fid>    the bytes
 * Every reply carries an exact Content-Length, as the SDK checks it.
 */
class FileService {
	static final int DEFAULT_PORT = 18632;
	/** the SDK's largest download */
	static final int MAX_FILE = 1024 * 1024;
	/** files every server starts with */
	static final String SHIPPED = "stubs/imserver/files";
	private static final Pattern FILE_ID = Pattern.compile("[A-Za-z0-9_][A-Za-z0-9_.-]{0,59}");

	private final IMServer server;
	private final File dir;
	private final int port;
	private HttpServer http;
	private ExecutorService pool;
	private final SecureRandom random = new SecureRandom();
	/** upload token -> the hash it was given for (kept in memory; an upload follows its token at once) */
	private final Map<String, String> tokens = new HashMap<String, String>();

	FileService(IMServer server, int port) throws IOException {
		this.server = server;
		this.port = port;
		this.dir = new File(server.getStore().getDir(), "files");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		// Files shipped in stubs/imserver/files (under the working directory) are copied in when
		// missing: the emoticon bundle under the id the SDK asks for (ChatMessageBridge, GifLoader),
		// a 1402-byte JSON table [{name: size}, ...] padded with spaces, then the files in that
		// order (face.xml, 60 one-pixel GIFs, the delete key PNG), as EmoticonLoader reads it.
		File[] shipped = new File(SHIPPED).listFiles();
		for (int i = 0; shipped != null && i < shipped.length; i++) {
			File target = new File(dir, shipped[i].getName());
			if (shipped[i].isFile() && !target.exists()) {
				Files.copy(shipped[i].toPath(), target.toPath());
			}
		}
	}

	/** Binds the port and starts serving. */
	void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "imserver-files");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(pool);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex);
				} catch (RuntimeException e) {
					server.log("file request " + ex.getRequestURI() + " failed: " + e);
					send(ex, 500, "text/plain", ("server error: " + e).getBytes(Frame.UTF8));
				} finally {
					ex.close();
				}
			}
		});
		http.start();
	}

	void stop() {
		if (http != null) {
			http.stop(0);
			pool.shutdownNow();
		}
	}

	int getPort() {
		return port;
	}

	/** The directory holding the files. */
	File getDir() {
		return dir;
	}

	/** Stores bytes and returns their file id. */
	String put(byte[] data) throws IOException {
		String fid = "f" + md5(data);
		File f = new File(dir, fid);
		if (!f.isFile()) {
			File tmp = new File(dir, fid + ".tmp");
			OutputStream out = new FileOutputStream(tmp);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			if (!tmp.renameTo(f)) {
				throw new IOException("cannot store " + fid);
			}
		}
		return fid;
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String method = ex.getRequestMethod();
		if ("GET".equals(method) && path.startsWith("/files/")) {
			String fid = path.substring("/files/".length());
			File f = new File(dir, fid);
			if (!FILE_ID.matcher(fid).matches() || !f.isFile()) {
				send(ex, 404, "text/plain", ("no such file: " + fid).getBytes(Frame.UTF8));
			} else {
				send(ex, 200, "application/octet-stream", read(new FileInputStream(f), MAX_FILE));
			}
			return;
		}
		if (!"POST".equals(method)) {
			send(ex, 405, "text/plain", "POST only".getBytes(Frame.UTF8));
			return;
		}
		byte[] body = read(ex.getRequestBody(), MAX_FILE + 64 * 1024);
		if (path.equals("/file/upload")) {
			Map<String, String> form = form(body);
			String hash = form.get("hash");
			String uid = form.get("fromuid");
			if (hash == null || uid == null || !md5((hash + uid).getBytes(Frame.UTF8)).equals(form.get("vercode"))) {
				send(ex, 403, "text/plain", "bad vercode".getBytes(Frame.UTF8));
				return;
			}
			String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
			synchronized (tokens) {
				tokens.put(token, hash.toLowerCase());
			}
			JsonObject o = new JsonObject();
			o.addProperty("token", token);
			o.addProperty("key", hash.toLowerCase());
			o.addProperty("url", "http://127.0.0.1:" + port + "/file/put");
			json(ex, o);
		} else if (path.equals("/file/put")) {
			String text = new String(body, "ISO-8859-1");
			String key = part(text, "name=\"key\"");
			String token = part(text, "name=\"token\"");
			String hash;
			synchronized (tokens) {
				hash = token == null ? null : tokens.remove(token);
			}
			int head = text.lastIndexOf("name=\"file\"");
			int start = head < 0 ? -1 : text.indexOf("\r\n\r\n", head);
			String boundary = boundary(ex.getRequestHeaders().getFirst("Content-Type"));
			int end = start < 0 || boundary == null ? -1 : text.lastIndexOf("\r\n--" + boundary);
			if (hash == null || !hash.equals(key) || start < 0 || end < start + 4) {
				send(ex, 400, "text/plain", "bad upload".getBytes(Frame.UTF8));
				return;
			}
			byte[] data = new byte[end - start - 4];
			System.arraycopy(body, start + 4, data, 0, data.length);
			if (!md5(data).equals(hash)) {
				send(ex, 400, "text/plain", "the file does not match its hash".getBytes(Frame.UTF8));
				return;
			}
			JsonObject o = new JsonObject();
			o.addProperty("fid", put(data));
			json(ex, o);
		} else if (path.equals("/file/download") || path.equals("/file/image")) {
			Map<String, String> form = form(body);
			String fid = form.get("fid");
			String uid = form.get("fromuid");
			JsonObject o = new JsonObject();
			if (fid == null || uid == null || !md5((fid + uid).getBytes(Frame.UTF8)).equals(form.get("vercode"))
					|| !FILE_ID.matcher(fid).matches() || !new File(dir, fid).isFile()) {
				o.addProperty("errcode", 1);
			} else {
				o.addProperty("errcode", 0);
				o.addProperty("url", "http://127.0.0.1:" + port + "/files/" + fid);
			}
			json(ex, o);
		} else {
			send(ex, 404, "text/plain", ("no such endpoint: " + path).getBytes(Frame.UTF8));
		}
	}

	/** The value of the first multipart part whose header holds the given name. */
	private static String part(String text, String name) {
		int i = text.indexOf(name);
		if (i < 0) {
			return null;
		}
		int start = text.indexOf("\r\n\r\n", i);
		if (start < 0) {
			return null;
		}
		int end = text.indexOf("\r\n", start + 4);
		return end < 0 ? null : text.substring(start + 4, end);
	}

	private static String boundary(String contentType) {
		if (contentType == null) {
			return null;
		}
		int i = contentType.indexOf("boundary=");
		return i < 0 ? null : contentType.substring(i + "boundary=".length()).trim();
	}

	private static Map<String, String> form(byte[] body) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		for (String pair : new String(body, Frame.UTF8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return m;
	}

	private static byte[] read(InputStream in, int max) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				if (out.size() > max) {
					throw new IOException("too large");
				}
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void json(HttpExchange ex, JsonObject o) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", IMServer.bytes(o));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
