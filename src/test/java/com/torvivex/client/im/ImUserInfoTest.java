/*
 * Checks nicknames and custom user info in both directions. A sets a value through the SDK and B
 * reads the server's copy through ImPeer.info; B sets a value through ImPeer and A requests it
 * through the SDK and reads it back. Each test makes fresh ids and closes its peer, and tearDown
 * logs the SDK out.
 */
package com.torvivex.client.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvivex.client.test.AppDriver;
import com.torvivex.client.test.AppTestRunner;

import imsdk.data.IMMyself;
import imsdk.data.customuserinfo.IMMyselfCustomUserInfo;
import imsdk.data.customuserinfo.IMSDKCustomUserInfo;
import imsdk.data.nickname.IMSDKNickname;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Nicknames and custom user info, set by one user and read by the other. */
@RunWith(AppTestRunner.class)
public class ImUserInfoTest {
	@After
	public void tearDown() {
		IMMyself.logout();
	}

	/** A result listener of the nickname request. */
	private static final class Got implements IMMyself.OnActionResultListener {
		/**
		 * The field is volatile so that a write from the callback is visible to the test thread's
		 * polling lambda.
		 */
		volatile String outcome;

		@Override
		public void onSuccess(Object o) {
			// Prefixing the returned object lets the test compare a single string, such as "ok
			// Bobby".
			outcome = "ok " + o;
		}

		@Override
		public void onFailure(String e) {
			outcome = "failed: " + e;
		}
	}

	@Test
	public void nicknameSetByOneAndReadByTheOther() throws Exception {
		AppDriver d = ImFixture.app();
		String a = ImFixture.unique("a");
		String b = ImFixture.unique("b");
		try (ImPeer peer = new ImPeer(ImFixture.KEY)) {
			assertEquals(0, peer.login(b, "peerpass", true));
			assertEquals("ok", ImFixture.register(d, a, "secret1"));
			ImFixture.Result r = new ImFixture.Result();
			IMSDKNickname.commit("Alice", 10, r);
			assertEquals("ok", r.await(d, 10000));
			assertEquals("Alice", IMSDKNickname.get());
			String base = peer.info(a, "baseinfo");
			// The decoded base info is JSON of the form {"p":...,"n":...}, so the nickname appears
			// as "n":"Alice".
			assertTrue(base, base.contains("\"n\":\"Alice\""));

			assertEquals(0, peer.setNickname("Bobby"));
			Got got = new Got();
			IMSDKNickname.request(b, 10, got);
			// The result of until is not checked; if nothing arrives, the next assertion fails
			// with a null outcome.
			ImFixture.until(d, 10000, () -> got.outcome != null);
			assertEquals("ok Bobby", got.outcome);
			assertEquals("Bobby", IMSDKNickname.get(b));
		}
	}

	@Test
	public void customUserInfoSetByOneAndReadByTheOther() throws Exception {
		AppDriver d = ImFixture.app();
		String a = ImFixture.unique("a");
		String b = ImFixture.unique("b");
		try (ImPeer peer = new ImPeer(ImFixture.KEY)) {
			assertEquals(0, peer.login(b, "peerpass", true));
			assertEquals("ok", ImFixture.register(d, a, "secret1"));
			ImFixture.Result r = new ImFixture.Result();
			IMMyselfCustomUserInfo.commit("likes: hiking", r);
			assertEquals("ok", r.await(d, 10000));
			assertEquals("likes: hiking", IMMyselfCustomUserInfo.get());
			// Extra info is stored as base64 of the plain text, and info decodes it, so A's string
			// comes back unchanged.
			assertEquals("likes: hiking", peer.info(a, "exinfo"));

			assertEquals(0, peer.setInfo("exinfo", "city: Lyon"));
			ImFixture.Result q = new ImFixture.Result();
			IMSDKCustomUserInfo.request(b, q);
			assertEquals("ok", q.await(d, 10000));
			assertEquals("city: Lyon", IMSDKCustomUserInfo.get(b));
		}
	}
}
