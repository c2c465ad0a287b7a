/*
 * Opens ThreadDetailActivity on threads from the shipped data and checks reading and paging,
 * swiping to the neighbouring thread, the picture browser, replies, favourites and reports. Each
 * test resets the server store and builds a new AppDriver, and setUp also marks external storage
 * as mounted so picture files can be written. Assertions are made either on screen text polled
 * with ForumFixture.waitFor or on the JSON files the server keeps, read back through store.
 * thread() looks a thread up in threads.json by its tid.
 */
package com.torvivex.client.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvivex.client.activity.ImageBrowseActivity;
import com.torvivex.client.activity.R;
import com.torvivex.client.activity.ThreadDetailActivity;
import com.torvivex.client.service.TailService;
import com.torvivex.client.test.AppDriver;
import com.torvivex.client.test.AppTestRunner;
import com.torvivex.client.util.BitmapUtil;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.DataStore;

/** Reading a thread, its pictures, replying (quote, picture, tail, voice), favourite and report. */
@RunWith(AppTestRunner.class)
public class ThreadDetailTest {
	private DataStore store;
	private AppDriver d;

	@Before
	public void setUp() throws Exception {
		store = AppDriver.server().getStore();
		ForumFixture.reset(store);
		d = new AppDriver();
		// Marks external storage as mounted, which the picture cache directory and saved pictures
		// need.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the picture cache makes its directory once per process; each test here has a new storage
		new File(com.torvivex.client.manager.FileManager.getTorvivexSDDirPath("/pic/image")).mkdirs();
	}

	@After
	public void tearDown() {
		// Only the voice test sets this property; clearing it keeps the recognised text from
		// carrying over to later tests in the same process.
		System.clearProperty("iflytek.iat.text");
	}

	@Test
	public void readsAThreadPageByPage() {
		// Thread 1 is shown 10 floors to a page: 2楼 is on page 1, 11楼 on page 2 and 21楼 on page 3,
		// across 3 pages.
		Activity a = ForumFixture.thread(d, "1", "欢迎来到灌水乐园");
		String screen = ForumFixture.waitFor(d, "欢迎大家来到灌水乐园", 5000);
		assertTrue(screen, screen.contains("2楼"));
		pageBar(a, "1/3页");
		a.findViewById(R.id.page_down).performClick();
		ForumFixture.waitFor(d, "11楼", 5000);
		pageBar(a, "2/3页");
		a.findViewById(R.id.page_down).performClick();
		ForumFixture.waitFor(d, "21楼", 5000);
		pageBar(a, "3/3页");
		// Page 3 holds floors 21 to 23, which is why the row count is 3.
		assertEquals(3 + 2, ForumFixture.rows(a, R.id.detail_list));// 3 posts, header and page bar
		a.findViewById(R.id.page_up).performClick();
		ForumFixture.waitFor(d, "11楼", 5000);
		pageBar(a, "2/3页");
	}

	/**
	 * Polls the page_number text for up to 3 seconds and then asserts on it, so a failure reports
	 * the text that was actually shown.
	 */
	private void pageBar(Activity a, String text) {
		long end = System.currentTimeMillis() + 3000;
		while (!text.equals(((TextView) a.findViewById(R.id.page_number)).getText().toString())
				&& System.currentTimeMillis() < end) {
			d.run(100);
		}
		assertEquals(text, ((TextView) a.findViewById(R.id.page_number)).getText().toString());
	}

	@Test
	public void swipesToTheNeighbouringThread() {
		Intent i = new Intent(d.app, ThreadDetailActivity.class);
		// tids and titleNameList are matched by position: pager item 0 is thread 4 and item 1 is
		// thread 5.
		i.putStringArrayListExtra("tids", new java.util.ArrayList<>(java.util.Arrays.asList("4", "5")));
		i.putStringArrayListExtra("titleNameList", new java.util.ArrayList<>(java.util.Arrays.asList("论坛规则（必读）", "建议增加夜间模式")));
		i.putExtra("plateName", "精华");
		Activity a = d.start(i);
		ForumFixture.waitFor(d, "禁止发布广告", 5000);
		((android.support.v4.view.ViewPager) a.findViewById(R.id.torvivexViewPager)).setCurrentItem(1, false);
		ForumFixture.waitFor(d, "希望客户端能增加夜间模式", 5000);
	}

