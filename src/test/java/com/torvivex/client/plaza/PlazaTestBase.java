package com.torvivex.client.plaza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.activity.MainActivity;
import com.torvivex.client.test.AppDriver;
import com.torvivex.client.util.SharedPreUtil;

import org.junit.Before;

import server.DataStore;

/** Shared set-up of the plaza tests: the server, a driver, the main screen. */
public abstract class PlazaTestBase {
	protected DataStore store;
	protected AppDriver d;

	@Before
	public void setUpDriver() throws Exception {
		// The store comes from a server shared across tests; each test gets its own driver.
		store = AppDriver.server().getStore();
		d = new AppDriver();
	}

	/** Starts the app past the guide and waits for the plaza feed. */
	protected Activity main() {
		// Marks the first visit as done so launch goes past the guide.
		SharedPreUtil.setFirstVisit(d.app);
		d.launch();
		Activity a = d.runUntil(MainActivity.class, 10000);
		// 2.5 s lets the plaza's requests come back before the test looks at the feed.
		d.run(2500);
		return a;
	}

	/** The next activity the app asked for (taken, so the driver does not follow it). */
	protected Intent nextStarted() {
		return shadowOf(d.app).getNextStartedActivity();
	}

	/** Rows of a list that come from its adapter (headers and footers left out). */
	protected static int rows(ListView lv) {
		// For example, 2 headers, 3 adapter rows and 1 footer give getCount() 6 and rows 3.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static boolean shown(View v) {
		// A missing view counts as not shown rather than throwing.
		return v != null && v.getVisibility() == View.VISIBLE;
	}
}
