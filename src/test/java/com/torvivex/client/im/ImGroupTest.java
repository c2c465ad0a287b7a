/*
 * Checks the SDK's group module, with the SDK's user as owner of a group and as member of a peer's
 * group. Before each test it waits for IMMyselfGroup to initialize and installs listeners. They
 * append text and bitmap arrivals to messages, and added or removed events to events, which the
 * tests poll with await. The server side is read through Store.Team, found by converting a group
 * id with DTTool, and peers send typed messages to drive the SDK.
 */
package com.torvivex.client.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.JsonObject;
import com.torvivex.client.test.AppTestRunner;

import am.imsdk.model.IMPrivateMyself;
import am.imsdk.t.DTTool;
import imsdk.data.IMMyself;
import imsdk.data.group.IMGroupInfo;
import imsdk.data.group.IMMyselfGroup;
import imsdk.data.group.IMSDKGroup;
import imserver.IMServer;
import imserver.Store;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Groups, owned by the SDK's user and joined from a peer's group. */
@RunWith(AppTestRunner.class)
public class ImGroupTest extends ImFixture {
	/**
	 * Entries take the form "text <from> <groupId> <text>" or "bitmap <from> <groupId>", so a test
	 * can look for one exact string.
	 */
	final List<String> messages = new ArrayList<>();
	/**
	 * Holds the last bitmap the group listener received.
	 */
	final Bitmap[] received = new Bitmap[1];
	/**
	 * Entries take the form "added <groupId>" or "removed <groupId> by <from>".
	 */
	final List<String> events = new ArrayList<>();

	@Before
	public void groups() {
		assertTrue("groups initialized", await(IMMyselfGroup::isInitialized, 10000));
		IMMyselfGroup.setOnGroupMessageListener(new IMMyselfGroup.OnGroupMessageListener() {
			@Override
			public void onReceiveText(String from, String groupId, String text, long t) {
				messages.add("text " + from + " " + groupId + " " + text);
			}

			@Override
			public void onReceiveBitmap(Bitmap bitmap, String groupId, String from, long t) {
				received[0] = bitmap;
				messages.add("bitmap " + from + " " + groupId);
			}

			@Override
			public void onReceiveBitmapProgress(double p, String groupId, String from, long t) {
			}

			@Override
			public void onReceiveBitmapMessage(String e, String groupId, String from, long t) {
			}

			@Override
			public void onReceiveCustomMessage(String m, String groupId, String from, long t) {
			}
		});
		IMMyselfGroup.setOnGroupEventsListener(new IMMyselfGroup.OnGroupEventsListener() {
			public void onInitialized() {
			}

			public void onGroupNameUpdated(String groupId, String name, long t) {
			}

			public void onGroupMemberUpdated(ArrayList list, String groupId, long t) {
			}

			public void onRemovedFromGroup(String groupId, String by, long t) {
				events.add("removed " + groupId + " by " + by);
			}

			public void onAddedToGroup(String groupId, long t) {
				events.add("added " + groupId);
			}

			public void onGroupDeletedByUser(String groupId, String name, long t) {
			}

			public void onCustomGroupInfoUpdated(String groupId, String info, long t) {
			}
		});
	}

	Store.Team team(String groupId) {
		// Group ids map to team ids through DTTool. The store returns null once the team is
		// deleted, and the delete check relies on that.
		return IMServer.get().getStore().team(DTTool.getTeamIDFromGroupID(groupId));
	}

	/**
	 * The new group's id is what the SDK passes to onSuccess(Object).
	 */
	String create(String name) {
		Result r = new Result();
		IMMyselfGroup.createGroup(name, r);
		assertEquals("ok", r.await(this));
		return (String) r.result;
	}

