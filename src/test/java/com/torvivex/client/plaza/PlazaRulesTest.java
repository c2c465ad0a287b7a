/*
 * Checks the rules beneath the plaza screens directly: the ad date filter, called through
 * reflection on AdService; the read-mark keys in the local database; joke paging; and the retry
 * state of screens whose request fails. Most screens here are started by intent with their extras
 * rather than through the plaza. Store files that a test removes are written back in finally
 * blocks, so later tests see the full data.
 */
package com.torvivex.client.plaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.torvivex.client.activity.JokeActivity;
import com.torvivex.client.activity.R;
import com.torvivex.client.activity.RSSListActivity;
import com.torvivex.client.activity.StarFortuneActivity;
import com.torvivex.client.bean.AdBean;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.service.AdService;
import com.torvivex.client.test.AppTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules the plaza jobs rest on: ad dates, read marks, paging, failing requests. */
@RunWith(AppTestRunner.class)
public class PlazaRulesTest extends PlazaTestBase {

	/**
	 * Builds an ad through the app's JSON parser with begin and end given as millisecond strings,
	 * so the bean is filled the same way as from a server answer.
	 */
	private static AdBean ad(long begin, long end) {
		return (AdBean) com.torvivex.client.util.JsonUtil.parseJson2Object(
				"{\"beginTime\":\"" + begin + "\",\"endTime\":\"" + end + "\"}", AdBean.class);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void adDateFilterKeepsRunningAdsOnly() throws Exception {
		long now = System.currentTimeMillis();
		long day = 24L * 3600 * 1000;
		List<AdBean> ads = new ArrayList<AdBean>();
		AdBean running = ad(now - 10 * day, now + 10 * day);
		ads.add(ad(now - 10 * day, now - 5 * day)); // over
		ads.add(running);
		ads.add(ad(now + 5 * day, now + 10 * day)); // not yet
		ads.add(ad(now - 10 * day, now - 5 * day)); // over, right after another removed one
		// dataFilter is private, so it is called through reflection on the shared instance.
		Method filter = AdService.class.getDeclaredMethod("dataFilter", List.class);
		filter.setAccessible(true);
		// The input holds an expired ad, the running one, a future one and a second expired one.
		// The last two are neighbours that must both be dropped, leaving only the running ad.
		List<AdBean> kept = (List<AdBean>) filter.invoke(AdService.getInstance(), ads);
		assertEquals(1, kept.size());
		// This is an identity check, not an equality check: the kept entry must be the very object
		// that was passed in.
		assertTrue(kept.get(0) == running);
	}

	@Test
	public void readMarksAreWrittenAndReadUnderMarkPlusId() {
		Activity main = main();
		ListView plaza = (ListView) main.findViewById(R.id.weixin_reads_res_listview);
		plaza.setSelection(plaza.getHeaderViewsCount());
		d.run(300);
		assertTrue(d.click(R.id.list_content_layout));
		Intent detail = nextStarted();
		// Tapping the first subscription item starts its detail with an id extra of 0. It must
		// store a read mark keyed wx1000 and none keyed wx2000 for the second subscription.
		assertEquals(0, detail.getIntExtra("id", -1));
		assertTrue(ForumDBService.queryData(d.app, "wx1000") != null);
		assertNull(ForumDBService.queryData(d.app, "wx2000"));
		// a reload of the plaza shows it as read; the other subscription stays unread
		d.finishAll();
		main = main();
		plaza = (ListView) main.findViewById(R.id.weixin_reads_res_listview);
		int first = plaza.getHeaderViewsCount();
		assertTrue(((com.torvivex.client.bean.WeiXinDyItem) plaza.getItemAtPosition(first)).getContent().getIsRead());
		assertFalse(((com.torvivex.client.bean.WeiXinDyItem) plaza.getItemAtPosition(first + 1)).getContent().getIsRead());

		// the subscription list reads the same key
		CacheBean c = new CacheBean();
		c.setCid("wx1003");
		c.setJsonData("");
		c.setCacheTime(String.valueOf(System.currentTimeMillis()));
		c.setType("read_wxdingyue");
		ForumDBService.insertData(d.app, c);
		// The list is started by intent for subscription 1 with mark wx, so it looks up read marks
		// as wx plus each article id. Rows 0 and 3 are expected to be read and row 1 not.
		Intent list = new Intent(d.app, RSSListActivity.class);
		list.putExtra("id", "1");
		list.putExtra("mark", "wx");
		list.putExtra("title", "科技早知道");
		Activity a = d.start(list);
		d.run(1000);
		ListView lv = (ListView) a.findViewById(R.id.rss_list);
		assertTrue(((com.torvivex.client.bean.RSSListBean) lv.getItemAtPosition(0)).getIsRead());
		assertFalse(((com.torvivex.client.bean.RSSListBean) lv.getItemAtPosition(1)).getIsRead());
		assertTrue(((com.torvivex.client.bean.RSSListBean) lv.getItemAtPosition(3)).getIsRead());
	}

	@Test
	public void jokePagingStopsOnAShortPage() {
		Intent i = new Intent(d.app, JokeActivity.class);
		i.putExtra("jokeId", "1");
		Activity a = d.start(i);
		d.run(1000);
		ListView lv = (ListView) a.findViewById(R.id.joke_list);
		assertEquals(10, rows(lv));
		// After 10 rows the second page adds only 4, a short page, so a later tap on the footer
		// must not add any rows.
		a.findViewById(R.id.list_load_more).performClick();
		d.run(1000);
		assertEquals(14, rows(lv));
		// no third request after the short page
		a.findViewById(R.id.list_load_more).performClick();
		d.run(500);
		assertEquals(14, rows(lv));
		assertEquals("没有更多了", text(a, R.id.list_load_more_tv));
	}

	@Test
	public void failingRequestsShowRetry() throws Exception {
		// unknown joke category: the first page fails and offers a retry
		Intent i = new Intent(d.app, JokeActivity.class);
		// No joke category has this id, so the first page request fails and the loading text shows
		// the retry prompt.
		i.putExtra("jokeId", "no-such");
		Activity a = d.start(i);
		d.run(1000);
		assertEquals("加载失败，点击重试", text(a, R.id.load_tv));

		// no horoscope data
		java.nio.file.Path p = store.file("horoscope.json").toPath();
		byte[] keep = java.nio.file.Files.readAllBytes(p);
		// Deleting the file leaves the server without horoscope data. It is written back in
		// finally, even if an assertion fails.
		java.nio.file.Files.delete(p);
		try {
			Activity s = d.start(new Intent(d.app, StarFortuneActivity.class));
			d.run(1000);
			assertEquals("加载失败，点击重试", text(s, R.id.load_tv));
			assertEquals(0, rows((ListView) s.findViewById(R.id.star_fortune_list)));
		} finally {
			java.nio.file.Files.write(p, keep);
		}

		// unknown subscription
		Intent r = new Intent(d.app, RSSListActivity.class);
		// Subscription 99 does not exist, so the loading layout stays shown and the list stays
		// empty.
		r.putExtra("id", "99");
		r.putExtra("mark", "wx");
		Activity rl = d.start(r);
		d.run(1000);
		assertTrue(shown(rl.findViewById(R.id.load_layout)));
		assertEquals(0, rows((ListView) rl.findViewById(R.id.rss_list)));
	}
}
