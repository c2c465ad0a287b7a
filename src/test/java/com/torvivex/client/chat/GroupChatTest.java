/*
 * Runs group chat end to end: the SDK's user creates a group and adds peers by their custom user
 * IDs. An IMGroupChatView hosted in a bare Robolectric activity then sends team messages to those
 * peers and shows the ones they send.
 */
package com.torvivex.client.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.im.ImPeer;
import com.torvivex.client.test.AppTestRunner;

import am.imsdk.t.DTTool;

import imsdk.data.IMMyself;
import imsdk.data.group.IMMyselfGroup;
import imsdk.views.IMGroupChatView;
import imserver.IMServer;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class GroupChatTest extends ChatFixture {
	/** A group of three: the app's user makes it and adds two; texts go out to both and come in from both. */
	@Test
	public void groupOfThree() throws Exception {
		ImPeer bob = peer("bob");
		ImPeer carol = peer("carol");
		// the group module loads its groups after the login, as ImGroupTest waits for
		until(IMMyselfGroup::isInitialized, 10000);

		// A one-element array lets the anonymous listener hand back its result; it stays null
		// until a callback runs, which is what until polls for.
		final String[] groupId = new String[1];
		IMMyselfGroup.createGroup("friends5", new IMMyself.OnActionResultListener() {
			public void onSuccess(Object id) {
				groupId[0] = (String) id;
			}

			public void onFailure(String e) {
				// The failure text is kept with a "failed" prefix so the next assertion prints it
				// as its message.
				groupId[0] = "failed: " + e;
			}
		});
		until(() -> groupId[0] != null, 10000);
		assertTrue(groupId[0], !groupId[0].startsWith("failed"));
		add(groupId[0], bob.cid);
		add(groupId[0], carol.cid);
		// Peers address team messages by this numeric team ID, derived from the group ID.
		long teamId = DTTool.getTeamIDFromGroupID(groupId[0]);

		// setup() takes the activity through create, start and resume, so the chat view can be
		// attached and laid out.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		IMGroupChatView chat = new IMGroupChatView(host, groupId[0]);
		host.setContentView(chat);
		chat.setTitleBarVisible(true);
		chat.setUserMainPhotoVisible(true);
		d.run(200);
		// The title bar shows the name passed to createGroup.
		assertEquals("friends5", ((TextView) chat.findViewById(id("im_chat_title"))).getText().toString());

		((EditText) chat.findViewById(id("im_chat_input"))).setText("hello all");
		chat.findViewById(id("im_chat_send_btn")).performClick();
		assertEquals("hello all", gotTeam(bob, TEXT, 8000).get("msgcontent").getAsString());
		assertEquals("hello all", gotTeam(carol, TEXT, 8000).get("msgcontent").getAsString());

		bob.sendTeamMsg(teamId, TEXT, "bob here");
		carol.sendTeamMsg(teamId, TEXT, "carol here");
		ListView list = (ListView) chat.findViewById(id("im_chat_list"));
		// rows marks received rows with "< ", so this waits until both peers' texts are on screen.
		until(() -> rows(list).contains("< bob here") && rows(list).contains("< carol here"), 8000);
		assertTrue(rows(list), rows(list).contains("> hello all"));
		// avatars are shown (rounded) beside the messages
		View avatar = list.getChildAt(list.getChildCount() - 1).findViewById(id("left_head_iv"));
		// The avatar is taken from the last row on screen and must be visible and a
		// RoundedImageView.
		assertEquals(View.VISIBLE, avatar.getVisibility());
		assertTrue(avatar instanceof imsdk.views.RoundedImageView);
	}

	@Test
	public void textAfterAPhotoShowsInTheGroupChat() throws Exception {
		ImPeer bob = peer("bob");
		until(IMMyselfGroup::isInitialized, 10000);
		Result created = new Result();
		IMMyselfGroup.createGroup("photos", created);
		// Group creation has to succeed before the group ID can be read from the result.
		assertEquals("ok", created.await(this));
		String groupId = (String) created.result;
		add(groupId, bob.cid);
		long teamId = DTTool.getTeamIDFromGroupID(groupId);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		IMGroupChatView chat = new IMGroupChatView(host, groupId);
		host.setContentView(chat);
		d.run(200);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 12 × 8 PNG is uploaded to the server; the photo message's JSON body carries its file
		// ID, width 12 and height 8.
		Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		String fid = IMServer.get().putFile(png.toByteArray());
		bob.sendTeamMsg(teamId, PHOTO, "{\"fileID\":\"" + fid + "\",\"width\":12,\"height\":8}");
		bob.sendTeamMsg(teamId, TEXT, "after the photo");
		ListView list = (ListView) chat.findViewById(id("im_chat_list"));
		// Passes only if the text sent after the photo still shows up as a received row.
		until(() -> rows(list).contains("< after the photo"), 8000);
	}

	private void add(String groupId, String cid) {
		final String[] r = new String[1];
		// the parameter names of IMMyselfGroup.addMember are swapped against GroupManager's
		// (customUserID, groupID); callers pass them by position, as IMGroupChatView does for sendText
		IMMyselfGroup.addMember(cid, groupId, new IMMyself.OnActionListener() {
			public void onSuccess() {
				r[0] = "ok";
			}

			public void onFailure(String e) {
				r[0] = "failed: " + e;
			}
		});
		until(() -> r[0] != null, 10000);
		// The assertion message names the peer whose add did not report ok.
		assertEquals("add " + cid, "ok", r[0]);
	}
}
