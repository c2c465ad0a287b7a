/*
 * A stand-in for the app's forum/platform server, for local runs and tests. It is not part of
 * the app. The real server cannot be had; this one answers the same requests the app's services
 * make (com.torvivex.client.service.*), from JSON data files, on 127.0.0.1.
 *
 * One setting points the app at it: torvivex_config.properties (src/main/resources). The app
 * builds its request URLs as url + value (forum API) and productBasePath + value (platform API);
 * the server reads the same file, listens on the port of `url`, and maps the path of each such
 * URL to the handler registered for its key. Files under <dataDir>/files/ are served by GET at
 * /files/... (with Content-Length, and Range for resumed downloads).
 *
 * Data files (defaults in stubs/server/data, copied into dataDir when missing; read on every
 * request, so a test may rewrite them):
 *   version.json       newest app version {versionCode, versionName, content} and patch
 *                      {fixVersion, fixContent}
 *   cdn.json           {cdn}
 *   cover.json         {status, data:[{file | imgUrl, imgLength}]} (file: a name under files/)
 *   ads.json           [{id, type, imgUrl, adTitle, webUrl, beginTime, endTime}]; type "1" ad,
 *                      "2" push, "3" plaza (newAdPath)
 *   tail.json          {adname, adurl}
 *   home.json          {home:"1".."5", name} (the getHome code)
 *   plaza_titles.json  {data:[...]}
 *   switches.json      {getSiteSearchSwitch, getPicSwitch}
 *   custominfo.json    {data:<any>}
 *   users.json         [{uid, username, password, email, avatar, ...}]
 *   forums.json        {forumlist:[...]} the forum tree
 * Written by the server:
 *   adcount.json {adid:count}, devices.json [...], feedback.json [...], logs/<name>,
 *   tokens.json {token:uid}, users.json (registrations)
 *
 * Run alone: java -cp <classes and gson> server.ForumServer [dataDir]
 */
package server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The stand-in forum/platform server (see the file comment).
 */
public class ForumServer {
	/** One API call: gets the request, returns the reply. */
	public interface Api {
		Reply handle(Req req) throws Exception;
	}

	/** erron of a general failure. */
	public static final String ERR = "1";
	/** erron of a missing or unknown token (the app logs the user out on it). */
	public static final String ERR_TOKEN = "000013";

	static final String CONFIG = "torvivex_config.properties";
	static final int DEFAULT_PORT = 18630;

	private static ForumServer running;

	private final Properties config;
	private final int port;
	private final DataStore store;
	private final HttpServer http;
	private final ExecutorService pool;
	/** request path -> config key, for every forum or platform key in the config */
	private final Map<String, String> pathKeys = new HashMap<String, String>();
	/** config key -> handler */
	private final Map<String, Api> handlers = new HashMap<String, Api>();
	/** GET path prefix -> directory under files/ (the theme downloads) */
	private final Map<String, String> filePrefixes = new LinkedHashMap<String, String>();

	/**
	 * Starts the server on the port of `url` in the app config, or returns the one already running
	 * in this JVM. Missing default data files are copied into dataDir first.
	 */
	public static synchronized ForumServer start(File dataDir) throws IOException {
		if (running != null) {
			return running;
		}
		ForumServer s = new ForumServer(dataDir, loadConfig());
		s.http.start();
		running = s;
		return s;
	}

	/** The running server, or null. */
	public static synchronized ForumServer get() {
		return running;
	}

	/** Stops the server; start may be called again afterwards. */
	public void stop() {
		synchronized (ForumServer.class) {
			http.stop(0);
			pool.shutdownNow();
			if (running == this) {
				running = null;
			}
		}
	}

	public int getPort() {
		return port;
	}

