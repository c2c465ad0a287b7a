/*
 * Starts each plaza feature by tapping its entry on the main screen that main() returns, then
 * follows it into its list and detail screens. Each test checks rows and labels on screen and the
 * intents started for sharing. For votes and deal views it also checks the data the server wrote
 * back to its store files, read through findPic and findDeal. Lists load in pages and label their
 * load-more footer, and a page shorter than expected switches that label to the no-more text.
 */
package com.torvivex.client.plaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torvivex.client.activity.DealsContentActivity;
import com.torvivex.client.activity.DealsListActivity;
import com.torvivex.client.activity.JokeActivity;
import com.torvivex.client.activity.R;
import com.torvivex.client.activity.RSSDetailActivity;
import com.torvivex.client.activity.RSSListActivity;
import com.torvivex.client.activity.SquareImgDetailActivity;
import com.torvivex.client.activity.SquareImgListActivity;
import com.torvivex.client.activity.StarFortuneActivity;
import com.torvivex.client.activity.wxapi.WXEntryActivity;
import com.torvivex.client.test.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Jokes, horoscope, picture square, subscriptions and deals, each started from the plaza page. */
@RunWith(AppTestRunner.class)
public class PlazaJobsTest extends PlazaTestBase {

	@Test
	public void jokesPageByTen() {
		Activity main = main();
		((ListView) main.findViewById(R.id.weixin_reads_res_listview)).scrollListBy(150);
		d.run(300);
		assertTrue(d.click(R.id.plaza_joy_text_layout));
		Activity a = d.runUntil(JokeActivity.class, 3000);
		d.run(1000);
		ListView lv = (ListView) a.findViewById(R.id.joke_list);
		// The first page holds 10 jokes and the second holds 4, fewer than a full page. After it,
		// 10 + 4 = 14 rows show and the footer reports that there is no more.
		assertEquals(10, rows(lv));
		assertEquals("点击加载更多", text(a, R.id.list_load_more_tv));
		assertTrue(a.findViewById(R.id.list_load_more).performClick());
		d.run(1000);
		assertEquals(14, rows(lv));
		assertEquals("没有更多了", text(a, R.id.list_load_more_tv));
	}

