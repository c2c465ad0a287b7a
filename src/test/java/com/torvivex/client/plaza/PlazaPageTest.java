package com.torvivex.client.plaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.torvivex.client.activity.R;
import com.torvivex.client.bean.WeiXinDyItem;
import com.torvivex.client.test.AppTestRunner;
import com.torvivex.client.view.AutoScrollGallery;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The plaza page with its ad gallery, the ad's web page and the feed sections. */
@RunWith(AppTestRunner.class)
public class PlazaPageTest extends PlazaTestBase {

	@Test
	public void plazaShowsAdsAndFeedAndOpensAnAd() throws Exception {
		Activity a = main();
		// mjtj (gallery), mrbx (the day's joke), xzys (the signs) and dy (two subscriptions)
		assertTrue(text(a, R.id.plaza_joy_content_tv).contains("笑话"));
		assertTrue(a.findViewById(R.id.horoscope_pisces) != null);
		ListView lv = (ListView) a.findViewById(R.id.weixin_reads_res_listview);
		assertEquals(2, rows(lv));
		assertEquals("科技早知道", ((WeiXinDyItem) lv.getItemAtPosition(lv.getHeaderViewsCount())).getName());
		AutoScrollGallery gallery = (AutoScrollGallery) a.findViewById(R.id.joy_pic_imageView);
		assertTrue(shown(gallery));
		// three plaza ads (type 3): the prompt shows the selected ad's title (the gallery moves on
		// by a wall-clock timer, so it may already have moved)
		java.util.List<String> titles = new java.util.ArrayList<>();
		java.util.List<String> urls = new java.util.ArrayList<>();
		for (com.google.gson.JsonElement e : store.readArray("ads.json")) {
			if ("3".equals(e.getAsJsonObject().get("type").getAsString())) {
				titles.add(e.getAsJsonObject().get("adTitle").getAsString());
				urls.add(e.getAsJsonObject().get("webUrl").getAsString());
			}
		}
		assertEquals(3, titles.size());
		assertEquals(titles.get(gallery.getSelectedItemPosition() % 3), text(a, R.id.joy_pic_prompt));
		assertEquals(3, ((android.widget.RadioGroup) a.findViewById(R.id.ad_title_point)).getChildCount());

		// the gallery moves on by itself (its timer: 5 s at first, then every 5 s)
		int before = gallery.getSelectedItemPosition();
		long end = System.currentTimeMillis() + 12000;
		while (gallery.getSelectedItemPosition() == before && System.currentTimeMillis() < end) {
			d.run(100);
		}
		d.run(300);
		assertNotEquals(before, gallery.getSelectedItemPosition());
		assertEquals(titles.get(gallery.getSelectedItemPosition() % 3), text(a, R.id.joy_pic_prompt));

		// tapping an ad opens its web page: the stock browser is not installed, so in any browser
		int pos = gallery.getSelectedItemPosition();
		gallery.performItemClick(gallery.getSelectedView(), pos, pos);
		Intent web = nextStarted();
		assertEquals(null, web.getComponent());
		assertEquals("com.android.browser", nextStarted().getComponent().getPackageName()); // refused
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString(), web.getDataString().contains("/forum/"));

		// the position just past the last ad shows the first one again, and opens it
		gallery.performItemClick(null, 3, 3);
		assertEquals(urls.get(0), nextStarted().getDataString());
	}

	@Test
	public void feedWithoutMengPicturesStillShowsTheLaterSections() throws Exception {
		java.nio.file.Path p = store.file("pics.json").toPath();
		byte[] pics = java.nio.file.Files.readAllBytes(p);
		com.google.gson.JsonObject o = store.readObject("pics.json");
		o.getAsJsonObject("tabs").remove("2");
		java.nio.file.Files.write(p, o.toString().getBytes("UTF-8"));
		try {
			Activity a = main();
			assertTrue(shown(a.findViewById(R.id.joy_pic_imageView)));
			assertTrue(text(a, R.id.plaza_joy_content_tv).contains("笑话"));
			assertEquals(2, rows((ListView) a.findViewById(R.id.weixin_reads_res_listview)));
		} finally {
			java.nio.file.Files.write(p, pics);
		}
	}

	@Test
	public void feedStillLoadsWhenTheAdRequestFails() throws Exception {
		byte[] ads = java.nio.file.Files.readAllBytes(store.file("ads.json").toPath());
		java.nio.file.Files.write(store.file("ads.json").toPath(), "not json".getBytes("UTF-8"));
		try {
			Activity a = main();
			assertFalse(shown(a.findViewById(R.id.plaza_load_data_view)));
			assertFalse(shown(a.findViewById(R.id.joy_pic_imageView)));
			assertTrue(text(a, R.id.plaza_joy_content_tv).contains("笑话"));
			ListView lv = (ListView) a.findViewById(R.id.weixin_reads_res_listview);
			assertEquals(2, rows(lv));
		} finally {
			java.nio.file.Files.write(store.file("ads.json").toPath(), ads);
		}
	}
}
