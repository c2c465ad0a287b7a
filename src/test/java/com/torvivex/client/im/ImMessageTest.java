/*
 * Checks texts and custom messages in both directions between the SDK user A and the ImPeer user
 * B, including a text sent while A is offline, plus a system message and a second login that ends
 * A's session. setUp registers both users and installs a text listener that records each text as
 * "from: text" and each system text as "system: text". Tests poll that list through
 * ImFixture.until. B reads A's messages with peer.push, which also acknowledges each user message.
 * tearDown clears both listeners, logs out and closes the peer.
 */
package com.torvivex.client.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.torvivex.client.test.AppDriver;
import com.torvivex.client.test.AppTestRunner;

import imsdk.data.IMMyself;
import imsdk.data.IMMyself.LoginStatus;
import imsdk.data.custommessage.IMMyselfCustomMessage;
import imserver.IMServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Texts and custom messages between the SDK's user (A, in the app) and a second user (B,
 * ImPeer) both ways, one while A is offline; system messages; a login conflict.
 */
@RunWith(AppTestRunner.class)
public class ImMessageTest {
	private AppDriver d;
	private String a;
	private String b;
	private ImPeer peer;
	/**
	 * A copy-on-write list lets the listener add entries while the test's polling lambdas read
	 * them, with no locking.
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
				received.add(from + ": " + text);
			}

			@Override
			public void onReceiveSystemText(String text, long time) {
				received.add("system: " + text);
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		// The listener setters are static calls, so they are cleared here to keep later tests'
		// messages out of this instance's list.
		IMMyself.setOnReceiveTextListener(null);
		IMMyselfCustomMessage.setOnReceiveCustomMessageListener(null);
		IMMyself.logout();
		peer.close();
	}

	@Test
	public void textsBothWaysAndWhileOffline() throws Exception {
		ImFixture.Result sent = new ImFixture.Result();
		IMMyself.sendText("hello B", b, 10, sent);
		assertEquals("ok", sent.await(d, 10000));
		// push waits up to 5000 ms for the next user-message push, skips other push types and
		// acknowledges the message; a text travels with msgtype 0.
		JsonObject push = peer.push(IMServer.PUSH_USER_MSG, 5000);
		assertNotNull(push);
		assertEquals("hello B", push.get("msgcontent").getAsString());
		assertEquals(0, push.get("msgtype").getAsInt());

		peer.sendUserMsg(a, 0, "hello A");
		assertTrue(ImFixture.until(d, 5000, () -> received.contains(b + ": hello A")));

		// A is away; the text waits on the server and comes with the next login
		IMMyself.logout();
		// The text is sent while A has no session, so it reaches the listener only if the server
		// holds it until the login on the next line.
		peer.sendUserMsg(a, 0, "while you were out");
		assertEquals("ok", ImFixture.login(d, a, "secret1"));
		assertTrue(ImFixture.until(d, 5000, () -> received.contains(b + ": while you were out")));
	}

	@Test
	public void emptyTextIsRefused() {
		ImFixture.Result r = new ImFixture.Result();
		IMMyself.sendText("", b, 10, r);
		// The awaited outcome serves only as the assertion message; the check is that the recorded
		// value starts with "failed", meaning an empty text is reported as a failure instead of
		// being sent.
		assertTrue(r.await(d, 2000), r.value.startsWith("failed"));
	}

	@Test
	public void customMessagesBothWays() throws Exception {
		final List<String> custom = new CopyOnWriteArrayList<>();
		// Custom messages have their own listener; setUp's text listener does not see them.
		IMMyselfCustomMessage.setOnReceiveCustomMessageListener((content, from, time) -> custom.add(from + ": " + content));
		ImFixture.Result r = new ImFixture.Result();
		IMMyselfCustomMessage.send("{\"game\":\"move e4\"}", b, 10, r);
		assertEquals("ok", r.await(d, 10000));
		JsonObject push = peer.push(IMServer.PUSH_USER_MSG, 5000);
		assertNotNull(push);
		// A custom message travels as msgtype 100, and its content string arrives unchanged, JSON
		// quoting included.
		assertEquals(100, push.get("msgtype").getAsInt());
		assertEquals("{\"game\":\"move e4\"}", push.get("msgcontent").getAsString());

		// B sends with msgtype 100, so the SDK routes this message to the custom listener rather
		// than the text listener.
		peer.sendUserMsg(a, 100, "move e5");
		assertTrue(ImFixture.until(d, 5000, () -> custom.contains(b + ": move e5")));
		// a custom message is no text
		assertTrue(received.isEmpty());
	}

	@Test
	public void systemMessageAndLoginConflict() throws Exception {
		final List<String> status = new CopyOnWriteArrayList<>();
		IMMyself.setOnLoginStatusChangedListener((from, to) -> status.add(from + ">" + to));
		// The server call has to return a positive value for the message to count as sent.
		assertTrue(ImFixture.server().sendSystemMessage(ImFixture.KEY, a, "maintenance at 3") > 0);
		assertTrue(ImFixture.until(d, 5000, () -> received.contains("system: maintenance at 3")));

		// the same user logs in elsewhere: this session ends
		ImPeer other = new ImPeer(ImFixture.KEY);
		try {
			// A second connection logs in as the same user, with register false because A already
			// exists.
			assertEquals(0, other.login(a, "secret1", false));
			assertTrue(ImFixture.until(d, 5000, () -> IMMyself.getLoginStatus() == LoginStatus.None));
			// Entries are recorded as "from>to", so "Logined>None" is the change that ends the
			// session.
			assertTrue(status.toString(), status.contains("Logined>None"));
		} finally {
			IMMyself.setOnLoginStatusChangedListener(null);
			other.close();
		}
	}
}
