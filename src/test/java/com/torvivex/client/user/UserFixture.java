package com.torvivex.client.user;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torvivex.client.service.LoginService;
import com.torvivex.client.service.RegisterService;
import com.torvivex.client.test.AppDriver;

import java.util.ArrayList;
import java.util.List;

/** Users on the stand-in server made through the app's own services, and a recording handler. */
class UserFixture {
	static final String DEMO = "demo";
	static final String DEMO_PASSWORD = "demo123";

	/** A user name not yet on the server (the server lives for the whole test JVM). */
	static String newName(String prefix) {
		// The suffix is the clock's nanoseconds mod 100000, at most five digits; for example "bob"
		// becomes "bob4213".
		return prefix + (System.nanoTime() % 100000);
	}

	/** Registers a user with RegisterService (which also stores its token) and returns the reply code. */
	static int register(AppDriver d, String name, String password) {
		Recorder r = new Recorder();
		new RegisterService(d.app).register(r, name, password, password, name + "@example.com");
		// Waits for the reply through Recorder.await, which fails after 8000 ms.
		return r.await(d).what;
	}

	/** Logs in with LoginService, as LoginActivity does; returns the reply code (4 = ok). */
	static int login(AppDriver d, String name, String password) {
		Recorder r = new Recorder();
		new LoginService(d.app).login(r, name, password);
		return r.await(d).what;
	}

	static void loginDemo(AppDriver d) {
		assertEquals(4, login(d, DEMO, DEMO_PASSWORD));
	}

	/** A main-looper handler that keeps copies of the messages it gets. */
	static class Recorder extends Handler {
		final List<Message> got = new ArrayList<>();

		Recorder() {
			// Bound to the main looper, so messages arrive only while d.run pumps it.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// A copy is kept because the looper recycles msg once handleMessage returns.
			got.add(Message.obtain(msg));
		}

		/** Runs the app until a message other than start (1) and finish (3) came, and returns it. */
		Message await(AppDriver d) {
			long end = System.currentTimeMillis() + 8000;
			while (System.currentTimeMillis() < end) {
				for (Message m : got) {
					if (m.what != 1 && m.what != 3) {
						// Clears the list so the next await on this recorder does not see old
						// messages.
						got.clear();
						return m;
					}
				}
				d.run(50);
			}
			throw new AssertionError("no result; got " + got.size() + " messages");
		}
	}
}
