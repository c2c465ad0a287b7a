package com.torvivex.client.im10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
 * The SDK side of the issue-10 tests: the IM stand-in, the app, IMMyself.init with a key of legal
 * form (the app's own key is a placeholder the SDK refuses), and a fresh registered user.
 */
public abstract class ImTestBase {
	/** a key of the form the SDK checks (24 letters and digits) */
	public static final String KEY = "abcdefABCDEF012345678901";
	public static final String PASSWORD = "secret1";
	private static final AtomicInteger COUNT = new AtomicInteger();

	protected AppDriver d;
	/** the SDK's user */
	protected String me;
	protected final List<AutoCloseable> peers = new ArrayList<>();

	@Before
	public void startSdk() throws Exception {
		if (System.getProperty("im10.log") != null) {
			org.robolectric.shadows.ShadowLog.stream = System.out;
		}
		if (IMServer.get() == null) {
			IMServer.start(Files.createTempDirectory("im10").toFile());
		}
		d = new AppDriver();
		newProcess();
		assertTrue(IMSDK.getLastError(), IMMyself.init(d.app, KEY, null));
		me = unique("me");
		assertTrue(IMMyself.setCustomUserID(me));
		assertTrue(IMMyself.setPassword(PASSWORD));
		Result r = new Result();
		IMMyself.register(10, r);
		assertEquals("ok", r.await(this));
	}

	@After
	public void stopSdk() throws Exception {
		for (AutoCloseable p : peers) {
			p.close();
		}
		IMMyself.logout();
		d.run(200);
	}

	/**
	 * Robolectric keeps the app's classes loaded from test to test, so the SDK's process-wide
	 * statics that a new process starts without are dropped: the file paths into the last test's
	 * storage, the emoticon bundle parsed there, and the time of the last text sent, which the
	 * send rate limit (1 s) reads.
	 */
	public static void newProcess() throws Exception {
		for (String name : new String[] { "rootDir", "gifDir", "appContext", "instance" }) {
			clear(imsdk.util.ImageFileManager.class, name, null);
		}
		clear(imsdk.util.EmoticonLoader.class, "faceCodeMap", null);
		clear(imsdk.util.EmoticonLoader.class, "faceIndexMap", null);
		imsdk.util.EmoticonLoader.bitmapCache.clear();
		imsdk.util.EmoticonLoader.loadedFaceCount = 0;
		imsdk.util.EmoticonLoader.loadedGifCount = 0;
		clear(am.imsdk.callback.IMMyselfFacade.class, "sLastSendTextTimeMillis", 0L);
	}

	private static void clear(Class<?> cls, String name, Object value) throws Exception {
		java.lang.reflect.Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	protected static String unique(String prefix) {
		return prefix + System.nanoTime() % 1000000 + "_" + COUNT.incrementAndGet();
	}

	/** A second user on its own connection. */
	protected ImPeer peer(String prefix) throws Exception {
		ImPeer p = ImPeer.register(KEY, unique(prefix), PASSWORD);
		peers.add(p);
		return p;
	}

	/** Runs the app until the condition holds (at most ms of looper time). */
	protected boolean await(BooleanSupplier c, long ms) {
		for (long t = 0; t < ms && !c.getAsBoolean(); t += 100) {
			d.run(100);
		}
		return c.getAsBoolean();
	}

	/** Collects the outcome of an action: "ok", "ok:<result>" or the failure text. */
	public static class Result implements IMMyself.OnActionListener, IMMyself.OnActionProgressListener,
			IMMyself.OnActionResultListener,
			imsdk.data.IMSDK.OnActionProgressListener {
		volatile String value;
		volatile Object result;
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

		public String await(ImTestBase t) {
			t.await(() -> value != null, 15000);
			return value;
		}
	}
}