	/** http://127.0.0.1:port */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + port;
	}

	public DataStore getStore() {
		return store;
	}

	/** A value of the app config. */
	public String config(String key) {
		String v = config.getProperty(key);
		return v == null ? null : v.trim();
	}

	private ForumServer(File dataDir, Properties config) throws IOException {
		this.config = config;
		this.port = portOf(config.getProperty("url"));
		this.store = new DataStore(dataDir.getAbsoluteFile(), getBaseUrl());
		store.installDefaults();

		mapKeys("url", ForumApi.KEYS);
		mapKeys("productBasePath", PlatformApi.KEYS);
		new PlatformApi(this).register(handlers);
		new ForumApi(this).register(handlers);
		new PlazaApi(this).register(handlers);
		new ThreadApi(this).register(handlers);
		new PostApi(this).register(handlers);
		new UserApi(this).register(handlers);
		new MessageApi(this).register(handlers);
		new SkinApi(this).register(handlers);
		addFilePrefix("skinPath", "theme/skin/");
		addFilePrefix("themePath", "theme/style/");

		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "forum-server");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(pool);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
	}

	/** Maps the request path of base + value to the key, for each key present in the config. */
	private void mapKeys(String baseKey, String[] keys) {
		String base = config.getProperty(baseKey, "").trim();
		for (String key : keys) {
			String v = config.getProperty(key);
			if (v == null) {
				continue;
			}
			String path = pathOf((base + v).trim());
			if (path != null) {
				pathKeys.put(path, key);
			}
		}
	}

	private void addFilePrefix(String key, String dir) {
		String v = config.getProperty(key);
		if (v != null) {
			String path = pathOf((config.getProperty("productBasePath", "") + v).trim());
			if (path != null) {
				filePrefixes.put(path, dir);
			}
		}
	}

	private static String pathOf(String url) {
		try {
			String p = new URI(url).getPath();
			return p == null || p.length() == 0 ? "/" : p;
		} catch (Exception e) {
			return null;
		}
	}

	private static int portOf(String url) {
		try {
			int p = new URI(url.trim()).getPort();
			return p > 0 ? p : 80;
		} catch (Exception e) {
			return DEFAULT_PORT;
		}
	}

	/** The app config from the class path, else src/main/resources under the working directory. */
	static Properties loadConfig() throws IOException {
		Properties p = new Properties();
		InputStream in = ForumServer.class.getClassLoader() == null ? null
				: ForumServer.class.getClassLoader().getResourceAsStream(CONFIG);
		if (in == null) {
			File f = new File("src/main/resources/" + CONFIG);
			if (!f.isFile()) {
				p.setProperty("url", "http://127.0.0.1:" + DEFAULT_PORT + "/");
				return p;
			}
			in = new FileInputStream(f);
		}
		try {
			p.load(in);
		} finally {
			in.close();
		}
		return p;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			if ("GET".equalsIgnoreCase(method) || "HEAD".equalsIgnoreCase(method)) {
				if (path.startsWith("/files/")) {
					sendFile(ex, path.substring("/files/".length()));
					return;
				}
				for (Map.Entry<String, String> e : filePrefixes.entrySet()) {
					if (path.startsWith(e.getKey())) {
						sendFile(ex, e.getValue() + path.substring(e.getKey().length()));
						return;
					}
				}
			}
			String key = pathKeys.get(path);
			if (key == null) {
				send(ex, new Reply(404, "text/plain; charset=utf-8", ("no such API: " + path).getBytes(DataStore.UTF8)));
				return;
			}
			Req req = new Req(ex);
			Api api = handlers.get(key);
			Reply reply;
			if (api == null) {
				reply = Reply.error(ERR, "not implemented: " + key);
			} else {
				try {
					reply = api.handle(req);
				} catch (Exception e) {
					e.printStackTrace();
					reply = Reply.error(ERR, "server error: " + e);
				}
			}
			send(ex, reply);
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, Reply r) throws IOException {
		ex.getResponseHeaders().set("Content-Type", r.contentType);
		ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(r.body);
		out.close();
	}

	/** Serves files/<name>; a "Range: bytes=a-b" request gets 206 with that slice. */
	private void sendFile(HttpExchange ex, String name) throws IOException {
		File root = store.getFilesDir().getCanonicalFile();
		File f = new File(root, name).getCanonicalFile();
		if (!f.getPath().startsWith(root.getPath() + File.separator) || !f.isFile()) {
			send(ex, new Reply(404, "text/plain; charset=utf-8", ("not found: " + name).getBytes(DataStore.UTF8)));
			return;
		}
		long total = f.length();
		long from = 0;
		long to = total - 1;
		int status = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=") && range.indexOf(',') < 0) {
			String spec = range.substring(6).trim();
			int dash = spec.indexOf('-');
			try {
				if (dash == 0) {
					// suffix range: the last n bytes
					from = Math.max(0, total - Long.parseLong(spec.substring(1)));
				} else if (dash > 0) {
					from = Long.parseLong(spec.substring(0, dash));
					if (dash + 1 < spec.length()) {
						to = Math.min(to, Long.parseLong(spec.substring(dash + 1)));
					}
				}
				status = 206;
			} catch (NumberFormatException e) {
				from = 0;
				to = total - 1;
			}
			if (status == 206 && (from >= total || from > to)) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
				send(ex, new Reply(416, "text/plain; charset=utf-8", new byte[0]));
				return;
			}
		}
		long length = to - from + 1;
		ex.getResponseHeaders().set("Content-Type", contentType(f.getName()));
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (status == 206) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
		}
		if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, length > 0 ? length : -1);
		OutputStream out = ex.getResponseBody();
		RandomAccessFile raf = new RandomAccessFile(f, "r");
		try {
			raf.seek(from);
			byte[] buf = new byte[8192];
			long left = length;
			while (left > 0) {
				int n = raf.read(buf, 0, (int) Math.min(buf.length, left));
				if (n < 0) {
					break;
				}
				out.write(buf, 0, n);
				left -= n;
			}
		} finally {
			raf.close();
			out.close();
		}
	}

	private static String contentType(String name) {
		String n = name.toLowerCase(Locale.ROOT);
		if (n.endsWith(".png")) {
			return "image/png";
		}
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (n.endsWith(".gif")) {
			return "image/gif";
		}
		if (n.endsWith(".zip")) {
			return "application/zip";
		}
		if (n.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		if (n.endsWith(".json")) {
			return "application/json; charset=utf-8";
		}
		if (n.endsWith(".txt") || n.endsWith(".log")) {
			return "text/plain; charset=utf-8";
		}
		return "application/octet-stream";
	}

	/** Runs the server alone: java server.ForumServer [dataDir] (default target/forum-server-data). */
	public static void main(String[] args) throws IOException {
		File dir = new File(args.length > 0 ? args[0] : "target/forum-server-data");
		ForumServer s = start(dir);
		System.out.println("forum stand-in server on " + s.getBaseUrl() + ", data in " + s.store.getDir());
	}
}
