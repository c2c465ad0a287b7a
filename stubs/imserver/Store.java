/*
 * Part of the stand-in for the IM server (see IMServer): its state.
 */
package imserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The server's state, kept in <dataDir>/state.json and written after every change: accounts
 * (app key, custom user id, password as the client's md5 hex, base and extra info, bound setup
 * id, current session id), the setup ids given out, and the stored messages not yet acknowledged
 * by their receivers (offline messages). Callers synchronize on the Store.
 */
public class Store {
	/** One account. */
	public static class Account {
		public long uid;
		public String appkey;
		public String cid;
		/** md5 hex of the password, as the client sends it */
		public String password;
		/** base64 as the client sends it; the decoded text is {"p":avatar file id,"n":nickname} */
		public String baseinfo = "";
		/** base64 as the client sends it: the custom user info */
		public String exinfo = "";
		/** the setup id the last logged-in device bound (11002), 0 if none */
		public long setupid;
		/** the session id of the last login, 0 after it ended */
		public long sid;
		/** seconds */
		public long created;
		/** uids this user added as friends (50025 type 1) */
		public List<Long> friends = new ArrayList<Long>();
		/** uids this user blacklisted (50025 type 2) */
		public List<Long> blacklist = new ArrayList<Long>();
		/** the last position sent with 40001 (longitude, latitude), null before */
		public Double xpos;
		public Double ypos;
		/** customer service accounts only (uid ending in hex 6): their card for 11004 */
		public CustomerService cs;
	}

	/** The card of a customer service account. */
	public static class CustomerService {
		public int enable = 1;
		public String email = "";
		public String nickname = "";
		public String tel = "";
		/** avatar file id */
		public String fid = "";
		/** the card's version, raised on every change */
		public long v = 1;
	}

	/** A team (group). */
	public static class Team {
		public long teamid;
		/** 0 default, 1 group */
		public int teamtype;
		public String teamname;
		/** the founder and owner */
		public long uid;
		public String coreinfo = "";
		/** kept as the client sends it */
		public String exinfo = "";
		public long maxcount;
		public List<Long> members = new ArrayList<Long>();
	}

	/** A user or system message kept until its receiver acknowledges it. */
	public static class Message {
		/** "u" user message (push 35101, ack 30201), "s" system message (push 35100, ack 30200) */
		public String kind;
		public long msgid;
		public long fromuid;
		public long touid;
		public int msgtype;
		public String msgcontent;
		/** seconds */
		public long sendtime;
		/** team messages ("t", push 35102, ack 30202): the team */
		public long teamid;

		String key() {
			return kind + msgid;
		}
	}

	static class State {
		long nextUid = 100000;
		long nextMsgId = 1;
		long nextSetupId = 1000;
		long nextTeamId = 0x10000;
		Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
		Map<Long, Team> teams = new LinkedHashMap<Long, Team>();
		/** touid -> messages waiting for the receiver's acknowledgement */
		Map<Long, List<Message>> inbox = new LinkedHashMap<Long, List<Message>>();
	}

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();

	private final File dir;
	private final File file;
	private final SecureRandom random = new SecureRandom();
	private State state;

	Store(File dir) throws IOException {
		this.dir = dir;
		this.file = new File(dir, "state.json");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		load();
	}

	public File getDir() {
		return dir;
	}

	private void load() throws IOException {
		if (!file.isFile()) {
			state = new State();
			return;
		}
		Reader r = new InputStreamReader(new FileInputStream(file), Frame.UTF8);
		try {
			state = GSON.fromJson(r, State.class);
		} finally {
			r.close();
		}
		if (state == null) {
			state = new State();
		}
	}

