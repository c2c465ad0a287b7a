/*
 * Checks how the SDK handles its connection to the IM server: several pushes arriving back to back
 * after an unknown push type, a command the server holds without replying, and a server stop
 * followed by a restart on the same store. setUp registers B through ImPeer and A through the app,
 * and records each received text in arrival order. tearDown removes the listeners, logs out and
 * closes the peer. The tests reach into the server directly: its connections for A's uid, its
 * private handler map, and stop and start.
 */
package com.torvivex.client.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.torvivex.client.test.AppDriver;
import com.torvivex.client.test.AppTestRunner;

import imsdk.data.IMMyself;
import imsdk.data.IMMyself.LoginStatus;
import imsdk.data.nickname.IMSDKNickname;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules the jobs rest on: frame parsing, timeouts, reconnecting. */
@RunWith(AppTestRunner.class)
public class ImRulesTest {
	private AppDriver d;
	private String a;
	private String b;
	private ImPeer peer;
	/**
	 * The list keeps arrival order, which lets the burst test compare the exact sequence.
	 */
	private final List<String> received = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() throws Exception {
		d = ImFixture.app();
		a = ImFixture.unique("a");
		b = ImFixture.unique("b");
		peer = new ImPeer(ImFixture.KEY);
		assertEquals(0, peer.login(b, "peerpass", true));
		assertEquals("ok", ImFixture.register(d, a, "secret1"));
		IMMyself.setOnReceiveTextListener(new IMMyself.OnReceiveTextListener() {
			@Override
			public void onReceiveText(String text, String from, long time) {
				received.add(text);
			}

			@Override
			public void onReceiveSystemText(String text, long time) {
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		IMMyself.setOnReceiveTextListener(null);
		IMMyself.setOnConnectionChangedListener(null);
		IMMyself.logout();
		peer.close();
	}

	private long uidOfA() throws Exception {
		return peer.uidOf(a);
	}

	@Test
	public void backToBackFramesAndAnUnknownPushAreAllParsed() throws Exception {
		imserver.IMServer s = ImFixture.server();
		// Each connection the server holds for A's uid gets push type 35999 before the burst, so
		// the three texts that follow have to parse after it.
		for (imserver.Connection c : s.connectionsOf(uidOfA())) {
			// a push type the SDK does not know is skipped, not parsed again and again
			s.push(c, 35999, new JsonObject());
		}
		// three pushes that reach the SDK in one read
		for (int i = 1; i <= 3; i++) {
			peer.sendUserMsg(a, 0, "burst " + i);
		}
		assertTrue(received.toString(), ImFixture.until(d, 5000, () -> received.size() == 3));
		// List equality also checks order, so the burst must arrive as 1, 2, 3.
		assertEquals(List.of("burst 1", "burst 2", "burst 3"), received);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aCommandWithoutReplyTimesOut() throws Exception {
		imserver.IMServer s = ImFixture.server();
		// The private handler map is read through reflection so the original 10104 handler can be
		// saved and put back in the finally block.
		java.lang.reflect.Field f = imserver.IMServer.class.getDeclaredField("handlers");
		f.setAccessible(true);
		Map<Integer, Object> handlers = (Map<Integer, Object>) f.get(s);
		Object setInfo = handlers.get(10104);
		final CountDownLatch release = new CountDownLatch(1);
		// the server holds the set-info command (the nickname's) without answering
		s.handle(10104, true, r -> {
			release.await(20, TimeUnit.SECONDS);
			return imserver.Reply.ok();
		});
		try {
			ImFixture.Result r = new ImFixture.Result();
			IMSDKNickname.commit("Slow", 3, r);
			String outcome = r.await(d, 15000);
			assertTrue(outcome, outcome != null && outcome.startsWith("failed"));
		} finally {
			// The original handler is restored before the latch is released, and both steps run
			// even if the assertion fails.
			handlers.put(10104, setInfo);
			release.countDown();
		}
		// the connection stays usable
		d.run(1000);
		peer.sendUserMsg(a, 0, "still here");
		assertTrue(ImFixture.until(d, 5000, () -> received.contains("still here")));
	}

	@Test
	public void reconnectsAndLogsInAgainWhenTheServerComesBack() throws Exception {
		final List<String> events = new CopyOnWriteArrayList<>();
		IMMyself.setOnConnectionChangedListener(new IMMyself.OnConnectionChangedListener() {
			@Override
			public void onReconnected() {
				events.add("reconnected");
			}

			@Override
			public void onDisconnected(boolean isAutoReconnect) {
				events.add("disconnected " + isAutoReconnect);
			}
		});
		imserver.IMServer s = ImFixture.server();
		// The store directory is kept so the restarted server opens the same data, where A and B
		// are already registered.
		File dir = s.getStore().getDir();
		s.stop();
		try {
			// the SDK reports the lost connection and tries again by itself
			assertTrue(events.toString(), ImFixture.until(d, 5000, () -> events.contains("disconnected false")));
			assertEquals(LoginStatus.Reconnecting, IMMyself.getLoginStatus());
			// The server stays down for 4000 ms of app time before the finally block starts it
			// again.
			d.run(4000);
		} finally {
			// The restart sits in finally, so later tests still have a server even if the
			// assertions above fail.
			imserver.IMServer.start(dir);
		}
		assertTrue(events.toString(), ImFixture.until(d, 15000, () -> IMMyself.getLoginStatus() == LoginStatus.Logined));
		assertTrue(events.toString(), events.contains("reconnected"));
		// B logs in on a new connection with register false, since B already exists in the reused
		// store.
		try (ImPeer again = new ImPeer(ImFixture.KEY)) {
			assertEquals(0, again.login(b, "peerpass", false));
			again.sendUserMsg(a, 0, "after the outage");
			assertTrue(ImFixture.until(d, 5000, () -> received.contains("after the outage")));
		}
	}
}
