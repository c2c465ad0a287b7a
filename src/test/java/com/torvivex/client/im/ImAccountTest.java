/*
 * Drives the IM SDK's account calls against the server on an app from ImFixture.app():
 * registration, a repeated registration, wrong and right passwords, a password change, auto-login
 * on a later init, and a periodic request counted by a swapped-in server handler. Every test reads
 * the SDK's static login state through IMMyself.getLoginStatus. tearDown logs out after each test
 * so the next one starts from None.
 */
package com.torvivex.client.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.torvivex.client.test.AppDriver;
import com.torvivex.client.test.AppTestRunner;

import imsdk.data.IMMyself;
import imsdk.data.IMMyself.LoginStatus;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Register, log in, auto-login, log out, change password, and the heartbeat. */
@RunWith(AppTestRunner.class)
public class ImAccountTest {
	@After
	public void tearDown() {
		// This runs even after a failed assertion, so a login left by a broken test does not leak
		// into the next one.
		IMMyself.logout();
	}

	@Test
	public void registerLogoutLoginAndWrongPassword() throws Exception {
		AppDriver d = ImFixture.app();
		String alice = ImFixture.unique("alice");
		assertEquals("ok", ImFixture.register(d, alice, "secret1"));
		assertEquals(LoginStatus.Logined, IMMyself.getLoginStatus());
		// the same id again is refused by the server
		IMMyself.logout();
		assertEquals(LoginStatus.None, IMMyself.getLoginStatus());
		// The id comes from unique(), so no earlier test could have taken it. The refusal can only
		// come from this test's own first registration.
		assertTrue(ImFixture.register(d, alice, "secret1").startsWith("failed"));

		// The failure text is the assertion message, so a refusal for another reason shows its
		// text in the report.
		String wrong = ImFixture.login(d, alice, "secret2");
		assertTrue(wrong, wrong.startsWith("failed") && wrong.contains("Wrong Password"));
		assertEquals(LoginStatus.None, IMMyself.getLoginStatus());
		assertEquals("ok", ImFixture.login(d, alice, "secret1"));
		assertEquals(LoginStatus.Logined, IMMyself.getLoginStatus());
	}

	@Test
	public void changePasswordThenOnlyTheNewOneLogsIn() throws Exception {
		AppDriver d = ImFixture.app();
		String bob = ImFixture.unique("bob");
		assertEquals("ok", ImFixture.register(d, bob, "oldpass1"));
		ImFixture.Result wrongOld = new ImFixture.Result();
		IMMyself.modifyPassword("notmine1", "newpass1", wrongOld);
		// Java evaluates the arguments left to right. await runs the looper and returns the
		// outcome, which becomes the message. value is read only after that, so it is already set.
		assertTrue(wrongOld.await(d, 10000), wrongOld.value.startsWith("failed"));
		ImFixture.Result r = new ImFixture.Result();
		IMMyself.modifyPassword("oldpass1", "newpass1", r);
		assertEquals("ok", r.await(d, 10000));
		// After logging out, each later login is checked on its own, with only the new password
		// accepted.
		IMMyself.logout();
		assertTrue(ImFixture.login(d, bob, "oldpass1").startsWith("failed"));
		assertEquals("ok", ImFixture.login(d, bob, "newpass1"));
	}

	@Test
	public void autoLoginOnTheNextInit() throws Exception {
		AppDriver d = ImFixture.app();
		String carol = ImFixture.unique("carol");
		assertEquals("ok", ImFixture.register(d, carol, "secret1"));
		final String[] auto = new String[1];
		// the app starts again: init finds the last login and logs in by itself
		assertTrue(IMMyself.init(d.app, ImFixture.KEY, new IMMyself.OnAutoLoginListener() {
			@Override
			public void onAutoLoginBegan() {
			}

			@Override
			public void onAutoLoginSuccess() {
				auto[0] = "ok";
			}

			@Override
			public void onAutoLoginFailure(boolean isNetWorkError) {
				auto[0] = "failed " + isNetWorkError;
			}
		}));
		// until advances the looper in 100 ms steps, at most 100 steps for 10000 ms, until a
		// callback has filled auto[0].
		assertTrue(ImFixture.until(d, 10000, () -> auto[0] != null));
		assertEquals("ok", auto[0]);
		assertEquals(LoginStatus.Logined, IMMyself.getLoginStatus());
		assertEquals(carol, IMMyself.getCustomUserID());
		// after a logout the next init does not log in
		IMMyself.logout();
		// A null listener gives no callback to wait for. The looper simply runs 2000 ms, and the
		// state must still be None.
		assertTrue(IMMyself.init(d.app, ImFixture.KEY, null));
		d.run(2000);
		assertEquals(LoginStatus.None, IMMyself.getLoginStatus());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aHelloGoesOutEvery80Seconds() throws Exception {
		AppDriver d = ImFixture.app();
		assertEquals("ok", ImFixture.register(d, ImFixture.unique("dave"), "secret1"));
		d.run(2000);
		imserver.IMServer s = ImFixture.server();
		// The server's handler map is private and is read by reflection. This keeps the original
		// handler for 10100 so the finally block can put it back.
		java.lang.reflect.Field f = imserver.IMServer.class.getDeclaredField("handlers");
		f.setAccessible(true);
		Map<Integer, Object> handlers = (Map<Integer, Object>) f.get(s);
		Object hello = handlers.get(10100);
		final AtomicInteger hellos = new AtomicInteger();
		s.handle(10100, false, r -> {
			hellos.incrementAndGet();
			return imserver.Reply.ok();
		});
		try {
			for (int i = 1; i <= 2; i++) {
				// Each pass moves the main looper's clock 80 s ahead and then allows up to 3000 ms
				// for the count to reach the pass number. n is a final copy of i for the lambda.
				shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(80));
				final int n = i;
				assertTrue("hellos: " + hellos.get(), ImFixture.until(d, 3000, () -> hellos.get() >= n));
			}
			// Exactly 2 after two 80 s steps. With a 40 s period, the same steps would have
			// counted 4.
			assertEquals(2, hellos.get());
			assertEquals(LoginStatus.Logined, IMMyself.getLoginStatus());
		} finally {
			// The server is one per JVM, so later tests would otherwise keep the counting handler.
			handlers.put(10100, hello);
		}
	}
}
