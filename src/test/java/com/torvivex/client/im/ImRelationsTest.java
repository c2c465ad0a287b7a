/*
 * Drives the SDK's friend and blacklist operations against protocol peers on the in-process
 * IMServer. Before each test, the relations module must report that it is initialized, and a
 * listener records every incoming relations event as a short string in events. The tests poll
 * events and print it when an assertion fails. Results are checked three ways: the callback
 * Result, the SDK's own queries, and the account lists the server stores, reached through myUid
 * and serverList. In these tests, user messages of type 10, 11 and 12 carry the request, the
 * agreement and the rejection.
 */
package com.torvivex.client.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.torvivex.client.test.AppTestRunner;

import imsdk.data.relations.IMMyselfRelations;
import imserver.IMServer;
import imserver.Reply;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Friends and blacklist between the SDK's user and protocol peers. */
@RunWith(AppTestRunner.class)
public class ImRelationsTest extends ImFixture {
	/**
	 * Each entry is the event name, then the cid, then for requests and rejections the extra text,
	 * for example "request <cid> hello from bob".
	 */
	final List<String> events = new ArrayList<>();

	@Before
	public void relations() {
		assertTrue("relations initialized", await(IMMyselfRelations::isInitialized, 10000));
		IMMyselfRelations.setOnRelationsEventListener(new IMMyselfRelations.OnRelationsEventListener() {
			@Override
			public void onBuildFriendshipWithUser(String cid, long t) {
				events.add("friendship " + cid);
			}

			@Override
			public void onInitialized() {
			}

			@Override
			public void onReceiveAgreeToFriendRequest(String cid, long t) {
				events.add("agree " + cid);
			}

			@Override
			public void onReceiveFriendRequest(String cid, String extra, long t) {
				events.add("request " + cid + " " + extra);
			}

			@Override
			public void onReceiveRejectToFriendRequest(String cid, String extra, long t) {
				events.add("reject " + cid + " " + extra);
			}
		});
	}

	long myUid() {
		// Looks up the SDK user's numeric server uid by app key and cid; the server's lists hold
		// uids, not cids.
		return IMServer.get().getStore().findAccount(KEY, me).uid;
	}

	List<Long> serverList(boolean friends) {
		imserver.Store.Account a = IMServer.get().getStore().account(myUid());
		// true gives the friends list and false the blacklist, both read from the server's account
		// record at the time of the call.
		return friends ? a.friends : a.blacklist;
	}

	@Test
	public void sentRequestIsAgreedThenFriendRemoved() throws Exception {
		ImPeer bob = peer("bob");
		Result r = new Result();
		// Bob must receive the request as a user message of type 10 whose msgcontent is the extra
		// text.
		IMMyselfRelations.sendFriendRequest(bob.cid, "hi bob", 10, r);
		assertEquals("ok", r.await(this));
		JsonObject req = bob.userMsg(10, 5000);
		assertNotNull(req);
		assertEquals("hi bob", req.get("msgcontent").getAsString());

		// bob agrees: his own list, then the answer
		bob.ok(50025, json("uid", myUid(), "type", 1));
		bob.sendUserMsg(me, 11, "");
		assertTrue(events.toString(), await(() -> IMMyselfRelations.isMyFriend(bob.cid), 10000));
		assertTrue(events.toString(), events.contains("agree " + bob.cid));
		assertTrue(IMMyselfRelations.getFriendsList().contains(bob.cid));
		assertTrue(serverList(true).contains(bob.uid));

		Result rm = new Result();
		// Removal must clear the friendship both in the SDK and in the server's friends list.
		IMMyselfRelations.removeUserFromFriendsList(bob.cid, 10, rm);
		assertEquals("ok", rm.await(this));
		assertFalse(IMMyselfRelations.isMyFriend(bob.cid));
		assertFalse(serverList(true).contains(bob.uid));
	}