	@Test
	public void ownGroupMembersMessagesRenameAndDelete() throws Exception {
		ImPeer bob = peer("bob");
		String gid = create("team one");
		assertTrue(IMMyselfGroup.isMyOwnGroup(gid));
		assertEquals("team one", team(gid).teamname);

		Result add = new Result();
		IMMyselfGroup.addMember(bob.cid, gid, add);
		assertEquals("ok", add.await(this));
		assertTrue(team(gid).members.contains(bob.uid));
		// Adding bob makes the server send him a type-31 user message whose content is the group
		// id. joinTeamOf uses the same type to reach the SDK.
		assertEquals(gid, bob.userMsg(31, 5000).get("msgcontent").getAsString());
		IMGroupInfo info = IMSDKGroup.getGroupInfo(gid);
		assertTrue(info.getMemberList().toString(), info.getMemberList().contains(bob.cid));
		assertEquals(me, info.getOwnerCustomUserID());

		// text both ways
		Result text = new Result();
		IMMyselfGroup.sendText("hello team", gid, text);
		assertEquals("ok", text.await(this));
		assertEquals("hello team", bob.teamMsg(0, 5000).get("msgcontent").getAsString());
		bob.sendTeamMsg(team(gid).teamid, 0, "hi all");
		// Bob's type-0 team message must reach the group listener as text from his id in this
		// group.
		assertTrue(messages.toString(), await(() -> messages.contains("text " + bob.cid + " " + gid + " hi all"), 10000));

		// photo both ways
		d.run(1100);
		Result photo = new Result();
		IMMyselfGroup.sendBitmap(ImPhotoTest.bitmap(30, 20, Color.RED), gid, 10, photo);
		assertEquals("ok", photo.await(this));
		JsonObject pushed = bob.teamMsg(3, 5000);
		assertNotNull(pushed);
		assertTrue(ImPeer.file(ImPeer.content(pushed).get("fileID").getAsString()).length > 0);
		// Bob's photo is a 12x8 PNG put straight on the server and named in a type-3 team message.
		// A received width of 12 shows that the bitmap came from this file.
		String fid = IMServer.get().putFile(ImPhotoTest.png(ImPhotoTest.bitmap(12, 8, Color.BLUE)));
		bob.sendTeamMsg(team(gid).teamid, 3, "{\"fileID\":\"" + fid + "\",\"width\":12,\"height\":8}");
		assertTrue(messages.toString(), await(() -> received[0] != null, 10000));
		assertEquals(12, received[0].getWidth());

		// voice
		assertTrue(IMMyselfGroup.startRecording(gid));
		ImVoiceTest.speak();
		d.run(600);
		Result voice = new Result();
		IMMyselfGroup.stopRecording(false, 10, voice);
		assertEquals("ok", voice.await(this));
		JsonObject audio = bob.teamMsg(2, 5000);
		assertNotNull(audio);
		assertArrayEquals(ImVoiceTest.AMR, ImPeer.file(ImPeer.content(audio).get("fileID").getAsString()));

		// rename
		info.setGroupName("team renamed");
		Result rename = new Result();
		info.commitGroupInfo(rename);
		assertEquals("ok", rename.await(this));
		assertEquals("team renamed", team(gid).teamname);

		Result remove = new Result();
		IMMyselfGroup.removeMember(bob.cid, gid, remove);
		assertEquals("ok", remove.await(this));
		assertFalse(team(gid).members.contains(bob.uid));

		Result delete = new Result();
		IMMyselfGroup.deleteGroup(gid, delete);
		assertEquals("ok", delete.await(this));
		// The team is gone from the store and the group from the SDK's own list.
		assertNull(team(gid));
		assertFalse(IMMyselfGroup.getMyGroupsList().contains(gid));
	}

