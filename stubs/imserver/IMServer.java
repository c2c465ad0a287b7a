/*
 * A stand-in for the IM server, for local runs and tests. It is not part of the app. The real
 * server cannot be had; this one speaks the SDK's TCP protocol (am.imsdk.*, app.im.socket) on
 * 127.0.0.1 with real state kept in a data directory.
 *
 * Protocol (see Frame): 24-byte big-endian header + UTF-8 JSON body, at most 2048 bytes. Every
 * request gets one reply with the request's type and sequence number and a result code in the
 * header (0 = done); pushes have sequence 0 (15100 login conflict, 35100 system message, 35101
 * user message, 35102 team message).
 *
 * Result codes: 100 wrong password (also the old password of 10107), 14 login conflict (the two
 * the client knows), and the server's own 1 bad request, 2 not logged in or session mismatch,
 * 3 no such user, 4 user already exists, 5 team full, 6 no such team, 7 not a member, 8 not the
 * owner, 9 unknown command, 500 server fault; failures carry {"errmsg": text}.
 *
 * Commands: UserCommands (10100 hello, 10101 register, 10102 login by uid and auto-login,
 * 10104/10105 user info, 10106 uid lookup, 10107 password, 10111 login or register by custom
 * user id, 11001/11002 setup ids), MessageCommands (30101/30102 user and team messages,
 * 30200-30202 acknowledgements; offline messages; system messages through sendSystemMessage),
 * CustomerServiceCommands (11000 app info, 11003/11004; accounts through addCustomerService),
 * TeamCommands (50001-50024), RelationCommands (50025-50027 friends and blacklist) and
 * AroundCommands (40001 nearby users). More commands are added with handle(type, needsLogin,
 * handler). FileService serves the SDK's HTTP file endpoints.
 *
 * Settings: im_port (the IM port) and file_host (host:port of the file endpoints) of the app's
 * src/main/res/raw/imsdk_config.properties, the file that points the SDK here; it is looked up on
 * the class path, then under the working directory.
 *
 * Run alone: java -cp <classes and gson> imserver.IMServer [dataDir]
 */
package imserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The stand-in IM server (see the file comment).
 */
public class IMServer {
	/** One command: gets the request, returns the reply. */
	public interface Handler {
		Reply handle(Request r) throws Exception;
	}

	public static final long ERR_BAD_REQUEST = 1;
	public static final long ERR_NOT_LOGGED_IN = 2;
	public static final long ERR_NO_USER = 3;
	public static final long ERR_EXISTS = 4;
	public static final long ERR_UNKNOWN_COMMAND = 9;
	public static final long ERR_LOGIN_CONFLICT = 14;
	public static final long ERR_WRONG_PASSWORD = 100;
	public static final long ERR_SERVER = 500;

	public static final int PUSH_LOGIN_CONFLICT = 15100;
	public static final int PUSH_SYSTEM_MSG = 35100;
	public static final int PUSH_USER_MSG = 35101;
	public static final int PUSH_TEAM_MSG = 35102;

	static final String CONFIG = "imsdk_config.properties";
	static final String CONFIG_FILE = "src/main/res/raw/" + CONFIG;
	static final int DEFAULT_PORT = 18631;

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private static IMServer running;

	private static class Entry {
		final boolean needsLogin;
		final Handler handler;

		Entry(boolean needsLogin, Handler handler) {
			this.needsLogin = needsLogin;
			this.handler = handler;
		}
	}

	private final Properties config;
	private final int port;
	private final Store store;
	private final ServerSocket serverSocket;
	private final Map<Integer, Entry> handlers = new HashMap<Integer, Entry>();
	private final List<Connection> connections = new ArrayList<Connection>();
	private final MessageCommands messages;
	private final FileService files;
	private volatile boolean stopped;
	private Thread acceptThread;

	/**
	 * Starts the server on im_port of the app config, or returns the one already running in
	 * this JVM.
	 */
	public static synchronized IMServer start(File dataDir) throws IOException {
		if (running != null) {
			return running;
		}
		IMServer s = new IMServer(dataDir, loadConfig());
		try {
			s.files.start();
		} catch (IOException e) {
			s.serverSocket.close();
			throw e;
		}
		s.listen();
		running = s;
		return s;
	}

	/** The running server, or null. */
	public static synchronized IMServer get() {
		return running;
	}

	/** Stops the server and drops every connection; start may be called again afterwards. */
	public void stop() {
		synchronized (IMServer.class) {
			stopped = true;
			try {
				serverSocket.close();
			} catch (IOException e) {
				// already closed
			}
			files.stop();
			for (Connection c : connections()) {
				c.close();
			}
			if (running == this) {
				running = null;
			}
		}
	}

