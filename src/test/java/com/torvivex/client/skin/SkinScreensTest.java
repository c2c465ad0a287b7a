/*
 * Drives the skin screen opened from the "me" page. Page 0 of its pager lists skins and page 1
 * lists styles. On a first tap, an item that is not on the device is downloaded; a second tap
 * switches to it. The tests then check ThemeLoader's name, type or style, the unpacked files, and
 * the title bar repainted from the new theme. Position 0 on either page is the built-in choice and
 * switches back. Success and failure are detected by polling the latest toast text. A skin whose
 * zip has been moved out of the server's files must give the failure toast and leave no skin
 * chosen.
 */
package com.torvivex.client.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.torvivex.client.activity.R;
import com.torvivex.client.activity.SkinActivity;
import com.torvivex.client.test.AppDriver;
import com.torvivex.client.test.AppTestRunner;
import com.torvivex.client.theme.ThemeLoader;
import com.torvivex.client.theme.ThemeResManager;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import server.DataStore;

/** Skins and display style downloaded from the stand-in, switched, screens repainted. */
@RunWith(AppTestRunner.class)
public class SkinScreensTest {
	/**
	 * The server's data store; its files directory holds the zips the server hands out.
	 */
	private DataStore store;
	private AppDriver d;

	@Before
	public void setUp() throws Exception {
		store = AppDriver.server().getStore();
		d = new AppDriver();
		SkinFixture.resetThemes();
	}

	private static int colorOf(View v) {
		Drawable bg = v.getBackground();
		// Anything other than a plain ColorDrawable, such as a skin's bitmap, gives 0, so 0 may
		// mean "not a colour" as well as transparent.
		return bg instanceof ColorDrawable ? ((ColorDrawable) bg).getColor() : 0;
	}

	/** Taps item position of the grid on the pager page index (0 skins, 1 styles). */
	private void tap(Activity a, int page, int position) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.torvivexViewPager);
		// false skips the smooth scroll, so the page is current at once; the 100 ms run lets the
		// pager lay it out.
		pager.setCurrentItem(page, false);
		d.run(100);
		// This relies on the pager's child index matching the page index, which holds while both
		// pages are attached.
		GridView grid = (GridView) pager.getChildAt(page).findViewById(R.id.skin_grid);
		// The id is passed as the position; the call fires the grid's item-click listener as a tap
		// would.
		grid.performItemClick(null, position, position);
	}

	@Test
	public void downloadedSkinIsSwitchedToAndTheScreenRepainted() {
		Activity a = SkinFixture.openFromMePage(d, R.id.me_skin, SkinActivity.class);
		ThemeLoader loader = ThemeResManager.getInstance(d.app).getThemeLoader();
		tap(a, 0, 1); // green: not on the device yet, so it is downloaded
		// String.valueOf turns "no toast yet" into "null", so equals never fails on null while
		// polling.
		assertTrue(SkinFixture.runUntil(d, 5000, () -> "皮肤下载成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
		// A download alone chooses nothing: the theme name stays null until the second tap.
		assertNull(loader.getThemeName());
		tap(a, 0, 1); // now it is switched to
		assertTrue(SkinFixture.runUntil(d, 3000, () -> "green".equals(loader.getThemeName())));
		// The file type means the skin is read from its unpacked folder under the app's files
		// directory.
		assertEquals(ThemeLoader.THEME_TYPE_FILE, loader.getThemeType());
		assertTrue(new File(a.getFilesDir(), "theme/skin/green/config.xml").isFile());
		// the title bar is repainted from the skin's title_bar_bg.png, the title from its colors.xml
		View bar = a.findViewById(R.id.title_bar);
		assertNotNull(bar.getBackground());
		// The title's text colour comes from the skin's colors.xml, which only happens once the
		// switch has repainted the screen.
		assertEquals(Color.parseColor("#E8F5E9"), ((TextView) a.findViewById(R.id.title_text)).getCurrentTextColor());
		// back to the built-in skin
		tap(a, 0, 0);
		// The built-in skin is of APK type, so it is read from the app's own resources.
		assertTrue(SkinFixture.runUntil(d, 3000, () -> loader.getThemeType() == ThemeLoader.THEME_TYPE_APK));
		// Back on the built-in skin, the bar's background is again a plain colour that equals the
		// app resource.
		assertEquals(a.getResources().getColor(R.color.title_bar_bg), colorOf(bar));
	}

	@Test
	public void styleIsDownloadedThenSwitchedAndColoursComeFromIt() {
		Activity a = SkinFixture.openFromMePage(d, R.id.me_skin, SkinActivity.class);
		ThemeResManager mgr = ThemeResManager.getInstance(d.app);
		tap(a, 1, 1); // blue
		assertTrue(SkinFixture.runUntil(d, 5000, () -> "主题下载成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
		tap(a, 1, 1);
		// The style is tracked apart from the skin name, through getCurStyleName.
		assertTrue(SkinFixture.runUntil(d, 3000, () -> "blue".equals(mgr.getThemeLoader().getCurStyleName())));
		// Extra time lets the repaint triggered by the switch reach the title bar before its
		// colour is read.
		d.run(300);
		assertEquals(Color.parseColor("#1565C0"), colorOf(a.findViewById(R.id.title_bar)));
		// The manager returns the style's colour for a name the style defines; 0 is only the
		// fallback.
		assertEquals(Color.parseColor("#1565C0"), mgr.getColor(a, "title_bar_bg", 0));
		assertNotNull(mgr.getDrawable(a, "barbut_selector"));
		tap(a, 1, 0); // yellow, the built-in style
		assertTrue(SkinFixture.runUntil(d, 3000, () -> "yellow".equals(mgr.getThemeLoader().getCurStyleName())));
		// After switching to the built-in style, the same name resolves to the app's resource
		// colour again.
		assertEquals(a.getResources().getColor(R.color.title_bar_bg), mgr.getColor(a, "title_bar_bg", 0));
	}

	@Test
	public void skinMissingOnTheServerFailsAndStaysUndownloaded() throws Exception {
		File zip = new File(store.getFilesDir(), "theme/skin/red_android.zip");
		File moved = new File(store.getDir(), "red_android.zip.away");
		// renameTo reports failure by returning false, so the assert makes sure the zip is really
		// gone from the served files.
		assertTrue(zip.renameTo(moved));
		try {
			Activity a = SkinFixture.openFromMePage(d, R.id.me_skin, SkinActivity.class);
			// Position 2 on the skin page is red, the skin whose zip was moved away.
			tap(a, 0, 2);
			assertTrue(SkinFixture.runUntil(d, 5000, () -> "皮肤下载失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
			assertNull(ThemeResManager.getInstance(d.app).getThemeLoader().getThemeName());
		} finally {
			// The server and its store are shared by later tests in the same JVM, so the zip is
			// put back even when an assert fails.
			moved.renameTo(zip);
		}
	}
}