	@Test
	public void opensThePicturesAndSavesOne() throws Exception {
		ForumFixture.thread(d, "3", "晒晒我拍的日落");
		ForumFixture.waitFor(d, "上周在海边拍的日落", 5000);
		assertTrue(d.click(R.id.post_img));
		Activity browser = d.runUntil(ImageBrowseActivity.class, 3000);
		// Thread 3's first picture opens the browser, whose counter 1 / 3 shows the thread has
		// three pictures.
		ForumFixture.waitFor(d, "1 / 3", 5000);
		// wait until the picture is in the picture cache, then save it
		File saved = null;
		long end = System.currentTimeMillis() + 8000;
		while (saved == null && System.currentTimeMillis() < end) {
			// Saving only works once the picture has been downloaded, so the click is repeated;
			// the success toast is save_success_for followed by the saved path, which is cut out
			// of the toast to get the File.
			d.click(R.id.save);
			d.run(300);
			String toast = ShadowToast.getTextOfLatestToast();
			if (toast != null && toast.startsWith(d.app.getString(R.string.save_success_for))) {
				saved = new File(toast.substring(d.app.getString(R.string.save_success_for).length()));
			}
		}
		assertTrue("no picture saved: " + ShadowToast.getTextOfLatestToast(), saved != null && saved.isFile() && saved.length() > 0);
		// Saved pictures go into a directory named photo.
		assertTrue(saved.getParentFile().getName().equals("photo"));
		((android.support.v4.view.ViewPager) browser.findViewById(R.id.img_pager)).setCurrentItem(2, false);
		d.run(200);
		assertEquals("3 / 3", ((TextView) browser.findViewById(R.id.p_tv)).getText().toString());
	}

