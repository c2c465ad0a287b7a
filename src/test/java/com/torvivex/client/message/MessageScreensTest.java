/*
 * Drives the messages tab through the real screens against the server's messages.json. setUp
 * resets that data; openMessages optionally logs in, launches the app, switches to the messages
 * tab and polls until the page has scrolled in. Tests then open the reply or notice list, tap rows
 * or avatars, and check which activity was started and with what extras. Others simulate a
 * pull-down refresh with raw touch events or check what the server stored after a screen ran. The
 * last test logs in through the login screen instead of through the fixture.
 */
package com.torvivex.client.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torvivex.client.activity.LoginActivity;
import com.torvivex.client.activity.MainActivity;
import com.torvivex.client.activity.NoticeActivity;
import com.torvivex.client.activity.R;
import com.torvivex.client.activity.RecentContactActivity;
import com.torvivex.client.activity.ThreadDetailActivity;
import com.torvivex.client.activity.UserInfoActivity;
import com.torvivex.client.pulltorefresh.PullDownScrollView;
import com.torvivex.client.test.AppDriver;
import com.torvivex.client.test.AppTestRunner;
import com.torvivex.client.util.SharedPreUtil;
import com.torvivex.client.view.Main_Fling_View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.DataStore;

/** The messages page: replies to me, system notices, notice detail, the unread badge, recent contacts. */
@RunWith(AppTestRunner.class)
public class MessageScreensTest {
	private DataStore store;
	private AppDriver d;

	@Before
	public void setUp() throws Exception {
		// The store is rewritten before every test, so read marks a previous test left on the
		// server do not carry over.
		store = AppDriver.server().getStore();
		d = new AppDriver();
		MessageFixture.reset(store);
		SharedPreUtil.setFirstVisit(d.app);
	}

	/** Launches to the main screen and opens the messages tab; waits until both lists answered. */
	private Activity openMessages(boolean loggedIn) {
		if (loggedIn) {
			MessageFixture.login(d);
		}
		d.launch();
		Activity main = d.runUntil(MainActivity.class, 10000);
		assertTrue(d.click(R.id.tab_message));
		// until the page has scrolled in and one of the lists (or the retry hint) is on screen
		long end = System.currentTimeMillis() + 8000;
		View decor = main.getWindow().getDecorView();
		View pager = main.findViewById(R.id.main_pager);
		// Because && binds tighter than ||, the loop keeps running while the pager has not reached
		// the messages page, or while neither the reply entry nor the retry hint is shown, for up
		// to 8 seconds. On timeout it returns without failing, and the caller's assertions report
		// the problem.
		while ((pager.getScrollX() != Main_Fling_View.PAGER_MESSAGE * pager.getWidth()
				|| d.shown(decor, R.id.mymessage_post_message_layout) == null
				&& d.shown(decor, R.id.click_to_refresh) == null) && System.currentTimeMillis() < end) {
			d.run(100);
		}
		return main;
	}

	private static View firstRow(Activity a, int listId) {
		// Child 0 of the list view is the first row drawn on screen; in a list that has not been
		// scrolled, that is the first item.
		ViewGroup list = (ViewGroup) a.findViewById(listId);
		assertTrue("no rows", list.getChildCount() > 0);
		return list.getChildAt(0);
	}

	@Test
	public void repliesToMeListAndOpenTheThread() {
		Activity main = openMessages(true);
		assertTrue(d.click(R.id.mymessage_post_message_layout));
		d.run(300);
		String screen = d.screen();
		// The fixture note wraps the thread title in b tags, but the expected text has none, so
		// the tags must be rendered as markup rather than shown as text.
		assertTrue(screen, screen.contains("bob 回复了您的帖子 欢迎来到灌水乐园：沙发没抢到"));
		assertTrue(screen, screen.contains("alice"));
		// The first row is the newest reply, whose thread id is 1. The thread screen is therefore
		// expected at position 0 of a tid list that starts with 1.
		assertTrue(firstRow(main, R.id.mymessage_post_message_listView).performClick());
		Activity thread = d.runUntil(ThreadDetailActivity.class, 5000);
		assertEquals(0, thread.getIntent().getIntExtra("position", -1));
		assertEquals("1", thread.getIntent().getStringArrayListExtra("tids").get(0));
	}

	@Test
	public void replyAuthorOpensTheProfile() {
		Activity main = openMessages(true);
		assertTrue(d.click(R.id.mymessage_post_message_layout));
		d.run(300);
		// The avatar in the newest reply's row opens the profile of that reply's author, whose
		// authorid in the fixture is 3.
		assertTrue(firstRow(main, R.id.mymessage_post_message_listView).findViewById(R.id.my_msg_person_img).performClick());
		Activity profile = d.runUntil(UserInfoActivity.class, 5000);
		assertEquals("3", profile.getIntent().getStringExtra("uid"));
	}

