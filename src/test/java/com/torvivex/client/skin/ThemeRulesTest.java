/*
 * Checks the theme layer directly, without the skin screen. FileThemeResLoader must read colours,
 * PNG pictures and selector XML from a folder by name, skipping unparsable values and missing
 * pictures. The zips in the server's store must have the folder layout the app unpacks.
 * SwitchThemeUtil must refuse a skin zip that has no config.xml, deleting the zip and leaving
 * nothing unpacked. ThemeResManager.getColor looks in the chosen skin first, then the style, then
 * the app resources, then the caller's default. Files are written into a temporary folder or the
 * app's files directory before any loader reads them, and ThemeLoader's choices must survive a
 * reset of the singletons.
 */
package com.torvivex.client.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.torvivex.client.manager.FileManager;
import com.torvivex.client.test.AppDriver;
import com.torvivex.client.test.AppTestRunner;
import com.torvivex.client.theme.FileThemeResLoader;
import com.torvivex.client.theme.SwitchThemeUtil;
import com.torvivex.client.theme.ThemeLoader;
import com.torvivex.client.theme.ThemeResManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.DataStore;

/** The rules the skin jobs rest on: theme folders read by name, the served zips, refused skins. */
@RunWith(AppTestRunner.class)
public class ThemeRulesTest {
	/**
	 * JUnit deletes this folder after each test, so the green folder made below never leaks into
	 * another test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private DataStore store;
	private AppDriver d;

	@Before
	public void setUp() throws Exception {
		store = AppDriver.server().getStore();
		d = new AppDriver();
		SkinFixture.resetThemes();
	}

	private static void write(File f, String text) throws Exception {
		// Parent folders are created first, because Files.write does not create them.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static void png(File f, int color) throws Exception {
		// A 4x4 picture filled with one colour; PNG is lossless, so the quality argument of 100
		// has no effect.
		Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void coloursAndStateListsAreReadFromAThemeFolder() throws Exception {
		File dir = tmp.newFolder("green");
		// "bad" is not a colour, which checks that unparsable entries count as absent instead of
		// failing the whole file.
		write(new File(dir, "colors.xml"), "<resources><color name=\"title_text\">#E8F5E9</color>"
				+ "<color name=\"pressed\">#1B5E20</color><color name=\"bad\">notacolour</color></resources>");
		png(new File(dir, "btn_normal.png"), Color.GREEN);
		// The pressed item points to @color/pressed in colors.xml, and the default item points to
		// @drawable/btn_normal, the PNG written just above.
		write(new File(dir, "btn.xml"), "<selector xmlns:android=\"http://schemas.android.com/apk/res/android\">"
				+ "<item android:state_pressed=\"true\" android:drawable=\"@color/pressed\"/>"
				+ "<item android:drawable=\"@drawable/btn_normal\"/></selector>");
		// This selector names a picture the folder does not have.
		write(new File(dir, "btn_gone.xml"), "<selector xmlns:android=\"http://schemas.android.com/apk/res/android\">"
				+ "<item android:drawable=\"@drawable/gone\"/></selector>");
		// The loader is given the folder path and resolves names to files inside it.
		FileThemeResLoader loader = new FileThemeResLoader(dir.getAbsolutePath());
		assertTrue(loader.hasColor(d.app, "title_text"));
		assertEquals(Color.parseColor("#E8F5E9"), loader.getColor(d.app, "title_text"));
		assertFalse(loader.hasColor(d.app, "bad"));
		// A colour that is missing gives 0.
		assertEquals(0, loader.getColor(d.app, "missing"));
		assertTrue(loader.hasBitmap(d.app, "btn_normal"));
		assertTrue(loader.getDrawable(d.app, "btn_normal") instanceof BitmapDrawable);
		// hasBitmap is false when the folder has no picture of that name.
		assertFalse(loader.hasBitmap(d.app, "none"));
		// the selector: pressed is the colour, the rest the picture
		Drawable sel = loader.getDrawable(d.app, "btn");
		assertTrue(sel instanceof StateListDrawable);
		// With the pressed state set, the first item matches, so the current drawable is the
		// colour from colors.xml.
		sel.setState(new int[] { android.R.attr.state_pressed });
		assertEquals(Color.parseColor("#1B5E20"), ((ColorDrawable) sel.getCurrent()).getColor());
		// An empty state skips the pressed item and falls to the item that has no state, the
		// bitmap.
		sel.setState(new int[0]);
		assertTrue(sel.getCurrent() instanceof BitmapDrawable);
		// a picture the folder lacks is null, and a state list naming it still builds
		assertNull(loader.getBitmap(d.app, "gone", Bitmap.Config.RGB_565));
		// The missing picture does not stop the state list from being built.
		assertTrue(loader.getDrawable(d.app, "btn_gone") instanceof StateListDrawable);
	}

	@Test
	public void servedZipsHoldTheThemeFolders() throws Exception {
		for (String skin : new String[] { "green", "red" }) {
			// Each served skin zip has a top folder named after the skin, holding config.xml,
			// colors.xml, the title-bar picture and the button selector.
			try (ZipFile z = new ZipFile(new File(store.getFilesDir(), "theme/skin/" + skin + "_android.zip"))) {
				assertNotNull(z.getEntry(skin + "/config.xml"));
				assertNotNull(z.getEntry(skin + "/colors.xml"));
				assertNotNull(z.getEntry(skin + "/title_bar_bg.png"));
				assertNotNull(z.getEntry(skin + "/barbut_selector.xml"));
			}
		}
		try (ZipFile z = new ZipFile(new File(store.getFilesDir(), "theme/style/blue_style.zip"))) {
			assertNotNull(z.getEntry("blue/colors.xml"));
			assertNotNull(z.getEntry("blue/barbut_blue.png"));
			// png.json must not be present in the style zip.
			assertNull(z.getEntry("blue/png.json"));
		}
	}

	@Test
	public void skinWithoutConfigIsRefusedAndRemoved() throws Exception {
		// The zip goes where downloaded skins are kept on external storage, and it holds only
		// colors.xml with no config.xml.
		File zip = new File(FileManager.getTorvivexSDFilePath("/theme/skin", "old.zip"));
		zip.getParentFile().mkdirs();
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			z.putNextEntry(new ZipEntry("old/colors.xml"));
			z.write("<resources/>".getBytes(StandardCharsets.UTF_8));
			z.closeEntry();
		}
		Activity a = Robolectric.setupActivity(Activity.class);
		// switchSkin is handed the file type and the name "old", so it unpacks the zip from the
		// folder above.
		SwitchThemeUtil.getInstance().switchSkin(a, ThemeLoader.THEME_TYPE_FILE, "old");
		// The refusal arrives as a toast, so it is polled for; startsWith is used because the
		// toast text goes on after its fixed opening.
		assertTrue(SkinFixture.runUntil(d, 3000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("主题版本过低")));
		ThemeLoader loader = ThemeResManager.getInstance(d.app).getThemeLoader();
		assertNull(loader.getThemeName());
		// Neither the unpacked file nor the zip is left, so a refused skin cannot be picked again.
		assertFalse(new File(a.getFilesDir(), "theme/skin/old/colors.xml").exists());
		assertFalse(zip.exists());
	}

	@Test
	public void skinComesBeforeStyleBeforeTheApp() throws Exception {
		File style = new File(d.app.getFilesDir(), "theme/style/blue");
		// The style sets both title_bar_bg and main_bg.
		write(new File(style, "colors.xml"), "<resources><color name=\"title_bar_bg\">#1565C0</color>"
				+ "<color name=\"main_bg\">#E3F2FD</color></resources>");
		File skin = new File(d.app.getFilesDir(), "theme/skin/green");
		write(new File(skin, "config.xml"), "<theme/>");
		// The skin has config.xml but sets only title_bar_bg, so main_bg must come from a lower
		// layer.
		write(new File(skin, "colors.xml"), "<resources><color name=\"title_bar_bg\">#2E7D32</color></resources>");
		ThemeResManager mgr = ThemeResManager.getInstance(d.app);
		int appColour = d.app.getResources().getColor(com.torvivex.client.activity.R.color.title_bar_bg);
		// With no skin or style chosen, the app's own resource colour is returned.
		assertEquals(appColour, mgr.getColor(d.app, "title_bar_bg", 0));
		// A name that no layer has returns the caller's default, here 7.
		assertEquals(7, mgr.getColor(d.app, "no_such_colour", 7));
		mgr.getThemeLoader().switchStyle("blue");
		// Once the style is chosen, it overrides the app resources: #1565C0.
		assertEquals(Color.parseColor("#1565C0"), mgr.getColor(d.app, "title_bar_bg", 0));
		mgr.getThemeLoader().switchTheme(d.app, ThemeLoader.THEME_TYPE_FILE, "green");
		// The skin overrides the style for the same name: #2E7D32.
		assertEquals(Color.parseColor("#2E7D32"), mgr.getColor(d.app, "title_bar_bg", 0));
		// main_bg is missing from the skin, so the lookup falls through to the style's #E3F2FD.
		assertEquals(Color.parseColor("#E3F2FD"), mgr.getColor(d.app, "main_bg", 0));
		// listeners hear each switch
		int[] heard = { 0 };
		mgr.getThemeLoader().addThemeSwitchListener(() -> heard[0]++);
		mgr.getThemeLoader().switchTheme(d.app, ThemeLoader.THEME_TYPE_APK, "yellow");
		// One switch calls the listener exactly once.
		assertEquals(1, heard[0]);
		// Switching to the built-in APK skin drops the green colour, but the blue style still
		// applies, so the style's value comes back.
		assertEquals(Color.parseColor("#1565C0"), mgr.getColor(d.app, "title_bar_bg", 0));
	}

	@Test
	public void chosenSkinAndStyleAreReadBackAfterARestart() {
		ThemeLoader loader = ThemeLoader.getInstance(d.app);
		loader.switchStyle("blue");
		loader.switchTheme(d.app, ThemeLoader.THEME_TYPE_FILE, "green");
		// Dropping the singletons simulates a restart; the new instance must rebuild its choices
		// from state kept outside the old object.
		SkinFixture.resetThemes();
		ThemeLoader again = ThemeLoader.getInstance(d.app);
		assertEquals(ThemeLoader.THEME_TYPE_FILE, again.getThemeType());
		assertEquals("green", again.getThemeName());
		assertEquals("blue", again.getCurStyleName());
	}
}
