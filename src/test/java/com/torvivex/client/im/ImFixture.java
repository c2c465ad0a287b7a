package com.torvivex.client.im;

import com.torvivex.client.test.AppDriver;

import imsdk.data.IMMyself;

import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * What the IM tests share: the IM stand-in (one per JVM), an app key of legal form written here
 * (the app's own keys are placeholders, and the SDK's key check stays in force), fresh user ids
 * and a listener that records the outcome of an SDK call.
 */
final class ImFixture {
	/** 24 letters and digits, the form IMParamJudge.isAppKeyLegal asks for */
	static final String KEY = "TestKey0123456789abcdefX";
	private static final AtomicInteger NEXT = new AtomicInteger();

	private ImFixture() {
	}

	static imserver.IMServer server() throws Exception {
		imserver.IMServer s = imserver.IMServer.get();
		return s != null ? s : imserver.IMServer.start(Files.createTempDirectory("im-server").toFile());
	}

	/** A custom user id no test used before in this JVM. */
	static String user(String name) {
		return name + NEXT.incrementAndGet() + "_" + Long.toString(System.nanoTime() % 100000, 36);
	}

	/** A new app process with the SDK set up on the test's key. */
	static AppDriver app() throws Exception {
		server();
		AppDriver d = new AppDriver();
		com.torvivex.client.im10.ImTestBase.newProcess();
		if (!IMMyself.init(d.app, KEY, null)) {
			throw new AssertionError("init refused: " + imsdk.data.IMSDK.getLastError());
		}
		return d;
	}

	/** The outcome of one SDK action. */
	static final class Result implements IMMyself.OnActionListener {
		volatile String outcome;

		@Override
		public void onSuccess() {
			outcome = "ok";
		}

		@Override
		public void onFailure(String error) {
			outcome = "failed: " + error;
		}

		/** Runs the app until the action ended (at most ms of looper time) and returns the outcome. */
		String await(AppDriver d, long ms) {
			for (long t = 0; t < ms && outcome == null; t += 100) {
				step(d);
			}
			return outcome;
		}
	}

	/** Registers the user with the SDK (which logs it in) and returns the outcome. */
	static String register(AppDriver d, String cid, String password) {
		IMMyself.setCustomUserID(cid);
		IMMyself.setPassword(password);
		Result r = new Result();
		IMMyself.register(10, r);
		return r.await(d, 10000);
	}

	/** Logs the user in by custom user id and password (no registration) and returns the outcome. */
	static String login(AppDriver d, String cid, String password) {
		IMMyself.setCustomUserID(cid);
		IMMyself.setPassword(password);
		Result r = new Result();
		IMMyself.login(false, 10, r);
		return r.await(d, 10000);
	}

	/** Runs the app until the condition holds, at most ms of looper time. */
	static boolean until(AppDriver d, long ms, java.util.function.BooleanSupplier c) {
		for (long t = 0; t < ms; t += 100) {
			if (c.getAsBoolean()) {
				return true;
			}
			step(d);
		}
		return c.getAsBoolean();
	}

	/**
	 * 100 ms of looper time, and about as much real time: the SDK's timeouts run on the looper,
	 * the server's replies in real time.
	 */
	static void step(AppDriver d) {
		d.run(100);
		AppDriver.sleep(60);
	}
}
