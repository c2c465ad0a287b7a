/*
 * Drives the main screen's forum page end to end against the test server, clicking through the UI
 * and then polling the rendered screen text with ForumFixture.waitFor, so each assertion comes
 * after the app's background requests and handler callbacks have had time to finish. Every test
 * starts from the shipped threads with no favourites and a new AppDriver. Only the favourites test
 * logs demo in first, because adding and removing favourite boards needs a token; the others run
 * logged out.
 */
package com.torvivex.client.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvivex.client.activity.R;
import com.torvivex.client.activity.ThreadDetailActivity;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.test.AppDriver;
import com.torvivex.client.test.AppTestRunner;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import server.DataStore;

/** The forum page of the main screen: boards, favourite boards, thread lists, a board's threads, search. */
@RunWith(AppTestRunner.class)
public class ForumPageTest {
	private DataStore store;
	private AppDriver d;

	/**
	 * The store is reset before the driver is built, so favourites or posts written by an earlier
	 * test cannot show up in this one.
	 */
	@Before
	public void setUp() throws Exception {
		store = AppDriver.server().getStore();
		ForumFixture.reset(store);
		d = new AppDriver();
	}

	@Test
	public void boardListFromHomeServiceIsShownAndCached() {
		String screen = ForumFixture.forumPage(d).getClass().getSimpleName();
		// Waits for a group heading as well as the board the fixture already waited on; both come
		// from the same board-tree reply, so this confirms the whole tree rendered.
		screen = ForumFixture.waitFor(d, "兴趣小组", 3000);
		assertTrue(screen, screen.contains("综合交流") && screen.contains("站务公告") && screen.contains("摄影"));
		// The board-tree reply is stored in the forum database keyed by its request path, which is
		// what lets a later start show the tree before the network answers.
		CacheBean cached = (CacheBean) ForumDBService.queryData(d.app, TorvivexConfig.getReqPath("forumListTreePath"));
		assertNotNull(cached);
		assertTrue(cached.getJsonData().contains("灌水乐园"));
	}

	@Test
	public void favouriteBoardsShowUnderFavouritesAndOneCanBeRemoved() {
		ForumFixture.login(d);
		Activity main = ForumFixture.forumPage(d);
		// d.click presses the first shown forum_item, and the 1/2页 page bar confirms that board's
		// thread list has loaded before its favourite button is pressed.
		assertTrue(d.click(R.id.forum_item));// 灌水乐园 (fid 2)
		ForumFixture.waitFor(d, "1/2页", 5000);
		assertTrue(d.click(R.id.forum_board_fav));
		// The button label changing to 取消收藏 is the sign the add-favourite reply has come back.
		ForumFixture.waitFor(d, "取消收藏", 5000);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		d.click(R.id.forum_board_back);
		ForumFixture.waitFor(d, "摄影", 5000);
		// Scans every shown board row for 摄影 instead of clicking the first one, because the first
		// one is the board that is already a favourite.
		for (View row : d.allShown(main.getWindow().getDecorView(), R.id.forum_item, new ArrayList<View>())) {
			if ("摄影".equals(((TextView) row.findViewById(R.id.forum_item_title)).getText().toString())) {
				row.performClick();// fid 6, the second favourite (favid 2)
			}
		}
		// <收藏版块> is the label of a board that is not yet a favourite, so it confirms 摄影's page is
		// open.
		ForumFixture.waitFor(d, "<收藏版块>", 5000);
		assertTrue(d.click(R.id.forum_board_fav));
		ForumFixture.waitFor(d, "取消收藏", 5000);
		d.click(R.id.forum_tab_fav);
		String screen = ForumFixture.waitFor(d, "我收藏的版块", 5000);
		assertTrue(screen.contains("灌水乐园") && screen.contains("摄影"));
		// In the favourites tab the first row is 灌水乐园; pressing its favourite button again deletes
		// it, and the 删除成功 toast confirms the deletion.
		assertTrue(d.click(R.id.forum_item));// 灌水乐园
		ForumFixture.waitFor(d, "灌水帖", 5000);
		assertTrue(d.click(R.id.forum_board_fav));
		ForumFixture.waitFor(d, "<收藏版块>", 5000);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		d.click(R.id.forum_tab_fav);
		// Waits for the dump fragment where the group title is directly followed by 摄影, so the
		// list has been redrawn with one entry rather than still showing the old two.
		screen = ForumFixture.waitFor(d, "\"我收藏的版块\" #forum_group_title\n\"摄影\"", 5000);
		assertTrue(screen, !screen.contains("灌水乐园"));
	}

	@Test
	public void hotListAndBoardThreadsPageAndOpenAThread() {
		Activity main = ForumFixture.forumPage(d);
		d.click(R.id.forum_tab_hot);
		String screen = ForumFixture.waitFor(d, "论坛规则（必读）", 5000);
		// 1/2页 shows that the hot list spans two pages.
		assertTrue(screen.contains("1/2页"));
		d.click(R.id.forum_tab_pic);
		screen = ForumFixture.waitFor(d, "1/1页", 5000);
		assertTrue(screen.contains("晒晒我拍的日落"));
		// The picture tab lists the single thread that has pictures, on one page.
		assertEquals(1, ForumFixture.rows(main, R.id.forum_thread_list));
		d.click(R.id.forum_tab_boards);
		ForumFixture.waitFor(d, "灌水乐园", 5000);
		d.click(R.id.forum_item);
		ForumFixture.waitFor(d, "1/2页", 5000);
		// The board's thread list is paged: 20 rows on page one and 4 on page two, so the board
		// holds 24 threads.
		assertEquals(20, ForumFixture.rows(main, R.id.forum_thread_list));
		d.click(R.id.forum_page_down);
		ForumFixture.waitFor(d, "2/2页", 5000);
		assertEquals(4, ForumFixture.rows(main, R.id.forum_thread_list));
		// Opening the first thread row starts ThreadDetailActivity, and 楼 appears once its posts
		// show their floor numbers.
		assertTrue(d.click(R.id.thread_item));
		d.runUntil(ThreadDetailActivity.class, 3000);
		ForumFixture.waitFor(d, "楼", 5000);
	}

	@Test
	public void searchRefusesAnEmptyKeywordAndFindsThreads() {
		Activity main = ForumFixture.forumPage(d);
		assertTrue(d.click(R.id.forum_search_btn));
		d.run(200);
		// Pressing go with the keyword field still empty shows the forum_search_empty toast.
		assertTrue(d.click(R.id.forum_search_go));
		assertEquals(d.app.getString(R.string.forum_search_empty), ShadowToast.getTextOfLatestToast());
		((EditText) main.findViewById(R.id.forum_search_et)).setText("日落");
		d.click(R.id.forum_search_go);
		ForumFixture.waitFor(d, "晒晒我拍的日落", 5000);
		assertEquals(1, ForumFixture.rows(main, R.id.forum_thread_list));
		((EditText) main.findViewById(R.id.forum_search_et)).setText("没有这个词");
		d.click(R.id.forum_search_go);
		// A keyword that matches nothing shows this message instead of an empty list.
		ForumFixture.waitFor(d, "没有找到相关的帖子", 5000);
		d.click(R.id.forum_search_cancel);
		// Cancel also clears the keyword field.
		assertEquals("", ((TextView) main.findViewById(R.id.forum_search_et)).getText().toString());
	}
}
