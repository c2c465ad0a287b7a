/*
 * Drives the post page of the main screen end to end through AppDriver, then checks both the
 * screen and what the server stored. Each test gets a new driver from setUp and reaches the post
 * page either by logging in on the login screen or through PostFixture's direct login. Sending
 * goes through sendAndOpen, which waits for the thread detail screen and reads its tid, and
 * PostFixture.thread then finds that thread in threads.json. Every screen opened for a result
 * (login, folder list, picture edit, caption, location) is followed by PostFixture.returnResult,
 * so its result reaches the caller before the next step. The location and voice tests set a system
 * property first and clear it in finally.
 */
package com.torvivex.client.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torvivex.client.activity.ImgDescActivity;
import com.torvivex.client.activity.LocationActivity;
import com.torvivex.client.activity.LoginActivity;
import com.torvivex.client.activity.MainActivity;
import com.torvivex.client.activity.PicEditActivity;
import com.torvivex.client.activity.PicFilesSelectActivity;
import com.torvivex.client.activity.R;
import com.torvivex.client.activity.ThreadDetailActivity;
import com.torvivex.client.test.AppDriver;
import com.torvivex.client.util.SharedPreUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.ForumServer;

/** Writing a thread on the post page of the main screen, with pictures, location and voice. */
@RunWith(com.torvivex.client.test.AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostJobsTest {
	/**
	 * A new driver for each test, made in setUp; every helper and test goes through this one.
	 */
	private AppDriver d;

	@Before
	public void setUp() throws Exception {
		// Called before the driver is built and its return value dropped; the tests reach the
		// server later through ForumServer.get() and PostFixture.
		AppDriver.server();
		d = new AppDriver();
	}

	/**
	 * Sets the text straight on the view, so id must name an EditText in a or the cast fails.
	 */
	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Logs demo in on the login screen now opening and waits for its result to come back. */
	private void loginAsDemo() {
		// The caller must already have caused the login screen to open; this waits up to 5000 ms
		// for it to become current.
		Activity login = d.runUntil(LoginActivity.class, 5000);
		type(login, R.id.edit_username, "demo");
		type(login, R.id.edit_password, "demo123");
		d.click(R.id.login);
		// Without this wait the next click would land on the login screen instead of on the screen
		// that asked for the login.
		PostFixture.returnResult(d, login);
	}

	/**
	 * The tid extra of the detail screen's intent is the new thread's id, which callers use to
	 * look the thread up in the store; the wait is 30 s because sending includes any picture
	 * uploads.
	 */
	private String sendAndOpen(Activity main) {
		d.click(R.id.post_send_tv);
		Activity detail = d.runUntil(ThreadDetailActivity.class, 30000);
		String tid = detail.getIntent().getStringExtra("tid");
		assertNotNull(tid);
		return tid;
	}

	/** Logged in from the 我 page, board, subject and text go to the server as a new thread, which then opens. */
	@Test
	public void writeAndSendThread() throws Exception {
		// Starts logged out so the login has to happen from the 我 page, while setFirstVisit takes
		// the app past the guide.
		SharedPreUtil.clearToken(d.app);
		SharedPreUtil.setFirstVisit(d.app);
		Activity main = d.start(new Intent(d.app, MainActivity.class));
		d.run(300);
		d.click(R.id.tab_me);
		d.run(300);
		// On the 我 page the login hint opens the login screen, which loginAsDemo then waits for
		// and fills in.
		d.click(R.id.login_hint);
		loginAsDemo();
		d.click(R.id.tab_post);
		d.run(300);
		// the post page's hint follows the login made on the 我 page
		assertEquals(View.GONE, main.findViewById(R.id.login_hint).getVisibility());
		// The thread stored later must carry fid "2", so this board's row has that fid in the
		// server's forum data.
		PostFixture.pickBoard(d, "灌水乐园");
		type(main, R.id.post_title_et, "第一次发帖");
		type(main, R.id.post_content_et, "大家好");
		String tid = sendAndOpen(main);
		// The detail screen receives the subject as its titleName extra, and d.current() is that
		// screen.
		assertEquals("第一次发帖", d.current().getIntent().getStringExtra("titleName"));
		JsonObject t = PostFixture.thread(tid);
		assertEquals("2", t.get("fid").getAsString());
		assertEquals("第一次发帖", t.get("subject").getAsString());
		// startsWith rather than equals, so anything the app adds after the typed message does not
		// fail the check.
		assertTrue(PostFixture.firstPost(t).startsWith("大家好"));
		// the form is cleared after the post
		assertEquals("", ((EditText) main.findViewById(R.id.post_title_et)).getText().toString());
	}

	/** The check the code makes: an empty subject is refused before anything is sent. */
	@Test
	public void emptySubjectIsRefused() throws Exception {
		// Logs in over HTTP and stores the token, skipping the login screen.
		PostFixture.login(d);
		Activity main = PostFixture.postPage(d);
		// The count taken before sending is what proves at the end that nothing reached the
		// server.
		int before = PostFixture.threadCount();
		type(main, R.id.post_content_et, "只有内容");
		d.click(R.id.post_send_tv);
		d.run(500);
		// The refusal is shown as a toast whose text is the subject_hint string resource.
		assertEquals(main.getString(R.string.subject_hint), ShadowToast.getTextOfLatestToast());
		assertEquals(before, PostFixture.threadCount());
	}

	/** Two pictures from a folder, the first captioned and rotated, and a location. */
	@Test
	public void threadWithPicturesCaptionRotationAndLocation() throws Exception {
		// Logged in first, so sending does not stop at the login screen.
		PostFixture.login(d);
		// The test later looks for a folder named Trip and picks two pictures from it, so the
		// folder and the count must agree with this call.
		AppDriver.gallery(new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Trip"), 2);
		Activity main = PostFixture.postPage(d);
		PostFixture.pickBoard(d, "摄影");
		type(main, R.id.post_title_et, "旅行照片");
		type(main, R.id.post_content_et, "两张照片");

		// add: the album, the folder, both pictures
		GridView grid = (GridView) main.findViewById(R.id.post_add_pic_gallery);
		// While the grid holds no picture, position 0 is the add slot, and clicking it opens a
		// choice dialog whose item 1 leads to the folder list.
		grid.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Activity folders = d.runUntil(PicFilesSelectActivity.class, 5000);
		d.run(1000);
		android.widget.ListView list = (android.widget.ListView) folders.findViewById(R.id.picfiles_list);
		// Stays -1 if no row is named Trip; when several match, the loop keeps the last.
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("Trip".equals(((com.torvivex.client.bean.PicFileDetailBean) list.getAdapter().getItem(i)).getFileName())) {
				row = i;
			}
		}
		list.performItemClick(null, row, row);
		PostFixture.returnResult(d, folders);
		// After the folder list returns, a multi-choice dialog lists that folder's pictures; items
		// 0 and 1 are checked and the positive button confirms both.
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(pick).clickOnItem(0);
		shadowOf(pick).clickOnItem(1);
		pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		long end = System.currentTimeMillis() + 8000;
		// Pictures arrive in the grid after a delay, so it is polled for up to 8 s until it holds
		// 3 entries, the two pictures and the add slot.
		while (grid.getAdapter().getCount() < 3 && System.currentTimeMillis() < end) {
			d.run(100);
		}
		assertEquals(3, grid.getAdapter().getCount());

		// edit the first: rotate, caption
		grid.performItemClick(null, 0, 0);
		// Position 0 now holds the first picture rather than the add slot, so the click opens the
		// editor instead of the choice dialog.
		Activity edit = d.runUntil(PicEditActivity.class, 5000);
		d.run(1000);
		// The 1500 ms run gives the rotation time to finish before the caption screen opens.
		d.click(R.id.pic_edit_rotate);
		d.run(1500);
		d.click(R.id.pic_edit_desc);
		Activity desc = d.runUntil(ImgDescActivity.class, 5000);
		type(desc, R.id.message, "海边");
		d.click(R.id.complete);
		PostFixture.returnResult(d, desc);
		assertEquals("海边", ((TextView) edit.findViewById(R.id.pic_edit_desc_tv)).getText().toString());
		// Complete on the editor hands the rotated, captioned picture back to the post page.
		d.click(R.id.complete);
		PostFixture.returnResult(d, edit);

		// location
		d.click(R.id.post_add_location_tv);
		Activity loc = d.runUntil(LocationActivity.class, 5000);
		d.run(1500);
		// The address is whatever the location screen filled in; this test only needs it non-empty
		// and then finds it on the page and in the post.
		String address = ((EditText) loc.findViewById(R.id.location_address_et)).getText().toString();
		assertFalse(address.isEmpty());
		d.click(R.id.complete);
		PostFixture.returnResult(d, loc);
		assertEquals(address, ((TextView) main.findViewById(R.id.post_add_location_tv)).getText().toString());

		String tid = sendAndOpen(main);
		String text = PostFixture.firstPost(PostFixture.thread(tid));
		// Each picture is embedded as [img]url[/img], and the reluctant .*? keeps the tags apart:
		// "[img]a[/img] x [img]b[/img]" yields a and b, where a greedy group would yield one match
		// "a[/img] x [img]b".
		Matcher m = Pattern.compile("\\[img\\](.*?)\\[/img\\]").matcher(text);
		List<String> urls = new ArrayList<>();
		while (m.find()) {
			urls.add(m.group(1));
		}
		// The post text is the assertion message, so a failure shows what was sent.
		assertEquals(text, 2, urls.size());
		assertTrue(text, text.contains("海边"));
		assertTrue(text, text.contains(address));
		// the first picture went up rotated (taller than wide), the second as it was
		assertTrue(size(urls.get(0))[1] > size(urls.get(0))[0]);
		// The second check shows the source pictures are wider than tall, so only a turn of the
		// first can make it taller than wide.
		assertTrue(size(urls.get(1))[0] > size(urls.get(1))[1]);
	}

	/**
	 * Maps an upload URL to the file under the server's upload folder by its last path segment;
	 * inJustDecodeBounds reads only the size, and the result is {width, height}.
	 */
	private static int[] size(String url) {
		String name = url.substring(url.lastIndexOf('/') + 1);
		File f = new File(new File(ForumServer.get().getStore().getFilesDir(), "upload"), name);
		assertTrue(f.getPath(), f.isFile());
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), o);
		return new int[] { o.outWidth, o.outHeight };
	}

	/** The location screen reports the stand-in's address; "delete" clears it. */
	@Test
	public void locationAddressAndDelete() throws Exception {
		// The address the location screen is expected to report is set before the screen opens and
		// cleared in finally so no later test sees it.
		System.setProperty("baidu.location.address", "上海市黄浦区南京东路");
		try {
			Activity main = PostFixture.postPage(d);
			d.click(R.id.post_add_location_tv);
			Activity loc = d.runUntil(LocationActivity.class, 5000);
			d.run(1500);
			assertEquals("上海市黄浦区南京东路",
					((EditText) loc.findViewById(R.id.location_address_et)).getText().toString());
			d.click(R.id.complete);
			PostFixture.returnResult(d, loc);
			TextView shown = (TextView) main.findViewById(R.id.post_add_location_tv);
			assertEquals("上海市黄浦区南京东路", shown.getText().toString());

			// Opening the location screen again and deleting sends back an empty location.
			d.click(R.id.post_add_location_tv);
			loc = d.runUntil(LocationActivity.class, 5000);
			d.run(500);
			d.click(R.id.location_delete);
			PostFixture.returnResult(d, loc);
			// shown is the same TextView on the main screen, so its text shows what the delete
			// result did to the page.
			assertEquals("", shown.getText().toString());
		} finally {
			System.clearProperty("baidu.location.address");
		}
	}

	/** Voice input goes into the message field at the cursor. */
	@Test
	public void voiceInputFillsTheMessage() throws Exception {
		// Set before the voice popup opens; only the first word is checked below, not the whole
		// phrase.
		System.setProperty("iflytek.iat.text", "今天 天气 很好");
		try {
			Activity main = PostFixture.postPage(d);
			EditText message = (EditText) main.findViewById(R.id.post_content_et);
			d.click(R.id.post_content_voice_iv);
			d.run(300);
			// The voice control opens a popup window, and its content view holds the button that
			// ends the input.
			View pop = org.robolectric.Shadows.shadowOf(d.app).getLatestPopupWindow().getContentView();
			pop.findViewById(R.id.speeker_ok).performClick();
			d.run(1500);
			assertTrue(message.getText().toString(), message.getText().toString().contains("今天"));
		} finally {
			System.clearProperty("iflytek.iat.text");
		}
	}

	/** Logged out, sending asks for login; back on the page the draft is still there. */
	@Test
	public void loggedOutAsksForLoginAndKeepsTheDraft() throws Exception {
		// With no token, the page shows the login hint and sending opens the login screen.
		SharedPreUtil.clearToken(d.app);
		Activity main = PostFixture.postPage(d);
		assertEquals(View.VISIBLE, main.findViewById(R.id.login_hint).getVisibility());
		type(main, R.id.post_title_et, "草稿标题");
		type(main, R.id.post_content_et, "草稿内容");
		// This click opens the login screen instead of sending, and loginAsDemo drives it.
		d.click(R.id.post_send_tv);
		loginAsDemo();
		// A non-empty token proves the login on the screen stored one.
		assertFalse("".equals(SharedPreUtil.getToken(d.app)));
		// The hint hides once the login result is back, and the typed subject and message are
		// still in the form.
		assertEquals(View.GONE, main.findViewById(R.id.login_hint).getVisibility());
		assertEquals("草稿标题", ((EditText) main.findViewById(R.id.post_title_et)).getText().toString());
		assertEquals("草稿内容", ((EditText) main.findViewById(R.id.post_content_et)).getText().toString());
	}
}
