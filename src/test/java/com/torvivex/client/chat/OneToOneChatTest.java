package com.torvivex.client.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.activity.IM_ChatActivity;
import com.torvivex.client.activity.R;
import com.torvivex.client.activity.RecentContactActivity;
import com.torvivex.client.test.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class OneToOneChatTest {
	/** Texts both ways on the chat screen; the title is the other user's name; an empty text is refused. */
	@Test
	public void textsBothWays() throws Exception {
		ChatFixture f = new ChatFixture("alice1");
		ChatPeer bob = f.peer("bob1");
		f.openChat("bob1", "Bob");
		assertEquals("Bob", ((TextView) f.view("im_chat_title")).getText().toString());

		f.send("hello bob");
		f.until(() -> "hello bob".equals(bob.lastText()), 5000);

		bob.send("alice1", ChatPeer.TEXT, "hi alice");
		f.until(() -> f.rows().contains("< hi alice"), 5000);
		assertTrue(f.rows(), f.rows().contains("> hello bob"));

		f.send("   ");
		f.d.run(1500);
		assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast());
		assertEquals(1, bob.userMsgCount());
	}

	/** A text to a user the server doesn't know yet fails and shows resend; once he exists, resend delivers it. */
	@Test
	public void failedSendResent() throws Exception {
		ChatFixture f = new ChatFixture("alice2");
		f.openChat("carol2", "Carol");
		f.send("are you there");
		f.until(() -> f.view("right_resend_iv") != null && f.view("right_resend_iv").getVisibility() == View.VISIBLE, 15000);

		ChatPeer carol = f.peer("carol2");
		// past the SDK's send rate limit (1 s of real time)
		f.until(() -> System.currentTimeMillis() - imsdk.data.IMMyself.getLastSendTextTimeMillis() > 1100, 10000);
		assertTrue(f.view("right_resend_iv").performClick());
		f.until(() -> "are you there".equals(carol.lastText()), 15000);
		f.until(() -> f.view("right_resend_iv").getVisibility() != View.VISIBLE, 3000);
		assertEquals("> are you there\n", f.rows());
	}

	/** Recent contacts list the user who wrote; a click opens the chat with him. */
	@Test
	public void recentContactOpensChat() throws Exception {
		ChatFixture f = new ChatFixture("alice3");
		ChatPeer dave = f.peer("dave3");
		dave.send("alice3", ChatPeer.TEXT, "ping from dave");
		f.d.start(new Intent(f.d.app, RecentContactActivity.class));
		f.until(() -> ((ListView) f.d.current().findViewById(R.id.recent_contact_list)).getChildCount() == 1, 5000);
		assertTrue(f.d.screen(), f.d.screen().contains("dave3"));

		ListView contacts = (ListView) f.d.current().findViewById(R.id.recent_contact_list);
		contacts.performItemClick(contacts.getChildAt(0), 0, 0);
		f.d.runUntil(IM_ChatActivity.class, 2000);
		f.d.run(300);
		assertEquals("dave3", ((TextView) f.view("im_chat_title")).getText().toString());
		assertTrue(f.rows(), f.rows().contains("< ping from dave"));
	}
}
