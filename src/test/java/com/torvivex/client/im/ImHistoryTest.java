/*
 * Runs one SDK user (A, in the app) and one ImPeer user (B) through a two-way text exchange and a
 * group message, then checks what the SDK keeps locally: chat history, recent contacts with unread
 * counts, and recent groups. Each test makes fresh unique ids, closes its peer through
 * try-with-resources, and relies on tearDown to end the SDK session.
 */
package com.torvivex.client.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torvivex.client.test.AppDriver;
import com.torvivex.client.test.AppTestRunner;

import imsdk.data.IMMyself;
import imsdk.data.localchatmessagehistory.IMChatMessage;
import imsdk.data.localchatmessagehistory.IMMyselfLocalChatMessageHistory;
import imsdk.data.recentcontacts.IMMyselfRecentContacts;
import imsdk.data.recentgroups.IMMyselfRecentGroups;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The local chat history, recent contacts and recent groups after an exchange. */
@RunWith(AppTestRunner.class)
public class ImHistoryTest {
	@After
	public void tearDown() {
		// The SDK session is process-wide, so each test ends it here before the next one registers
		// a new user.
		IMMyself.logout();
	}

	@Test
	public void historyAndRecentContactsShowBothDirections() throws Exception {
		AppDriver d = ImFixture.app();
		String a = ImFixture.unique("a");
		String b = ImFixture.unique("b");
		try (ImPeer peer = new ImPeer(ImFixture.KEY)) {
			// ImPeer.login returns the server's result word, and 0 is the only value under which
			// it records the uid and sid.
			assertEquals(0, peer.login(b, "peerpass", true));
			assertEquals("ok", ImFixture.register(d, a, "secret1"));
			ImFixture.Result r = new ImFixture.Result();
			IMMyself.sendText("first from A", b, 10, r);
			assertEquals("ok", r.await(d, 10000));
			peer.sendUserMsg(a, 0, "reply from B");
			// The count reaches 2 only when both A's sent text and B's reply are stored under B's
			// id; until keeps driving the app for up to 5000 ms.
			assertTrue(ImFixture.until(d, 5000, () -> IMMyselfLocalChatMessageHistory.getChatMessageCount(b) == 2));

			IMChatMessage last = IMMyselfLocalChatMessageHistory.getLastChatMessage(b);
			assertEquals("reply from B", last.getText());
			assertTrue(last.isReceivedMessage());
			assertEquals(b, last.getFromCustomUserID());
			// The last message is the reply, and the test expects index 1, not 0, to hold the
			// earlier sent text.
			IMChatMessage first = IMMyselfLocalChatMessageHistory.getChatMessage(b, 1);
			assertEquals("first from A", first.getText());
			assertFalse(first.isReceivedMessage());

			assertTrue(IMMyselfRecentContacts.getUsersList().contains(b));
			assertEquals(b, IMMyselfRecentContacts.getUser(0));
			// Only the received reply counts as unread; A's own sent text adds nothing, so the
			// count is 1.
			assertEquals(1, IMMyselfRecentContacts.getUnreadChatMessageCount(b));
			assertTrue(IMMyselfRecentContacts.clearUnreadChatMessage(b));
			assertEquals(0, IMMyselfRecentContacts.getUnreadChatMessageCount(b));

			// History and recent contacts are cleared separately: removing the messages does not
			// by itself drop B from the contact list.
			IMMyselfLocalChatMessageHistory.removeAllChatMessage(b);
			assertEquals(0, IMMyselfLocalChatMessageHistory.getChatMessageCount(b));
			assertTrue(IMMyselfRecentContacts.removeUser(b));
			assertFalse(IMMyselfRecentContacts.getUsersList().contains(b));
		}
	}

	@Test
	public void recentGroupsShowAGroupText() throws Exception {
		AppDriver d = ImFixture.app();
		String a = ImFixture.unique("a");
		String b = ImFixture.unique("b");
		try (ImPeer peer = new ImPeer(ImFixture.KEY)) {
			assertEquals(0, peer.login(b, "peerpass", true));
			assertEquals("ok", ImFixture.register(d, a, "secret1"));
			// A is added to B's group while away; the login's sync brings the group
			IMMyself.logout();
			long team = peer.team("walkers", a);
			// The SDK names a group by the hex text of its team id, so team 255 would be looked up
			// as "ff".
			String groupID = Long.toHexString(team);
			assertEquals("ok", ImFixture.login(d, a, "secret1"));
			// The team message is sent only after this wait confirms that A's group list holds the
			// group, which keeps the steps in order.
			assertTrue(ImFixture.until(d, 8000, () -> imsdk.data.group.IMMyselfGroup.isGroupInMyList(groupID)));
			peer.sendTeamMsg(team, 0, "group hello");
			assertTrue(ImFixture.until(d, 8000, () -> IMMyselfRecentGroups.getGroupsList().contains(groupID)));
			assertEquals(1, IMMyselfRecentGroups.getChatMessageCount(groupID));
			assertEquals("group hello", IMMyselfRecentGroups.getGroupChatMessage(groupID, 0).getText());
			assertEquals(b, IMMyselfRecentGroups.getGroupChatMessage(groupID, 0).getFromCustomUserID());
			// The count takes no group id; the one group message makes it 1.
			assertEquals(1, IMMyselfRecentGroups.getUnreadChatMessageCount());
			assertTrue(IMMyselfRecentGroups.clearUnreadChatMessage(groupID));
			assertEquals(0, IMMyselfRecentGroups.getUnreadChatMessageCount());
			assertTrue(IMMyselfRecentGroups.removeGroup(groupID));
			assertFalse(IMMyselfRecentGroups.getGroupsList().contains(groupID));
		}
	}
}
