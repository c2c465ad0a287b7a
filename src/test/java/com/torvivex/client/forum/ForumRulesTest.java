/*
 * Calls the forum service classes directly, without their screens, and checks what they post to a
 * main-looper Handler. The tests cover paging, which replies get cached in the forum database and
 * under which key, and how a token the server rejects is handled. Every reply arrives as a Message
 * code, and result() runs the app's looper until a code of 4 or above arrives. The tests assert
 * that 4 is a normal result, 8 an empty search and 16 a rejected token.
 */
package com.torvivex.client.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.MyThreadDataBean;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.bean.PostsDataBean;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.service.FocusThreadService;
import com.torvivex.client.service.HomeService;
import com.torvivex.client.service.PostFavoriteService;
import com.torvivex.client.service.ReportService;
import com.torvivex.client.service.SearchService;
import com.torvivex.client.test.AppDriver;
import com.torvivex.client.test.AppTestRunner;
import com.torvivex.client.util.SharedPreUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.DataStore;

/** The rules the forum jobs rest on: paging, caching by cid, token-invalid replies. */
@RunWith(AppTestRunner.class)
public class ForumRulesTest {
	private DataStore store;
	private AppDriver d;
	/**
	 * Holds the messages in the order they arrive; result() removes each one it returns, so
	 * consecutive calls see successive replies.
	 */
	private final List<Message> got = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Copies the message because the platform recycles a Message after handleMessage
			// returns, so keeping msg itself could see its fields cleared or reused.
			Message copy = new Message();
			copy.copyFrom(msg);
			got.add(copy);
		}
	};

	@Before
	public void setUp() throws Exception {
		store = AppDriver.server().getStore();
		ForumFixture.reset(store);
		d = new AppDriver();
		// Both singleton services receive the app context here; their request methods take only a
		// handler, so they must be initialised before any test calls them.
		FocusThreadService.getInstance().initService(d.app);
		PostFavoriteService.getInstance().initService(d.app);
	}

	/** The first message with a code of 4 and up (1..3 are the task's start/error/finish). */
	private Message result() {
		// Gives up after 8 seconds and fails, listing the messages it has seen so far.
		long end = System.currentTimeMillis() + 8000;
		while (System.currentTimeMillis() < end) {
			for (Message m : got) {
				if (m.what >= 4) {
					// The return directly after the removal ends the iteration, so the list is not
					// iterated again after it has changed.
					got.remove(m);
					return m;
				}
			}
			// Runs the app for 50 ms between scans so that background replies can reach the
			// handler.
			d.run(50);
		}
		throw new AssertionError("no result; got " + got);
	}

	@Test
	public void focusListPagesAndCachesOnlyTheFirstPageUnderItsType() {
		// The newest-threads list is paged 20 to a page: its 27 threads give page 1 with 20
		// entries and page 2 with 7, and a total of 2 pages.
		FocusThreadService.getInstance().requestFocusData(handler, FocusThreadService.TYPE_NEW, "2", true);
		Message m = result();
		assertEquals(4, m.what);
		PostsDataBean page2 = (PostsDataBean) m.obj;
		assertEquals("2", page2.getPageinfo().getNowPage());
		assertEquals("2", page2.getPageinfo().getTotalPage());
		assertEquals(7, page2.getForumlist().size());
		d.run(300);
		// Only the first page is written to the cache, so fetching page 2 leaves no row under
		// focus_thread plus the type.
		assertNull(ForumDBService.queryData(d.app, "focus_thread" + FocusThreadService.TYPE_NEW));

		FocusThreadService.getInstance().requestFocusData(handler, FocusThreadService.TYPE_NEW, "1", true);
		PostsDataBean page1 = (PostsDataBean) result().obj;
		assertEquals(20, page1.getForumlist().size());
		// Each list entry is a map whose "pb" value is the PostsBean; the newest thread, tid 1,
		// comes first.
		PostsBean newest = (PostsBean) page1.getForumlist().get(0).get("pb");
		assertEquals("1", newest.getTid());
		d.run(300);
		CacheBean cached = (CacheBean) ForumDBService.queryData(d.app, "focus_thread" + FocusThreadService.TYPE_NEW);
		assertNotNull(cached);
		// another type has a cache row of its own
		assertNull(ForumDBService.queryData(d.app, "focus_thread" + FocusThreadService.TYPE_HOT));

		// without refresh the cached first page comes first (arg2 0), then the network one (arg2 1)
		FocusThreadService.getInstance().requestFocusData(handler, FocusThreadService.TYPE_NEW, "1", false);
		assertEquals(0, result().arg2);
		assertEquals(1, result().arg2);
	}

	@Test
	public void searchPagesAndAnEmptyResultIsItsOwnCode() {
		// The keyword 灌水 matches enough threads to fill two pages of search results.
		new SearchService(d.app).searchData(handler, "灌水", "1");
		Message m = result();
		assertEquals(4, m.what);
		MyThreadDataBean bean = (MyThreadDataBean) m.obj;
		assertEquals("1", bean.getPageInfo().getNowPage());
		assertEquals("2", bean.getPageInfo().getTotalPage());
		new SearchService(d.app).searchData(handler, "灌水", "2");
		assertEquals("2", ((MyThreadDataBean) result().obj).getPageInfo().getNowPage());
		new SearchService(d.app).searchData(handler, "zzzz", "1");
		// A keyword with no match gives code 8 instead of 4 with an empty list.
		assertEquals(8, result().what);
	}

	@Test
	public void boardTreeIsCachedUnderItsRequestPath() {
		new HomeService(d.app).initData(handler);
		assertEquals(4, result().what);
		d.run(500);
		CacheBean cached = (CacheBean) ForumDBService.queryData(d.app,
				com.torvivex.client.plugin.config.TorvivexConfig.getReqPath("forumListTreePath"));
		// The cached board tree is marked with type "home", under the same request path the board
		// list uses.
		assertEquals("home", cached.getType());
		// a second start shows the cached tree first
		new HomeService(d.app).initData(handler);
		assertEquals(4, result().what);
	}

	@Test
	public void anInvalidTokenIsClearedAndReportedAs16() {
		// Stores a token the server never issued, so the next authenticated request is rejected.
		SharedPreUtil.saveToken(d.app, "not-a-token");
		PostFavoriteService.getInstance().postFavoriteThread(handler, "1");
		assertEquals(16, result().what);
		// Besides posting 16, the service clears the stored token, which logs the app out.
		assertEquals("", SharedPreUtil.getToken(d.app));

		SharedPreUtil.saveToken(d.app, "not-a-token");
		// Deleting a favourite, reporting and fetching favourite boards go through the same
		// rejection handling, and each one reports 16.
		PostFavoriteService.getInstance().postDeleteFavorite(handler, Collections.singletonList("1"), "tid");
		assertEquals(16, result().what);

		SharedPreUtil.saveToken(d.app, "not-a-token");
		new ReportService().sendData(handler, d.app, "1", "广告");
		assertEquals(16, result().what);

		SharedPreUtil.saveToken(d.app, "not-a-token");
		new HomeService(d.app).getFavForum(handler, "1");
		assertEquals(16, result().what);
		assertEquals("", SharedPreUtil.getToken(d.app));
	}

	@Test
	public void aTokenRevokedOnTheServerLogsOut() throws Exception {
		// the token was valid and is dropped on the server: the next reply is 000013
		String token = ForumFixture.login(d);
		// Removing the issued token from the server's tokens.json invalidates it while the client
		// still holds it.
		com.google.gson.JsonObject tokens = store.readObject("tokens.json");
		tokens.remove(token);
		store.write("tokens.json", tokens);
		new ReportService().sendData(handler, d.app, "1", "广告");
		assertEquals(16, result().what);
		// A token that was valid and later revoked is cleared in the same way as one that was
		// never valid.
		assertTrue(SharedPreUtil.getToken(d.app).isEmpty());
	}

	@Test
	public void errorRepliesToGetDataDoNotUseUpTheConnectionPool() throws Exception {
		// Creates the files directory before writing ok.txt, because the server stores its files
		// there.
		store.getFilesDir().mkdirs();
		Files.write(new File(store.getFilesDir(), "ok.txt").toPath(), "ok".getBytes(StandardCharsets.UTF_8));
		// Eleven failing GETs in a row, each returning null; the final GET checks that a
		// successful request still gets a connection after them.
		for (int i = 0; i < 11; i++) {
			assertNull(HttpDataUtil.getData(d.app, store.fileUrl("missing.txt")));
		}
		assertEquals("ok", HttpDataUtil.getData(d.app, store.fileUrl("ok.txt")));
	}
}
