package com.torvivex.client.tools;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torvivex.client.test.AppDriver;
import com.torvivex.client.test.AppTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;

/**
 * The start command: starts the server stand-in, launches the launcher activity under Robolectric
 * and walks the app with a script (-Dapp.script), printing each screen it reaches.
 * Steps: run:ms, until:Activity, click:id[@n|=text], text:id[@n]=value, swipe:id, scroll:id[@n]
 * (its list or scroll view), back, dump, restart. They act on the window on top (a dialog or popup
 * over the activity), as a finger does; the device's gallery holds a few pictures in target/app-host.
 */
@RunWith(AppTestRunner.class)
public class AppHost {
	/**
	 * Walks the guide, each tab of the main screen, then a relaunch that skips the guide.
	 */
	static final String DEFAULT_SCRIPT = "until:GuideActivity,swipe:guide_pager,swipe:guide_pager,"
			+ "click:guide_start_btn,until:MainActivity,run:3000,dump,click:tab_forum,run:2000,dump,"
			+ "click:tab_post,run:1000,dump,click:tab_message,run:1500,dump,click:tab_me,run:1500,dump,"
			+ "restart,until:MainActivity,dump";

	public static void main(String[] args) {
		// Exit code 0 only when the walk ran without a failure.
		System.exit(new JUnitCore().run(AppHost.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		File data = new File("target/app-host");
		// Every run starts with empty server, IM and gallery data.
		delete(data);
		AppDriver.server(new File(data, "server-data"));
		imserver.IMServer.start(new File(data, "im-server-data"));
		AppDriver.gallery(new File(data, "gallery/Camera"), 3);
		AppDriver d = new AppDriver();
		System.out.println("=== launching " + d.app.getPackageName());
		Activity shown = d.launch();
		android.widget.Toast lastToast = null;
		System.out.print(d.screen());
		// Steps are split on every comma, so no argument can hold one.
		for (String step : System.getProperty("app.script", DEFAULT_SCRIPT).split(",")) {
			String cmd = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
			// A step without a colon gets an empty argument; "run:300" gets "300".
			String arg = step.substring(cmd.length()).replaceFirst("^:", "");
			System.out.println("--- " + step);
			switch (cmd) {
			case "run":
				d.run(Long.parseLong(arg));
				break;
			case "until":
				// Waits at most 15 s and goes on without failing when the activity never comes.
				long end = System.currentTimeMillis() + 15000;
				while (!d.current().getClass().getSimpleName().equals(arg) && System.currentTimeMillis() < end) {
					d.run(100);
				}
				break;
			case "click":
				View v = find(d, arg);
				// False when no view was found or no click was handled.
				System.out.println("click " + arg + " -> " + (v != null && tap(v)));
				d.run(300);
				break;
			case "text":
				String[] kv = arg.split("=", 2);
				((EditText) find(d, kv[0])).setText(kv[1]);
				break;
			case "swipe":
				ViewPager pager = (ViewPager) find(d, arg);
				// One page on, without animation; past the last page ViewPager stays on the last.
				pager.setCurrentItem(pager.getCurrentItem() + 1, false);
				d.run(300);
				break;
			case "scroll":
				// the list or scroll view with that id, or the one holding it, down a screen
				View list = find(d, arg);
				// The view must sit inside a list or scroll view.
				while (!(list instanceof AbsListView || list instanceof ScrollView)) {
					list = (View) list.getParent();
				}
				if (list instanceof AbsListView) {
					((AbsListView) list).scrollListBy(list.getHeight());
				} else {
					list.scrollBy(0, list.getHeight());
				}
				d.run(300);
				break;
			case "back":
				d.back();
				d.run(300);
				break;
			case "restart":
				// Ends the activities only; server data, preferences and files stay, so the
				// relaunch is a later start.
				d.finishAll();
				d.launch();
				break;
			// Any other step, dump among them, prints the screen.
			default:
				System.out.print(d.screen());
			}
			android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
			// Each toast is printed once, even if it stays the latest over several steps.
			if (toast != null && toast != lastToast) {
				lastToast = toast;
				System.out.println("(toast) " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			}
			// Prints the screen whenever a step leaves another activity on top.
			if (d.current() != shown && d.current() != null) {
				shown = d.current();
				System.out.print(d.screen());
			}
		}
	}

	/** The n-th view on screen with this id ("id@n", from 0; "id=text", the one showing text) in the window on top, or null. */
	private static View find(AppDriver d, String spec) {
		// The appended "@0" makes the index default to 0: "tab_me" gives index 0, "tab_me@2" gives
		// 2.
		String[] at = (spec + "@0").split("@");
		// Limit 2 keeps any further "=" inside the text.
		final String[] shows = at[0].split("=", 2);
		List<View> found = d.allShown(d.top(), id(d, shows[0]), new ArrayList<View>());
		if (shows.length > 1) {
			found.removeIf(v -> !(v instanceof TextView && ((TextView) v).getText().toString().equals(shows[1])));
		}
		int n = Integer.parseInt(at[1]);
		return found.size() > n ? found.get(n) : null;
	}

	/**
	 * Taps v as a finger does: the view itself, else the nearest one around it that handles its own
	 * click, else the list row it is part of.
	 */
	private static boolean tap(View v) {
		if (v.performClick()) {
			return true;
		}
		// Stops at the first list row or clickable parent; only that one is tapped.
		for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
			if (row.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int pos = list.getPositionForView(row);
				return list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
			}
			if (((View) row.getParent()).hasOnClickListeners()) {
				return ((View) row.getParent()).performClick();
			}
		}
		return false;
	}

	/** The app's id of this name, else Android's (the rows and buttons of a dialog). */
	private static int id(AppDriver d, String name) {
		int id = d.app.getResources().getIdentifier(name, "id", d.app.getPackageName());
		return id != 0 ? id : d.app.getResources().getIdentifier(name, "id", "android");
	}

	private static void delete(File f) {
		// Null for a plain file or a missing path; children go first, since only an empty
		// directory can be deleted.
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}
}
