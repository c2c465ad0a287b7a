package com.torvivex.client.tools;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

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
 * Steps: run:ms, until:Activity, click:id[@n], text:id=value, swipe:id, back, dump, restart.
 */
@RunWith(AppTestRunner.class)
public class AppHost {
	static final String DEFAULT_SCRIPT = "until:GuideActivity,swipe:guide_pager,swipe:guide_pager,"
			+ "click:guide_start_btn,until:MainActivity,run:3000,dump,click:tab_forum,run:2000,dump,"
			+ "click:tab_post,run:1000,dump,click:tab_message,run:1500,dump,click:tab_me,run:1500,dump,"
			+ "restart,until:MainActivity,dump";

	public static void main(String[] args) {
		System.exit(new JUnitCore().run(AppHost.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		File data = new File("target/app-host");
		delete(data);
		AppDriver.server(new File(data, "server-data"));
		imserver.IMServer.start(new File(data, "im-server-data"));
		AppDriver d = new AppDriver();
		System.out.println("=== launching " + d.app.getPackageName());
		Activity shown = d.launch();
		android.widget.Toast lastToast = null;
		System.out.print(d.screen());
		for (String step : System.getProperty("app.script", DEFAULT_SCRIPT).split(",")) {
			String cmd = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
			String arg = step.substring(cmd.length()).replaceFirst("^:", "");
			System.out.println("--- " + step);
			switch (cmd) {
			case "run":
				d.run(Long.parseLong(arg));
				break;
			case "until":
				long end = System.currentTimeMillis() + 15000;
				while (!d.current().getClass().getSimpleName().equals(arg) && System.currentTimeMillis() < end) {
					d.run(100);
				}
				break;
			case "click":
				String[] at = (arg + "@0").split("@");
				System.out.println("click " + arg + " -> " + tap(d, id(d, at[0]), Integer.parseInt(at[1])));
				d.run(300);
				break;
			case "text":
				String[] kv = arg.split("=", 2);
				((EditText) d.current().findViewById(id(d, kv[0]))).setText(kv[1]);
				break;
			case "swipe":
				ViewPager pager = (ViewPager) d.current().findViewById(id(d, arg));
				pager.setCurrentItem(pager.getCurrentItem() + 1, false);
				d.run(300);
				break;
			case "back":
				d.back();
				d.run(300);
				break;
			case "restart":
				d.finishAll();
				d.launch();
				break;
			default:
				System.out.print(d.screen());
			}
			android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
			if (toast != null && toast != lastToast) {
				lastToast = toast;
				System.out.println("(toast) " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			}
			if (d.current() != shown && d.current() != null) {
				shown = d.current();
				System.out.print(d.screen());
			}
		}
	}

	/** Taps the n-th view on screen with this id; a part of a list's row taps the row, as a finger does. */
	private static boolean tap(AppDriver d, int id, int n) {
		List<View> found = d.allShown(d.current().getWindow().getDecorView(), id, new ArrayList<View>());
		if (found.size() <= n) {
			return false;
		}
		View v = found.get(n);
		if (v.performClick()) {
			return true;
		}
		for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
			if (row.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int pos = list.getPositionForView(row);
				return list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
			}
		}
		return false;
	}

	private static int id(AppDriver d, String name) {
		return d.app.getResources().getIdentifier(name, "id", d.app.getPackageName());
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}
}
