package com.torvivex.client.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.activity.IM_ChatActivity;
import com.torvivex.client.activity.R;
import com.torvivex.client.activity.RecentContactActivity;
import com.torvivex.client.im.ImPeer;
import com.torvivex.client.test.AppTestRunner;

import am.imsdk.model.im.IMUserMsgHistoriesMgr;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMMyself;

import java.util.Map;
import java.util.Observable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class OneToOneChatTest extends ChatFixture {
	/** Texts both ways on the chat screen; the title is the other user's name; an empty text is refused. */
	@Test
	public void textsBothWays() throws Exception {
		ImPeer bob = peer("bob");
		openChat(bob.cid, "Bob");
		assertEquals("Bob", ((TextView) view("im_chat_title")).getText().toString());

		send("hello bob");
		assertEquals("hello bob", got(bob, TEXT, 5000).get("msgcontent").getAsString());

		say(bob, TEXT, "hi alice");
		until(() -> rows().contains("< hi alice"), 5000);
		assertTrue(rows(), rows().contains("> hello bob"));
		// braces that are no face code, before any emoticon bundle is there: plain text
		say(bob, TEXT, "see {you}");
		until(() -> rows().contains("< see {you}"), 5000);

		send("   ");
		d.run(1500);
		assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast());
		assertNull(bob.userMsg(TEXT, 300));
	}

	/** A text to a user the server doesn't know yet fails and shows resend; once he exists, resend delivers it. */
	@Test
	public void failedSendResent() throws Exception {
		String carolId = unique("carol");
		openChat(carolId, "Carol");
		send("are you there");
		until(() -> view("right_resend_iv") != null && view("right_resend_iv").getVisibility() == View.VISIBLE, 15000);

		ImPeer carol = ImPeer.register(KEY, carolId, PASSWORD);
		peers.add(carol);
		pastSendRateLimit();
		assertTrue(view("right_resend_iv").performClick());
		assertEquals("are you there", got(carol, TEXT, 15000).get("msgcontent").getAsString());
		until(() -> view("right_resend_iv").getVisibility() != View.VISIBLE, 3000);
		assertEquals("> are you there\n", rows());
	}

	/**
	 * Within 1 s of a send another one is refused, with the reason; a resend tapped then is
	 * refused the same way and the screen goes on.
	 */
	@Test
	public void sendsWithinASecondRefused() throws Exception {
		ImPeer bob = peer("bob");
		openChat(unique("carol"), "Carol");
		send("are you there");
		until(() -> view("right_resend_iv") != null && view("right_resend_iv").getVisibility() == View.VISIBLE, 15000);
		pastSendRateLimit();

		Result first = new Result();
		Result second = new Result();
		IMMyself.sendText("one", bob.cid, 10, first);
		IMMyself.sendText("two", bob.cid, 10, second);
		assertTrue(view("right_resend_iv").performClick());
		assertEquals("failed: 发送频率太快", second.await(this));
		assertEquals("ok", first.await(this));
		d.run(500);
	}

	/** A closed chat screen stops observing its messages. */
	@Test
	public void closedChatStopsObservingItsMessages() throws Exception {
		ImPeer bob = peer("bob");
		String key = IMUserMsgHistoriesMgr.getInstance().getUserChatMsgHistory(bob.cid).getNewMsgNotificationKey();
		int before = observers(key);
		Activity chat = openChat(bob.cid, "Bob");
		assertEquals(before + 1, observers(key));
		chat.finish();
		d.run(300);
		assertEquals(before, observers(key));
	}

	private static int observers(String key) throws Exception {
		java.lang.reflect.Field f = DTNotificationCenter.class.getDeclaredField("mMapObservables");
		f.setAccessible(true);
		Observable o = (Observable) ((Map<?, ?>) f.get(DTNotificationCenter.getInstance())).get(key);
		return o == null ? 0 : o.countObservers();
	}

	/** Recent contacts list the user who wrote; a click opens the chat with him. */
	@Test
	public void recentContactOpensChat() throws Exception {
		ImPeer dave = peer("dave");
		say(dave, TEXT, "ping from dave");
		d.start(new Intent(d.app, RecentContactActivity.class));
		until(() -> ((ListView) d.current().findViewById(R.id.recent_contact_list)).getChildCount() == 1, 5000);
		assertTrue(d.screen(), d.screen().contains(dave.cid));

		ListView contacts = (ListView) d.current().findViewById(R.id.recent_contact_list);
		contacts.performItemClick(contacts.getChildAt(0), 0, 0);
		d.runUntil(IM_ChatActivity.class, 2000);
		d.run(300);
		assertEquals(dave.cid, ((TextView) view("im_chat_title")).getText().toString());
		assertTrue(rows(), rows().contains("< ping from dave"));
	}
}