	private IMServer(File dataDir, Properties config) throws IOException {
		this.config = config;
		this.port = portOf(config.getProperty("im_port"), DEFAULT_PORT);
		this.store = new Store(dataDir.getAbsoluteFile());
		new UserCommands(this).install();
		messages = new MessageCommands(this);
		messages.install();
		new CustomerServiceCommands(this).install();
		new TeamCommands(this).install();
		new RelationCommands(this).install();
		new AroundCommands(this).install();
		files = new FileService(this, portOf(hostPort(config.getProperty("file_host")), FileService.DEFAULT_PORT));
		serverSocket = new ServerSocket();
		try {
			serverSocket.setReuseAddress(true);
			serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		} catch (IOException e) {
			serverSocket.close();
			throw e;
		}
	}

	private void listen() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!stopped) {
					try {
						Socket s = serverSocket.accept();
						s.setTcpNoDelay(true);
						Connection c = new Connection(IMServer.this, s);
						synchronized (connections) {
							connections.add(c);
						}
						c.start();
					} catch (IOException e) {
						if (!stopped) {
							log("accept: " + e);
						}
					}
				}
			}
		}, "imserver-accept");
		t.setDaemon(true);
		t.start();
		acceptThread = t;
	}

	public int getPort() {
		return port;
	}

	public Store getStore() {
		return store;
	}

	/** The port of the HTTP file endpoints. */
	public int getFilePort() {
		return files.getPort();
	}

	/** Stores bytes as a downloadable file and returns its file id (e.g. for a test's avatar or bundle). */
	public String putFile(byte[] data) throws IOException {
		return files.put(data);
	}

	/** A value of the app config. */
	public String config(String key) {
		String v = config.getProperty(key);
		return v == null ? null : v.trim();
	}

	/** Registers the handler of a command type; needsLogin refuses it on a connection without a login. */
	public void handle(int type, boolean needsLogin, Handler handler) {
		handlers.put(type, new Entry(needsLogin, handler));
	}

	/** The open connections. */
	public List<Connection> connections() {
		synchronized (connections) {
			return new ArrayList<Connection>(connections);
		}
	}

	/** The open connections logged in as uid. */
	public List<Connection> connectionsOf(long uid) {
		List<Connection> list = new ArrayList<Connection>();
		if (uid == 0) {
			return list;
		}
		for (Connection c : connections()) {
			if (c.uid == uid && !c.isClosed()) {
				list.add(c);
			}
		}
		return list;
	}

	/** Queues a push (sequence 0) on the connection. */
	public void push(Connection c, int type, JsonObject body) {
		try {
			c.send(new Frame(type, 1, 0, 0, c.uid, bytes(body)));
		} catch (IOException e) {
			log("push " + type + " not sent: " + e);
		}
	}

	/**
	 * Sends a system message to a user (push 35100 now if online, kept until acknowledged with
	 * 30200, so it also reaches a user who logs in later). Returns its id.
	 */
	public long sendSystemMessage(long touid, String content) {
		synchronized (this) {
			return messages.sendSystem(touid, content);
		}
	}

	/** The same for a custom user id of an app key; 0 if there is no such user. */
	public long sendSystemMessage(String appkey, String cid, String content) {
		Store.Account a = store.findAccount(appkey, cid);
		return a == null ? 0 : sendSystemMessage(a.uid, content);
	}

	/**
	 * Logs the account in on the request's connection: a new session id, and any other
	 * connection of the same user loses its session and gets the login conflict push. The reply
	 * is {uid, sid, cid}. Stored messages follow the client's next hello or setup id command.
	 */
	Reply login(Request r, Store.Account a) {
		for (Connection other : connectionsOf(a.uid)) {
			if (other != r.conn) {
				push(other, PUSH_LOGIN_CONFLICT, new JsonObject());
				other.uid = 0;
				other.sid = 0;
			}
		}
		Connection c = r.conn;
		if (c.uid != a.uid) {
			c.setupId = 0;
			synchronized (c.pushed) {
				c.pushed.clear();
			}
		}
		c.sid = store.newSession(a);
		c.uid = a.uid;
		c.appKey = a.appkey;
		JsonObject o = new JsonObject();
		o.addProperty("uid", a.uid);
		o.addProperty("sid", c.sid);
		o.addProperty("cid", a.cid);
		return Reply.ok(o);
	}

	/** Pushes the connection user's stored messages that were not pushed on it yet. */
	void deliverPending(Connection c) {
		messages.deliverPending(c);
	}

	/**
	 * A customer service account of an app (uid ending in hex digit 6), or the existing one of
	 * that custom user id with its card updated. It logs in with the password like any user.
	 */
	public long addCustomerService(String appkey, String cid, String password, String nickname, String email, String tel) {
		synchronized (this) {
			synchronized (store) {
				Store.Account a = store.findAccount(appkey, cid);
				if (a == null) {
					a = store.createAccount(appkey, cid, FileService.md5(password.getBytes(Frame.UTF8)), 6);
					a.cs = new Store.CustomerService();
				} else if (a.cs == null) {
					throw new IllegalArgumentException(cid + " is a user, not customer service");
				} else {
					a.cs.v++;
				}
				a.cs.nickname = nickname == null ? "" : nickname;
				a.cs.email = email == null ? "" : email;
				a.cs.tel = tel == null ? "" : tel;
				store.save();
				return a.uid;
			}
		}
	}

	static byte[] bytes(JsonElement e) {
		return GSON.toJson(e).getBytes(Frame.UTF8);
	}

	/** Handles one request frame and queues its reply; commands run one at a time. */
	void dispatch(Connection c, Frame f) {
		Reply reply;
		Request req = null;
		JsonObject body = null;
		try {
			String text = f.bodyText().trim();
			body = text.length() == 0 ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
		} catch (RuntimeException e) {
			body = null;
		}
		Entry e = handlers.get(f.type);
		if (body == null) {
			reply = Reply.error(ERR_BAD_REQUEST, "body is not a JSON object");
		} else if (e == null) {
			reply = Reply.error(ERR_UNKNOWN_COMMAND, "unknown command " + f.type);
		} else if (e.needsLogin && c.uid == 0) {
			reply = Reply.error(ERR_NOT_LOGGED_IN, "not logged in");
		} else if (e.needsLogin && ((f.uid != 0 && f.uid != c.uid) || (f.word != 0 && f.word != c.sid))) {
			reply = Reply.error(ERR_NOT_LOGGED_IN, "session does not match");
		} else {
			req = new Request(f, body, c);
			synchronized (this) {
				try {
					reply = e.handler.handle(req);
				} catch (Request.BadRequest x) {
					reply = Reply.error(ERR_BAD_REQUEST, x.getMessage());
				} catch (Exception x) {
					log("command " + f.type + " failed: " + x);
					x.printStackTrace();
					reply = Reply.error(ERR_SERVER, "server error: " + x);
				}
			}
		}
		try {
			c.send(new Frame(f.type, f.version, f.seq, reply.code, c.uid, bytes(reply.body)));
		} catch (IOException x) {
			log("reply " + f.type + " not sent: " + x);
		}
		if (req != null) {
			synchronized (this) {
				for (Runnable r : req.after) {
					r.run();
				}
			}
		}
	}

	/** A connection ended: it is forgotten, and its session ends unless a newer one took over. */
	void closed(Connection c) {
		synchronized (connections) {
			connections.remove(c);
		}
		synchronized (this) {
			if (c.uid != 0 && connectionsOf(c.uid).isEmpty()) {
				synchronized (store) {
					Store.Account a = store.account(c.uid);
					if (a != null && a.sid == c.sid) {
						a.sid = 0;
						store.save();
					}
				}
			}
		}
	}

	void log(String s) {
		System.err.println("[imserver] " + s);
	}

	private static int portOf(String v, int def) {
		try {
			int p = Integer.parseInt(v.trim());
			return p > 0 && p < 65536 ? p : def;
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** The port part of host:port, or null. */
	private static String hostPort(String v) {
		return v == null || v.indexOf(':') < 0 ? null : v.substring(v.lastIndexOf(':') + 1);
	}

	/** The app's imsdk_config from the class path, else from src/main/res/raw under the working directory. */
	static Properties loadConfig() throws IOException {
		Properties p = new Properties();
		ClassLoader cl = IMServer.class.getClassLoader();
		InputStream in = cl == null ? null : cl.getResourceAsStream(CONFIG);
		if (in == null) {
			File f = new File(CONFIG_FILE);
			if (!f.isFile()) {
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

	/** Runs the server alone: java imserver.IMServer [dataDir] (default target/im-server-data). */
	public static void main(String[] args) throws IOException, InterruptedException {
		File dir = new File(args.length > 0 ? args[0] : "target/im-server-data");
		IMServer s = start(dir);
		System.out.println("IM stand-in server on 127.0.0.1:" + s.getPort() + ", data in " + s.store.getDir());
		s.acceptThread.join();
	}
}