	@Test
	public void pullDownReloadsTheLists() throws Exception {
		Activity main = openMessages(true);
		// This fourth reply is newer than all the others and is written only after the lists have
		// loaded, so it can appear on screen only through the refresh.
		JsonObject all = store.readObject("messages.json");
		JsonArray replies = all.getAsJsonArray("replies");
		replies.add(MessageFixture.reply("4", "1", "2", "alice", "alice 又回复了您的帖子", 1357500000000L, 1));
		store.write("messages.json", all);

		PullDownScrollView pull = (PullDownScrollView) main.findViewById(R.id.my_message_pulltorefresh_view);
		long t = SystemClock.uptimeMillis();
		// Every event uses t as both its down time and its event time. The finger goes down at y
		// 10, makes 20 moves in 30-pixel steps to y 600, and then lifts.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 30; y <= 600; y += 30) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 600, 0));
		TextView lastUpdate = (TextView) main.findViewById(R.id.head_lastUpdatedTextView);
		long end = System.currentTimeMillis() + 8000;
		// The last-update label stays empty until a refresh completes, so it is polled for up to 8
		// seconds.
		while (lastUpdate.getText().length() == 0 && System.currentTimeMillis() < end) {
			d.run(100);
		}
		assertTrue(lastUpdate.getText().toString().startsWith("最近更新"));

		assertTrue(d.click(R.id.mymessage_post_message_layout));
		d.run(300);
		assertTrue(d.screen(), d.screen().contains("alice 又回复了您的帖子"));
	}

	@Test
	public void systemNoticesList() {
		openMessages(true);
		assertTrue(d.click(R.id.mymessage_system_message_layout));
		d.run(300);
		String screen = d.screen();
		assertTrue(screen, screen.contains("论坛将于本周六凌晨升级维护"));
		assertTrue(screen, screen.contains("欢迎加入本论坛！"));
	}

	@Test
	public void noticeDetailShowsTheNoticeAndMarksItRead() throws Exception {
		Activity main = openMessages(true);
		assertTrue(d.click(R.id.mymessage_system_message_layout));
		d.run(300);
		// Notices are listed newest first, so the first row is notice 101, the unread one.
		assertTrue(firstRow(main, R.id.mymessage_system_message_listView).performClick());
		Activity notice = d.runUntil(NoticeActivity.class, 5000);
		TextView message = (TextView) notice.findViewById(R.id.notice_message);
		long end = System.currentTimeMillis() + 8000;
		// The notice body arrives from the server after the screen has opened, so its text is
		// polled until it is no longer empty.
		while (message.getText().length() == 0 && System.currentTimeMillis() < end) {
			d.run(100);
		}
		assertTrue(d.screen(), d.screen().contains("论坛升级公告"));
		assertTrue(message.getText().toString().contains("论坛将于本周六凌晨升级维护"));
		// Notice 101 is element 0 of the stored array because reset writes it first. Opening it
		// must add the demo uid 1 to its readby list.
		JsonObject n = store.readObject("messages.json").getAsJsonArray("notices").get(0).getAsJsonObject();
		assertTrue(n.getAsJsonArray("readby").toString().contains("\"1\""));
	}

	@Test
	public void unreadBadgeOnTheMainScreen() {
		MessageFixture.login(d);
		d.launch();
		Activity main = d.runUntil(MainActivity.class, 10000);
		TextView badge = (TextView) main.findViewById(R.id.tab_message_badge);
		long end = System.currentTimeMillis() + 8000;
		// Polls for up to 8 seconds until the badge becomes visible; the text check runs even if
		// that times out, and fails there.
		while (badge.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
			d.run(100);
		}
		// two unread replies and one unread notice
		assertEquals("3", badge.getText().toString());
	}

	@Test
	public void recentContactsListIsEmptyBeforeAnyChat() {
		MessageFixture.login(d);
		// Starts the contacts screen directly by intent rather than through the messages tab.
		Activity a = d.start(new Intent(d.app, RecentContactActivity.class));
		d.run(300);
		assertEquals(View.VISIBLE, a.findViewById(R.id.recent_contact_empty).getVisibility());
		assertTrue(d.screen(), d.screen().contains("还没有最近联系人"));
	}

	@Test
	public void loggedOutShowsTheLoginHintAndLoggingInFromThereLoadsTheLists() {
		// Without a login the messages page is expected to show the login hint, and tapping the
		// recent-contacts entry leads to the login screen.
		Activity main = openMessages(false);
		assertTrue(d.screen(), d.screen().contains("您还没有登录，请先登录"));
		assertTrue(d.click(R.id.mymessage_recentcontact_message_layout));
		Activity login = d.runUntil(LoginActivity.class, 5000);
		((TextView) login.findViewById(R.id.edit_username)).setText("demo");
		((TextView) login.findViewById(R.id.edit_password)).setText("demo123");
		assertTrue(d.click(R.id.login));
		d.runUntil(MainActivity.class, 5000);
		// The decor belongs to the main activity opened before login. The checks therefore expect
		// that same screen to load its lists after login, with neither the login hint nor the
		// retry hint left.
		View decor = main.getWindow().getDecorView();
		long end = System.currentTimeMillis() + 5000;
		while (d.shown(decor, R.id.mymessage_post_message_layout) == null && System.currentTimeMillis() < end) {
			d.run(100);
		}
		assertTrue(d.screen(), d.shown(decor, R.id.mymessage_post_message_layout) != null);
		assertTrue(d.screen(), !d.screen().contains("您还没有登录，请先登录") && d.shown(decor, R.id.click_to_refresh) == null);
	}
}