	/** The peer's team, the SDK's user added to it as the SDK itself adds a member (TeamMemberSyncTask). */
	String joinTeamOf(ImPeer bob) throws Exception {
		// Bob creates the team with me in it on the server. He then sends me the group id as a
		// type-31 user message and my uid and id as a type-11 team message. The SDK lists the
		// group only after it has processed these, which is polled for up to 10000 ms.
		long myUid = bob.uidOf(me);
		long teamId = bob.team("bobs team", me);
		String gid = DTTool.getGroupIDFromTeamID(teamId);
		bob.sendUserMsg(me, 31, gid);
		bob.sendTeamMsg(teamId, 11, "{\"uid\":" + myUid + ",\"customUserID\":\"" + me + "\"}");
		assertTrue(await(() -> IMMyselfGroup.isGroupInMyList(gid), 10000));
		return gid;
	}

	/**
	 * This is the request body for 50023, naming the team and the member's uid.
	 */
	static JsonObject member(long teamId, long uid) {
		JsonObject o = new JsonObject();
		o.addProperty("teamid", teamId);
		o.addProperty("uid", uid);
		return o;
	}

	@Test
	public void joinedGroupMemberListAndQuit() throws Exception {
		ImPeer bob = peer("bob");
		String gid = joinTeamOf(bob);
		long teamId = DTTool.getTeamIDFromGroupID(gid);
		long myUid = bob.uidOf(me);
		assertFalse(IMMyselfGroup.isMyOwnGroup(gid));
		// Joining this way must also fire onAddedToGroup for this group.
		assertTrue(events.toString(), await(() -> events.contains("added " + gid), 5000));

		IMGroupInfo info = IMSDKGroup.getGroupInfo(gid);
		Result members = new Result();
		// requestUpdateMemberList fetches the members from the server. Both bob and the SDK's user
		// must be in the list.
		info.requestUpdateMemberList(members);
		assertEquals("ok", members.await(this));
		assertTrue(info.getMemberList().toString(), info.getMemberList().contains(bob.cid));
		assertTrue(info.getMemberList().contains(me));
		assertEquals("bobs team", info.getGroupName());

		Result quit = new Result();
		IMMyselfGroup.quitGroup(gid, quit);
		assertEquals("ok", quit.await(this));
		assertFalse(IMServer.get().getStore().team(teamId).members.contains(myUid));
	}

	@Test
	public void removedByTheOwner() throws Exception {
		ImPeer bob = peer("bob");
		String gid = joinTeamOf(bob);
		long teamId = DTTool.getTeamIDFromGroupID(gid);
		long myUid = bob.uidOf(me);
		// Bob first removes me on the server with 50023, then tells the SDK with a type-32 user
		// message. The SDK must report bob as the remover and drop the group from its list.
		bob.ok(50023, member(teamId, myUid));
		bob.sendUserMsg(me, 32, gid);
		assertTrue(events.toString(), await(() -> events.contains("removed " + gid + " by " + bob.cid), 10000));
		assertFalse(IMMyselfGroup.isGroupInMyList(gid));
	}

	@Test
	public void quitBeforeTheGroupListIsLoadedFails() throws Exception {
		String gid = joinTeamOf(peer("bob"));
		// Clearing the flag makes the SDK refuse as if the list had not loaded. The finally sets
		// it back, since IMPrivateMyself.getInstance() keeps it past this test.
		IMPrivateMyself.getInstance().setGroupInfoInitedInFact(false);
		try {
			Result quit = new Result();
			IMMyselfGroup.quitGroup(gid, quit);
			assertEquals("failed: group module not initialized yet.", quit.await(this));
		} finally {
			IMPrivateMyself.getInstance().setGroupInfoInitedInFact(true);
		}
	}

	@Test
	public void illegalGroupIdIsRefused() {
		Result r = new Result();
		// quitGroup refuses the id at once, so r.value is read without awaiting. sendText's
		// failure is awaited and must match getLastError without the "failed: " prefix.
		IMMyselfGroup.quitGroup("no group!", r);
		assertTrue(r.value, r.value.startsWith("failed: "));
		Result t = new Result();
		IMMyselfGroup.sendText("text", "no group!", t);
		assertTrue(t.await(this), t.value.startsWith("failed: "));
		assertEquals(IMMyselfGroup.getLastError(), t.value.substring("failed: ".length()));
	}
}