	/** Writes the state (to a temporary file first, then renamed over state.json). */
	public synchronized void save() {
		File tmp = new File(dir, "state.json.tmp");
		try {
			Writer w = new OutputStreamWriter(new FileOutputStream(tmp), Frame.UTF8);
			try {
				GSON.toJson(state, w);
			} finally {
				w.close();
			}
			if (!tmp.renameTo(file)) {
				file.delete();
				if (!tmp.renameTo(file)) {
					throw new IOException("cannot rename " + tmp);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("state not saved: " + e, e);
		}
	}

	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	// ---- accounts

	public synchronized Account account(long uid) {
		return state.accounts.get(uid);
	}

	public synchronized Account findAccount(String appkey, String cid) {
		for (Account a : state.accounts.values()) {
			if (a.appkey.equals(appkey) && a.cid.equals(cid)) {
				return a;
			}
		}
		return null;
	}

	public synchronized List<Account> accounts() {
		return new ArrayList<Account>(state.accounts.values());
	}

	/**
	 * A new account. Its uid never ends in hex digit 6, which the client reserves for customer
	 * service accounts. A null cid gets one made from the uid.
	 */
	public synchronized Account createAccount(String appkey, String cid, String password) {
		return createAccount(appkey, cid, password, 1);
	}

	/** A new account whose uid ends in the given hex digit (6 = customer service). */
	public synchronized Account createAccount(String appkey, String cid, String password, int lowDigit) {
		long uid = (++state.nextUid << 4) | lowDigit;
		Account a = new Account();
		a.uid = uid;
		a.appkey = appkey;
		a.cid = cid != null ? cid : "u" + Long.toHexString(uid);
		a.password = password;
		a.created = now();
		state.accounts.put(uid, a);
		save();
		return a;
	}

	/** A new session id for the account (a positive 31-bit number, as it goes into 4 header bytes). */
	public synchronized long newSession(Account a) {
		long sid;
		do {
			sid = random.nextInt() & 0x7fffffffL;
		} while (sid == 0 || sid == a.sid);
		a.sid = sid;
		save();
		return sid;
	}

	public synchronized long newSetupId() {
		long id = ++state.nextSetupId;
		save();
		return id;
	}

	// ---- teams

	public synchronized Team team(long teamid) {
		return state.teams.get(teamid);
	}

	public synchronized List<Team> teams() {
		return new ArrayList<Team>(state.teams.values());
	}

	public synchronized Team createTeam(long owner, int teamtype, String teamname, long maxcount) {
		Team t = new Team();
		t.teamid = ++state.nextTeamId;
		t.teamtype = teamtype;
		t.teamname = teamname;
		t.uid = owner;
		t.maxcount = maxcount;
		t.members.add(owner);
		state.teams.put(t.teamid, t);
		save();
		return t;
	}

	public synchronized void deleteTeam(long teamid) {
		state.teams.remove(teamid);
		save();
	}

	// ---- stored messages

	/** Stores a message for its receiver; gives it its id and send time. */
	public synchronized Message addMessage(String kind, long fromuid, long touid, int msgtype, String content) {
		Message m = new Message();
		m.kind = kind;
		m.msgid = state.nextMsgId++;
		m.fromuid = fromuid;
		m.touid = touid;
		m.msgtype = msgtype;
		m.msgcontent = content;
		m.sendtime = now();
		List<Message> list = state.inbox.get(touid);
		if (list == null) {
			list = new ArrayList<Message>();
			state.inbox.put(touid, list);
		}
		list.add(m);
		save();
		return m;
	}

	/** Stores one team message for each receiver (one id, one send time); returns the sender's view of it. */
	public synchronized Message addTeamMessage(long fromuid, long teamid, List<Long> receivers, int msgtype, String content) {
		Message m = new Message();
		m.kind = "t";
		m.msgid = state.nextMsgId++;
		m.fromuid = fromuid;
		m.teamid = teamid;
		m.msgtype = msgtype;
		m.msgcontent = content;
		m.sendtime = now();
		for (Long to : receivers) {
			Message copy = new Message();
			copy.kind = m.kind;
			copy.msgid = m.msgid;
			copy.fromuid = fromuid;
			copy.touid = to;
			copy.teamid = teamid;
			copy.msgtype = msgtype;
			copy.msgcontent = content;
			copy.sendtime = m.sendtime;
			List<Message> list = state.inbox.get(to);
			if (list == null) {
				list = new ArrayList<Message>();
				state.inbox.put(to, list);
			}
			list.add(copy);
		}
		save();
		return m;
	}

	/** The messages waiting for uid, oldest first. */
	public synchronized List<Message> pending(long uid) {
		List<Message> list = state.inbox.get(uid);
		return list == null ? new ArrayList<Message>() : new ArrayList<Message>(list);
	}

	/** Drops an acknowledged message (fromuid 0 = any sender); true if it was waiting. */
	public synchronized boolean acknowledge(long touid, String kind, long msgid, long fromuid) {
		List<Message> list = state.inbox.get(touid);
		if (list == null) {
			return false;
		}
		for (Iterator<Message> it = list.iterator(); it.hasNext();) {
			Message m = it.next();
			if (m.kind.equals(kind) && m.msgid == msgid && (fromuid == 0 || m.fromuid == fromuid)) {
				it.remove();
				if (list.isEmpty()) {
					state.inbox.remove(touid);
				}
				save();
				return true;
			}
		}
		return false;
	}
}
