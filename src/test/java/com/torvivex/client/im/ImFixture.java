package com.torvivex.client.im;

import static org.junit.Assert.assertEquals;

import com.torvivex.client.test.AppDriver;

import imsdk.data.IMMyself;
import imsdk.data.IMSDK;
import imserver.IMServer;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

/**
 * What the IM tests share: the IM stand-in (one per JVM), an app key of legal form written here
 * (the app's own keys are placeholders, and the SDK's key check stays in force), a new app process
 * with the SDK set up on that key, fresh user ids, second users (ImPeer) and a listener that
 * records the outcome of an SDK call. A test class that extends it starts each test with the
 * SDK's own user (me) registered and logged in; the others use its static parts.
 */
public abstract class ImFixture {
	/** 24 letters and digits, the form IMParamJudge.isAppKeyLegal asks for */
	public static final String KEY = "TestKey0123456789abcdefX";
	public static final String PASSWORD = "secret1";
	/**
	 * Keeps ids apart when two calls get the same clock remainder.
	 */
	private static final AtomicInteger NEXT = new AtomicInteger();

	protected AppDriver d;
	/** the SDK's user */
	protected String me;
	protected final List<AutoCloseable> peers = new ArrayList<>();

	@Before
	public void startSdk() throws Exception {
		// Run with -Dim.log to see Robolectric's log on standard output.
		if (System.getProperty("im.log") != null) {
			org.robolectric.shadows.ShadowLog.stream = System.out;
		}
		d = app();
		me = unique("me");
		// Registration also logs the user in, so each test starts logged in.
		assertEquals("ok", register(d, me, PASSWORD));
	}

	@After
	public void stopSdk() throws Exception {
		for (AutoCloseable p : peers) {
			p.close();
		}
		// Peers are closed first. The 200 ms of looper time lets the logout run.
		IMMyself.logout();
		d.run(200);
	}

	static IMServer server() throws Exception {
		IMServer s = IMServer.get();
		// The first caller starts the server in a new temporary directory; later callers reuse it
		// for the rest of the JVM.
		return s != null ? s : IMServer.start(Files.createTempDirectory("im-server").toFile());
	}

	/** A custom user id no test used before in this JVM. */
	public static String unique(String prefix) {
		// For example, unique("me") gives "me" plus the clock's last six digits, an underscore and
		// the counter, such as "me482913_7".
		return prefix + System.nanoTime() % 1000000 + "_" + NEXT.incrementAndGet();
	}

	/** A new app process with the SDK set up on the test's key. */
	static AppDriver app() throws Exception {
		server();
		AppDriver d = new AppDriver();
		// Must come before init, so that init finds none of the last test's statics.
		newProcess();
		// init returns false if it refuses the key; the reason is then in getLastError.
		if (!IMMyself.init(d.app, KEY, null)) {
			throw new AssertionError("init refused: " + IMSDK.getLastError());
		}
		return d;
	}

	/**
	 * Robolectric keeps the app's classes loaded from test to test, so the SDK's process-wide
	 * statics that a new process starts without are dropped: the file paths into the last test's
	 * storage, the emoticon bundle parsed there, and the time of the last text sent, which the
	 * send rate limit (1 s) reads.
	 */
	private static void newProcess() throws Exception {
		for (String name : new String[] { "rootDir", "gifDir", "appContext", "instance" }) {
			// Cleared to null, as in a process that has not yet set them.
			clear(imsdk.util.ImageFileManager.class, name, null);
		}
		clear(imsdk.util.EmoticonLoader.class, "faceCodeMap", null);
		clear(imsdk.util.EmoticonLoader.class, "faceIndexMap", null);
		imsdk.util.EmoticonLoader.bitmapCache.clear();
		imsdk.util.EmoticonLoader.loadedFaceCount = 0;
		imsdk.util.EmoticonLoader.loadedGifCount = 0;
		// Zero, so the first text of a test is not held back by the 1 s limit.
		clear(am.imsdk.callback.IMMyselfFacade.class, "sLastSendTextTimeMillis", 0L);
	}

	/**
	 * Sets a static field by name. A renamed field makes this throw NoSuchFieldException.
	 */
	private static void clear(Class<?> cls, String name, Object value) throws Exception {
		java.lang.reflect.Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Registers the user with the SDK (which logs it in) and returns the outcome. */
	public static String register(AppDriver d, String cid, String password) {
		IMMyself.setCustomUserID(cid);
		IMMyself.setPassword(password);
		Result r = new Result();
		IMMyself.register(10, r);
		return r.await(d, 15000);
	}

	/** Logs the user in by custom user id and password (no registration) and returns the outcome. */
	static String login(AppDriver d, String cid, String password) {
		IMMyself.setCustomUserID(cid);
		IMMyself.setPassword(password);
		Result r = new Result();
		IMMyself.login(false, 10, r);
		return r.await(d, 15000);
	}

	/** A second user on its own connection, closed after the test. */
	protected ImPeer peer(String prefix) throws Exception {
		ImPeer p = ImPeer.register(KEY, unique(prefix), PASSWORD);
		peers.add(p);
		return p;
	}

	/** Runs the app until the condition holds, at most ms of looper time (and as much real time). */
	public static boolean until(AppDriver d, long ms, BooleanSupplier c) {
		// Looks before each 100 ms step. With ms = 250 the app runs at most 300 ms (steps at t =
		// 0, 100 and 200).
		for (long t = 0; t < ms && !c.getAsBoolean(); t += 100) {
			d.run(100);
		}
		// One last look counts a condition that became true during the final step.
		return c.getAsBoolean();
	}

	protected boolean await(BooleanSupplier c, long ms) {
		return until(d, ms, c);
	}

	/** Collects the outcome of an action: "ok" or the failure text, and what a success returned. */
	public static class Result implements IMMyself.OnActionListener, IMMyself.OnActionProgressListener,
			IMMyself.OnActionResultListener, IMSDK.OnActionProgressListener {
		/**
		 * Volatile and written after result, so result is visible once value is non-null.
		 */
		volatile String value;
		public volatile Object result;
		final List<Double> progress = new ArrayList<>();

		@Override
		public void onSuccess() {
			value = "ok";
		}

		@Override
		public void onSuccess(Object retObj) {
			result = retObj;
			value = "ok";
		}

		@Override
		public void onFailure(String error) {
			value = "failed: " + error;
		}

		@Override
		public void onProgress(double p) {
			progress.add(p);
		}

		/** Runs the app until the action ended (at most ms of looper time) and returns the outcome. */
		public String await(AppDriver d, long ms) {
			// Returns null if the action does not end in time.
			until(d, ms, () -> value != null);
			return value;
		}

		public String await(ImFixture t) {
			return await(t.d, 15000);
		}
	}
}