	@Test
	public void receivedRequestsAreAgreedRejectedAndBlacklisted() throws Exception {
		ImPeer bob = peer("bob");
		ImPeer carol = peer("carol");
		bob.sendUserMsg(me, 10, "hello from bob");
		carol.sendUserMsg(me, 10, "hello from carol");
		// Waits for two events and then checks bob's by membership, so the order in which the two
		// requests arrive does not matter.
		assertTrue(events.toString(), await(() -> events.size() >= 2, 10000));
		assertTrue(events.toString(), events.contains("request " + bob.cid + " hello from bob"));

		Result agree = new Result();
		// Agreeing must send bob a type-11 message and make him a friend both in the SDK and on
		// the server.
		IMMyselfRelations.agreeToFriendRequest(bob.cid, 10, agree);
		assertEquals("ok", agree.await(this));
		assertNotNull(bob.userMsg(11, 5000));
		assertTrue(IMMyselfRelations.isMyFriend(bob.cid));
		assertTrue(serverList(true).contains(bob.uid));

		Result reject = new Result();
		IMMyselfRelations.rejectToFriendRequest(carol.cid, "not now", 10, reject);
		assertEquals("ok", reject.await(this));
		assertEquals("not now", carol.userMsg(12, 5000).get("msgcontent").getAsString());

		Result black = new Result();
		// Blacklisting a friend moves him: he becomes a blacklist user and is no longer a friend.
		IMMyselfRelations.moveUserToBlacklist(bob.cid, 10, black);
		assertEquals("ok", black.await(this));
		assertTrue(IMMyselfRelations.isMyBlacklistUser(bob.cid));
		assertFalse(IMMyselfRelations.isMyFriend(bob.cid));
		assertTrue(IMMyselfRelations.getBlacklist().contains(bob.cid));
		assertTrue(serverList(false).contains(bob.uid));

		Result unblack = new Result();
		IMMyselfRelations.removeUserFromBlacklist(bob.cid, 10, unblack);
		assertEquals("ok", unblack.await(this));
		assertFalse(IMMyselfRelations.isMyBlacklistUser(bob.cid));
		assertFalse(serverList(false).contains(bob.uid));

		// A type-12 message from carol must arrive as a rejection event carrying her text.
		carol.sendUserMsg(me, 12, "busy");
		assertTrue(events.toString(), await(() -> events.contains("reject " + carol.cid + " busy"), 10000));
	}

	/** Agreeing fails at once when the server refuses the friends list update. */
	@Test
	public void agreeFailsWhenTheFriendsListUpdateIsRefused() throws Exception {
		ImPeer bob = peer("bob");
		bob.sendUserMsg(me, 10, "hello from bob");
		assertTrue(events.toString(), await(() -> events.contains("request " + bob.cid + " hello from bob"), 10000));
		// Reads the server's handler table by reflection to keep the original 50025 handler,
		// installs one that answers ERR_SERVER, and puts the original back in finally so later
		// tests get the normal handler.
		java.lang.reflect.Field f = IMServer.class.getDeclaredField("handlers");
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		Map<Integer, Object> handlers = (Map<Integer, Object>) f.get(IMServer.get());
		Object add = handlers.get(50025);
		IMServer.get().handle(50025, true, req -> Reply.error(IMServer.ERR_SERVER, "refused"));
		try {
			Result agree = new Result();
			IMMyselfRelations.agreeToFriendRequest(bob.cid, 10, agree);
			// Waits at most 3 s; a null result, meaning no callback in time, fails the test just
			// as any result not starting with "failed" does.
			String got = agree.await(d, 3000);
			assertTrue(got, got != null && got.startsWith("failed"));
			assertFalse(IMMyselfRelations.isMyFriend(bob.cid));
		} finally {
			handlers.put(50025, add);
		}
	}

	@Test
	public void friendRequestToOneselfIsRefused() {
		Result r = new Result();
		IMMyselfRelations.sendFriendRequest(me, "me?", 10, r);
		// The SDK refuses a request to its own cid with this exact message.
		assertEquals("failed: Couldn't Send FriendRequest To Yourself.", r.await(this));
	}

	/**
	 * Builds a JSON object with two numeric fields, here the body of the 50025 request.
	 */
	static JsonObject json(String k1, long v1, String k2, long v2) {
		JsonObject o = new JsonObject();
		o.addProperty(k1, v1);
		o.addProperty(k2, v2);
		return o;
	}
}
