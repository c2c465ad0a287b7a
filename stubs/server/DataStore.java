/*
 * Part of the stand-in for the app's forum/platform server (see ForumServer): its data files.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.CodeSource;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The stand-in server's data directory: JSON files read on every request and written back when
 * a request stores something. Text values may hold "${server}", which reads as the server's own
 * base address (http://127.0.0.1:port), so the shipped data needs no fixed port.
 */
public class DataStore {
	static final Charset UTF8 = Charset.forName("UTF-8");

	/** Default data files shipped in stubs/server/data (also looked up as class path resources). */
	static final String[] DEFAULT_FILES = { "version.json", "cdn.json", "cover.json", "ads.json",
			"tail.json", "home.json", "plaza_titles.json", "switches.json", "custominfo.json",
			"users.json", "forums.json", "files/cover.png" };

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping()
			.serializeNulls().create();

	private final File dir;
	private final String serverBase;

	DataStore(File dir, String serverBase) {
		this.dir = dir;
		this.serverBase = serverBase;
	}

	public File getDir() {
		return dir;
	}

	/** The directory of files served by GET under /files/. */
	public File getFilesDir() {
		return new File(dir, "files");
	}

	/** Absolute URL of a file under files/. */
	public String fileUrl(String name) {
		return serverBase + "/files/" + name;
	}

	public File file(String name) {
		return new File(dir, name);
	}

	/** Reads a data file as JSON, or returns null when it is missing. */
	public JsonElement read(String name) throws IOException {
		File f = file(name);
		if (!f.isFile()) {
			return null;
		}
		String text = new String(readAll(new FileInputStream(f)), UTF8);
		text = text.replace("${server}", serverBase);
		return JsonParser.parseString(text);
	}

	/** Reads a data file that holds a JSON object; a missing file gives an empty object. */
	public JsonObject readObject(String name) throws IOException {
		JsonElement e = read(name);
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	/** Reads a data file that holds a JSON array; a missing file gives an empty array. */
	public JsonArray readArray(String name) throws IOException {
		JsonElement e = read(name);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	/**
	 * Writes a data file (via a temporary file, so readers never see half a file). The server's
	 * own address goes back to "${server}", so data read and written again stays portable.
	 */
	public synchronized void write(String name, JsonElement value) throws IOException {
		File f = file(name);
		f.getParentFile().mkdirs();
		File tmp = new File(f.getPath() + ".tmp");
		OutputStream out = new FileOutputStream(tmp);
		try {
			out.write(GSON.toJson(value).replace(serverBase, "${server}").getBytes(UTF8));
		} finally {
			out.close();
		}
		if (!tmp.renameTo(f)) {
			f.delete();
			if (!tmp.renameTo(f)) {
				throw new IOException("cannot write " + f);
			}
		}
	}

	/** Appends one record to a data file holding a JSON array. */
	public synchronized void append(String name, JsonElement record) throws IOException {
		JsonArray list = readArray(name);
		list.add(record);
		write(name, list);
	}

	/**
	 * Copies each default data file that dataDir lacks, from the stubs/server/data directory when
	 * it can be found, else from the class path (server/data/...).
	 */
	void installDefaults() throws IOException {
		dir.mkdirs();
		File src = findDefaultsDir();
		if (src != null && !src.getCanonicalFile().equals(dir.getCanonicalFile())) {
			copyMissing(src, dir);
			return;
		}
		for (String name : DEFAULT_FILES) {
			File target = file(name);
			if (target.exists()) {
				continue;
			}
			InputStream in = DataStore.class.getResourceAsStream("/server/data/" + name);
			if (in == null) {
				continue;
			}
			target.getParentFile().mkdirs();
			writeFile(target, readAll(in));
		}
	}

	private static void copyMissing(File from, File to) throws IOException {
		File[] list = from.listFiles();
		if (list == null) {
			return;
		}
		to.mkdirs();
		for (File f : list) {
			File target = new File(to, f.getName());
			if (f.isDirectory()) {
				copyMissing(f, target);
			} else if (!target.exists()) {
				writeFile(target, readAll(new FileInputStream(f)));
			}
		}
	}

	/**
	 * The shipped defaults: the system property forumserver.defaults, else stubs/server/data
	 * found from the working directory or from where the classes were loaded, walking upwards.
	 */
	static File findDefaultsDir() {
		String p = System.getProperty("forumserver.defaults");
		if (p != null && new File(p).isDirectory()) {
			return new File(p);
		}
		File found = searchUp(new File(System.getProperty("user.dir")).getAbsoluteFile());
		if (found != null) {
			return found;
		}
		try {
			CodeSource cs = DataStore.class.getProtectionDomain().getCodeSource();
			URL loc = cs == null ? null : cs.getLocation();
			if (loc != null && "file".equals(loc.getProtocol())) {
				return searchUp(new File(loc.toURI()).getAbsoluteFile());
			}
		} catch (URISyntaxException e) {
			// no usable location
		}
		return null;
	}

	private static File searchUp(File start) {
		for (File d = start; d != null; d = d.getParentFile()) {
			File c = new File(d, "stubs/server/data");
			if (new File(c, "version.json").isFile()) {
				return c;
			}
		}
		return null;
	}

	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		} finally {
			in.close();
		}
	}

	static void writeFile(File f, byte[] data) throws IOException {
		OutputStream out = new FileOutputStream(f);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
