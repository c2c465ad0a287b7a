/*
 * Opens the About, Feedback and Cover screens from the 我 page through SkinFixture and checks them
 * against the server's store. The tests cover the version text, a feedback record appended to
 * feedback.json, the refusal of blank feedback, and the cover image or its hint, depending on
 * cover.json. Themes are reset and external storage is reported mounted before each test.
 */
package com.torvivex.client.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torvivex.client.activity.AboutActivity;
import com.torvivex.client.activity.CoverActivity;
import com.torvivex.client.activity.FeedBackActivity;
import com.torvivex.client.activity.R;
import com.torvivex.client.test.AppDriver;
import com.torvivex.client.test.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.DataStore;

/** About with the version, feedback through FeedBackService, the downloaded cover. */
@RunWith(AppTestRunner.class)
public class AboutFeedbackCoverTest {
	private DataStore store;
	private AppDriver d;

	@Before
	public void setUp() throws Exception {
		store = AppDriver.server().getStore();
		d = new AppDriver();
		// Themes are reset so that skin changes left by other tests do not reach these screens.
		SkinFixture.resetThemes();
		// CoverService keeps the cover on the SD card and skips the download without one
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void aboutShowsTheVersion() {
		Activity a = SkinFixture.openFromMePage(d, R.id.me_about, AboutActivity.class);
		// The version label must match this exact text.
		assertEquals("1.0(内核2015070609)", ((TextView) a.findViewById(R.id.app_version)).getText().toString());
		assertTrue(d.screen(), d.screen().contains("\"关于我们\""));
	}

	@Test
	public void feedbackIsSentAndStored() throws Exception {
		// Taking the count before sending lets the test tell a newly appended record from earlier
		// ones.
		int before = store.readArray("feedback.json").size();
		Activity a = SkinFixture.openFromMePage(d, R.id.me_feedback, FeedBackActivity.class);
		((EditText) a.findViewById(R.id.feedback_title)).setText("换肤");
		((EditText) a.findViewById(R.id.feedback_content)).setText("希望多几款皮肤");
		assertTrue(d.click(R.id.complete));
		// Sending succeeds once the screen finishes, which is waited for up to 5 s, and the
		// thank-you toast follows.
		assertTrue(SkinFixture.runUntil(d, 5000, a::isFinishing));
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		JsonArray all = store.readArray("feedback.json");
		assertEquals(before + 1, all.size());
		// The new record is the last element of the array.
		JsonObject rec = all.get(all.size() - 1).getAsJsonObject();
		assertEquals("希望多几款皮肤", rec.get("content").getAsString());
		assertEquals("换肤", rec.get("title").getAsString());
	}

	@Test
	public void emptyFeedbackIsRefused() throws Exception {
		int before = store.readArray("feedback.json").size();
		Activity a = SkinFixture.openFromMePage(d, R.id.me_feedback, FeedBackActivity.class);
		((EditText) a.findViewById(R.id.feedback_content)).setText("   ");
		assertTrue(d.click(R.id.complete));
		d.run(1000);
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		// A refused feedback leaves the screen open, and the file keeps its old size.
		assertTrue(!a.isFinishing());
		assertEquals(before, store.readArray("feedback.json").size());
	}

	@Test
	public void coverDownloadedAtStartIsShown() {
		// The cover image arrives after the screen opens, so the wait is 3000 ms here and the
		// image is polled for below.
		Activity a = SkinFixture.openFromMePage(d, R.id.me_cover, CoverActivity.class, 3000);
		ImageView img = (ImageView) a.findViewById(R.id.cover_img);
		assertTrue(SkinFixture.runUntil(d, 3000, () -> img.getDrawable() instanceof BitmapDrawable));
		assertNotNull(((BitmapDrawable) img.getDrawable()).getBitmap());
		assertEquals(View.GONE, a.findViewById(R.id.cover_hint).getVisibility());
		// A tap on the cover layout closes the screen.
		assertTrue(d.click(R.id.cover_layout));
		assertTrue(a.isFinishing());
	}

	@Test
	public void withoutACoverTheHintIsShown() throws Exception {
		// cover.json is replaced by status "0" with empty data, and the old content is written
		// back in finally.
		JsonObject cover = store.readObject("cover.json");
		JsonObject none = new JsonObject();
		none.addProperty("status", "0");
		none.add("data", new JsonArray());
		store.write("cover.json", none);
		try {
			Activity a = SkinFixture.openFromMePage(d, R.id.me_cover, CoverActivity.class, 3000);
			View hint = a.findViewById(R.id.cover_hint);
			assertTrue(SkinFixture.runUntil(d, 3000, () -> hint.getVisibility() == View.VISIBLE));
			assertNull(((ImageView) a.findViewById(R.id.cover_img)).getDrawable());
		} finally {
			store.write("cover.json", cover);
		}
	}
}