	@Test
	public void replyRefusesEmptyTextThenQuotesWithPictureAndTail() throws Exception {
		ForumFixture.login(d);
		// Loads the reply tail first; the last assertions look for the tail markup in the stored
		// message.
		TailService.getInstance().getNewTail(d.app);
		// pictures other tests uploaded to the shared server before this one
		File uploads = new File(store.getFilesDir(), "upload");
		// The upload directory is shared with other tests, so the .jpg files already there are
		// counted and the reply must add exactly one.
		int uploaded = uploads.isDirectory() ? uploads.listFiles((dir, name) -> name.endsWith(".jpg")).length : 0;
		Activity a = ForumFixture.thread(d, "2", "周末去哪儿玩？");
		ForumFixture.waitFor(d, "周末想出去走走", 5000);
		// Sending with an empty reply field is refused with the detail_reply_empty toast.
		assertTrue(d.click(R.id.detail_reply_send));
		assertEquals(d.app.getString(R.string.detail_reply_empty), ShadowToast.getTextOfLatestToast());

		assertTrue(d.click(R.id.post_quote));
		// Quoting a post puts 引用 alice on the screen.
		ForumFixture.waitFor(d, "引用 alice", 2000);
		((EditText) a.findViewById(R.id.detail_reply_et)).setText("我也想去爬山");
		// a picture comes back from the picture chooser
		File pic = new File(d.app.getFilesDir(), "reply.png");
		BitmapUtil.saveBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG, pic.getPath());
		// The result carries the picture path under pic_file_path, the extra the reply screen
		// reads.
		Intent result = new Intent().putExtra("pic_file_path", pic.getPath());
		assertTrue(d.click(R.id.detail_reply_pic));
		// The activity the picture button started is answered with that result directly, so no
		// chooser screen runs.
		Intent chooser = shadowOf(d.app).getNextStartedActivity();
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, result);
		assertTrue(d.screen().contains("已选 1 张图片"));
		d.click(R.id.detail_reply_send);
		long end = System.currentTimeMillis() + 15000;
		// Thread 2 starts with 4 posts, so a fifth post on the server means the reply was stored.
		while (thread("2").getAsJsonArray("posts").size() < 5 && System.currentTimeMillis() < end) {
			d.run(100);
		}
		d.run(500);
		// A successful reply clears the reply field.
		assertEquals("", ((EditText) a.findViewById(R.id.detail_reply_et)).getText().toString());
		long until = System.currentTimeMillis() + 5000;
		// Waits for the list to reload with 5 posts; the extra 2 rows are the header and the page
		// bar.
		while (ForumFixture.rows(a, R.id.detail_list) < 5 + 2 && System.currentTimeMillis() < until) {
			d.run(100);
		}
		assertEquals(5 + 2, ForumFixture.rows(a, R.id.detail_list));// header and page bar

		JsonObject t = thread("2");
		JsonArray posts = t.getAsJsonArray("posts");
		String message = posts.get(posts.size() - 1).getAsJsonObject().get("message").getAsString();
		assertTrue(message, message.startsWith("[quote]") && message.contains("alice发表于"));
		// The picture was uploaded, and the message links it with an [img] tag under
		// /files/upload/.
		assertTrue(message, message.contains("[img]") && message.contains("/files/upload/"));
		assertTrue(message, message.contains("[size=1][url=") && message.contains("来自论坛客户端"));
		assertEquals(uploaded + 1, uploads.listFiles((dir, name) -> name.endsWith(".jpg")).length);
	}

	@Test
	public void voiceInputPutsTheRecognisedTextIntoTheReply() {
		// Gives the voice input its recognised text through this property, which tearDown clears.
		System.setProperty("iflytek.iat.text", "周末 去 爬山");
		Activity a = ForumFixture.thread(d, "2", "周末去哪儿玩？");
		ForumFixture.waitFor(d, "周末想出去走走", 5000);
		d.click(R.id.detail_reply_voice);
		d.run(200);
		PopupWindow pop = shadowOf(d.app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		// Pressing speeker_ok closes the popup and puts the recognised text into the reply field.
		pop.getContentView().findViewById(R.id.speeker_ok).performClick();
		d.run(300);
		assertEquals("周末 去 爬山", ((EditText) a.findViewById(R.id.detail_reply_et)).getText().toString());
		assertTrue(!pop.isShowing());
	}

	@Test
	public void favouriteRemoveAndReportAThread() throws Exception {
		ForumFixture.login(d);
		// demo's favourite board 意见建议 has the thread's number
		String board = "[{\"favid\":\"1\",\"idtype\":\"fid\",\"id\":\"4\",\"dateline\":\"0\"}]";
		// The board favourite and thread 4 share the id 4 and differ only in idtype, so the test
		// can check that removing the thread favourite leaves the board favourite alone.
		store.write("favorites.json", JsonParser.parseString("{\"1\":" + board + "}"));
		Activity a = ForumFixture.thread(d, "4", "论坛规则（必读）");
		ForumFixture.waitFor(d, "禁止发布广告", 5000);
		d.click(R.id.detail_fav);
		ForumFixture.waitFor(d, "已收藏", 5000);
		// Adding the thread favourite writes an entry with idtype tid next to the board entry.
		assertTrue(store.readObject("favorites.json").toString().contains("\"idtype\":\"tid\""));
		d.click(R.id.detail_fav);
		ForumFixture.waitFor(d, "<收藏>", 5000);
		// After removal the stored list matches the original board entry exactly, so only the tid
		// entry was deleted.
		assertEquals(board, store.readObject("favorites.json").get("1").toString());

		d.click(R.id.detail_report);
		// A report with no text is refused with the detail_report_hint toast.
		d.click(R.id.detail_report_send);
		assertEquals(d.app.getString(R.string.detail_report_hint), ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.detail_report_et)).setText("广告帖");
		d.click(R.id.detail_report_send);
		long end = System.currentTimeMillis() + 5000;
		// Polls reports.json until the server has stored the report, then waits a little longer
		// for the reply toast.
		while (store.readArray("reports.json").size() == 0 && System.currentTimeMillis() < end) {
			d.run(100);
		}
		d.run(200);
		assertEquals("举报成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertEquals("广告帖", store.readArray("reports.json").get(0).getAsJsonObject().get("message").getAsString());
	}

	/**
	 * Searches threads.json linearly by tid and fails the test if no thread has that tid.
	 */
	private JsonObject thread(String tid) throws Exception {
		for (com.google.gson.JsonElement e : store.readArray("threads.json")) {
			if (tid.equals(e.getAsJsonObject().get("tid").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		throw new AssertionError("no thread " + tid);
	}
}