	@Test
	public void horoscopeListsTwelveSignsAndShares() {
		main();
		assertTrue(d.click(R.id.horoscope_aries));
		Activity a = d.runUntil(StarFortuneActivity.class, 3000);
		d.run(1000);
		ListView lv = (ListView) a.findViewById(R.id.star_fortune_list);
		assertEquals(12, rows(lv));
		assertEquals("白羊座", text(a, R.id.start_name));
		assertTrue(d.click(R.id.start_share_icon));
		// The share icon starts the share activity with a title equal to the sign's name and a URL
		// ending in .html#by.
		Intent share = nextStarted();
		assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("白羊座", share.getStringExtra("shareTitle"));
		assertTrue(share.getStringExtra("shareUrl").endsWith(".html#by"));
		// Starting the share activity launches a system chooser that wraps a send intent whose
		// text carries the URL, and the share activity then finishes itself.
		Activity wx = d.start(share);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(share.getStringExtra("shareUrl")));
		assertTrue(wx.isFinishing());
	}

	@Test
	public void pictureSquareTabsPagesDetailAndVotes() throws Exception {
		main();
		assertTrue(d.click(R.id.joy_pic_prompt));
		Activity a = d.runUntil(SquareImgListActivity.class, 3000);
		d.run(1000);
		ListView lv = (ListView) a.findViewById(R.id.list_2_grid);
		// jiong tab: 9 pictures, 6 a page, two per row
		assertEquals(3, rows(lv));
		// Page 2 adds the remaining 3 pictures. Nine pictures at two per row need 5 rows, and the
		// footer reports that there is no more.
		assertTrue(a.findViewById(R.id.list_load_more).performClick());
		d.run(1000);
		assertEquals(5, rows(lv));
		assertEquals("没有更多了", text(a, R.id.list_load_more_tv));

		// pull down to refresh: back to page 1
		int h = 900;
		// Six moves drag the finger down 150 pixels at a time, 10 ms apart, to 900 pixels below
		// the start before it lifts. The reload brings back page 1: 6 pictures in 3 rows.
		long t = android.os.SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int k = 1; k <= 6; k++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, 10, 10 + h * k / 6, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 10, 10 + h, 0));
		d.run(1000);
		assertEquals(3, rows(lv));
		assertTrue(text(a, R.id.head_lastUpdatedTextView).length() > 0);

		// meng tab
		// a radio button has no click listener of its own (the group reports the change)
		d.click(R.id.img_2_rb);
		d.run(1000);
		// Two rows with no more to load means the meng tab holds 3 or 4 pictures, all on its first
		// page.
		assertEquals(2, rows(lv));
		assertEquals("没有更多了", text(a, R.id.list_load_more_tv));

		// detail of the first meng picture: title, content, picture, votes, two comments
		assertTrue(d.click(R.id.grid_cell));
		Activity detail = d.runUntil(SquareImgDetailActivity.class, 3000);
		d.run(1000);
		assertEquals("萌图 1", text(detail, R.id.detail_title));
		// title, content, picture, votes and two comments
		ListView rowsList = (ListView) detail.findViewById(R.id.detail_title).getParent();
		assertEquals(6, rowsList.getCount());
		// Rows 0 to 3 are the title, content, picture and votes, so row 4 is the first comment,
		// and its bean's title carries the commenter's name.
		assertEquals("路人甲", ((com.torvivex.client.bean.SquareImgDetailBean) rowsList.getItemAtPosition(4)).getTitle());
		// A ListView only has views for rows on screen, so row 3 is brought into view before its
		// vote label is looked up.
		rowsList.setSelection(3);
		d.run(300);
		TextView digg = (TextView) rowsList.findViewById(R.id.detail_digg);
		assertEquals("顶 10", digg.getText().toString());
		// One vote raises the count from 10 to 11, both on screen and in pics.json, and disables
		// the vote button.
		assertTrue(digg.performClick());
		d.run(800);
		// The label is looked up again after the vote so that the check reads the row view
		// currently on screen.
		digg = (TextView) rowsList.findViewById(R.id.detail_digg);
		assertEquals("顶 11", digg.getText().toString());
		assertFalse(digg.isEnabled());
		assertEquals("11", findPic("201").get("digg").getAsString());

		// The share button on the detail screen shares a URL under the meng tab's path.
		assertTrue(d.click(R.id.send));
		Intent share = nextStarted();
		assertTrue(share.getStringExtra("shareUrl").contains("/meng/"));
	}

	@Test
	public void subscriptionListDetailAndReadMarks() {
		Activity main = main();
		ListView plaza = (ListView) main.findViewById(R.id.weixin_reads_res_listview);
		// Selecting the first position after the headers brings the first subscription into view
		// before its entry is tapped.
		plaza.setSelection(plaza.getHeaderViewsCount());
		d.run(300);
		assertTrue(d.click(R.id.list_type_layout));
		Activity a = d.runUntil(RSSListActivity.class, 3000);
		d.run(1000);
		assertEquals("科技早知道", text(a, R.id.title_text));
		ListView lv = (ListView) a.findViewById(R.id.rss_list);
		assertEquals(5, rows(lv));
		// Opening the first row shows its article. After going back, that row's title must switch
		// to the read color.
		assertTrue(d.click(R.id.rss_item));
		Activity detail = d.runUntil(RSSDetailActivity.class, 3000);
		d.run(1000);
		assertTrue(text(detail, R.id.rss_detail_content).contains("第 5 期"));
		d.back();
		d.runUntil(RSSListActivity.class, 3000);
		int read = a.getResources().getColor(R.color.post_title_click);
		assertEquals(read, ((TextView) lv.getChildAt(0).findViewById(R.id.rss_item_title)).getCurrentTextColor());
		d.back();
		d.run(500);
		// the same article is the plaza's newest item of that subscription: read after a reload
		d.finishAll();
		// main() is called again after all activities have finished, so the plaza loads its feed
		// and read marks afresh.
		main = main();
		plaza = (ListView) main.findViewById(R.id.weixin_reads_res_listview);
		com.torvivex.client.bean.WeiXinDyItem item = (com.torvivex.client.bean.WeiXinDyItem) plaza.getItemAtPosition(plaza.getHeaderViewsCount());
		assertTrue(item.getContent().getIsRead());
	}

	@Test
	public void dealsListSearchAndContent() throws Exception {
		main();
		// The life button expands the deal categories on the plaza itself, and the first category
		// entry then opens its list.
		assertTrue(d.click(R.id.plaza_life_btn));
		d.run(1000);
		assertTrue(d.screen(), d.screen().contains("美食优惠"));
		assertTrue(d.click(R.id.plaza_life_child));
		Activity a = d.runUntil(DealsListActivity.class, 3000);
		d.run(1000);
		assertEquals("美食优惠", text(a, R.id.title_text));
		ListView lv = (ListView) a.findViewById(R.id.deals_list);
		assertEquals(3, rows(lv));
		((EditText) a.findViewById(R.id.deals_search_et)).setText("奶茶");
		// The search narrows the three deals to the single one that matches the query.
		assertTrue(d.click(R.id.deals_search_btn));
		d.run(1000);
		assertEquals(1, rows(lv));
		assertTrue(d.click(R.id.deals_item));
		Activity c = d.runUntil(DealsContentActivity.class, 3000);
		d.run(1000);
		assertEquals("奶茶买一送一", text(c, R.id.deals_content_title));
		// Opening the deal is expected to leave its views count at 4 in the server's deals.json.
		assertEquals("4", findDeal("502").get("views").getAsString());
		d.back();
		d.runUntil(DealsListActivity.class, 3000);
		d.run(300);
		// Back on the list, the opened deal's title is expected in the read color, as with
		// subscriptions.
		int read = a.getResources().getColor(R.color.post_title_click);
		assertEquals(read, ((TextView) lv.getChildAt(0).findViewById(R.id.deals_item_title)).getCurrentTextColor());
	}

	private JsonObject findPic(String id) throws Exception {
		// Scans every tab under tabs, each of which holds a pics array, and compares ids as
		// strings. The first match is returned; if there is none, the test fails.
		for (java.util.Map.Entry<String, com.google.gson.JsonElement> t : store.readObject("pics.json").getAsJsonObject("tabs").entrySet()) {
			for (com.google.gson.JsonElement p : t.getValue().getAsJsonObject().getAsJsonArray("pics")) {
				if (id.equals(p.getAsJsonObject().get("id").getAsString())) {
					return p.getAsJsonObject();
				}
			}
		}
		throw new AssertionError("no picture " + id);
	}

	private JsonObject findDeal(String id) throws Exception {
		// The same search over deals.json, where lists maps each list name directly to an array of
		// deals.
		for (java.util.Map.Entry<String, com.google.gson.JsonElement> t : store.readObject("deals.json").getAsJsonObject("lists").entrySet()) {
			for (com.google.gson.JsonElement p : t.getValue().getAsJsonArray()) {
				if (id.equals(p.getAsJsonObject().get("id").getAsString())) {
					return p.getAsJsonObject();
				}
			}
		}
		throw new AssertionError("no deal " + id);
	}
}
