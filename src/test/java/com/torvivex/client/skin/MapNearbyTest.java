/*
 * Drives the map screen and the nearby screen through AppDriver, as a user and the system would. A
 * geo: intent is routed to MapActivity, whose MapView is checked for its centre, zoom and position
 * mark, and whose left title button must finish it and destroy the map. Empty coordinates, or
 * coordinates with no comma, must end in the location-error toast with no map shown. The nearby
 * screen, reached from the "me" page, must show the user's own place and ask for an IM login, and
 * it must hand that place to the map as a geo: intent.
 */
package com.torvivex.client.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.torvivex.client.activity.MapActivity;
import com.torvivex.client.activity.NearByMLocActivity;
import com.torvivex.client.activity.R;
import com.torvivex.client.location.Location;
import com.torvivex.client.test.AppDriver;
import com.torvivex.client.test.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The map of a geo: point and the nearby screen (own place, IM users around). */
@RunWith(AppTestRunner.class)
public class MapNearbyTest {
	/**
	 * A new driver per test: its constructor drops the database, theme and IM singletons, so each
	 * test runs like a fresh app process.
	 */
	private AppDriver d;

	@Before
	public void setUp() throws Exception {
		// Starts the forum server on the first call in the JVM and reuses it after that, so the
		// app's requests always have somewhere to go.
		AppDriver.server();
		d = new AppDriver();
		SkinFixture.resetThemes();
	}

	/** The geo: view the app asks for, sent to the app's map screen as the manifest's filter does. */
	private Activity openMap(Intent geo) {
		// Making the intent explicit lets AppDriver.start resolve it to the app's own MapActivity
		// and no other geo handler.
		geo.setClass(d.app, MapActivity.class);
		d.start(geo);
		// Throws an AssertionError if MapActivity is not on top within 2000 ms, so callers never
		// get null.
		return d.runUntil(MapActivity.class, 2000);
	}

	@Test
	public void geoPointIsShownOnTheMap() {
		Activity a = openMap(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:39.9087,116.3975")));
		MapView map = (MapView) a.findViewById(R.id.bmapsView);
		// E6 values are degrees times one million, so 39.9087 gives 39,908,700 exactly.
		assertEquals(39908700, map.getMapCenter().getLatitudeE6());
		assertEquals(116397500, map.getMapCenter().getLongitudeE6());
		assertEquals(16f, map.getZoomLevel(), 0.01);
		// Index 0 only works if the position mark is the first overlay the screen adds.
		MyLocationOverlay mark = (MyLocationOverlay) map.getOverlays().get(0);
		assertEquals(39.9087, mark.getMyLocation().latitude, 1e-6);
		// click returns false when btn_left is not on screen, so this also checks that the button
		// is shown.
		assertTrue(d.click(R.id.btn_left));
		// Within these steps AppDriver.follow sees the finish, then pauses, stops and destroys the
		// activity, and the map view goes with it.
		d.run(200);
		assertTrue(a.isFinishing());
		assertTrue(map.isDestroyed());
	}

	@Test
	public void noCoordinatesGiveTheLocationErrorAndNoMap() {
		Activity host = Robolectric.setupActivity(Activity.class);
		Location.openMapApp(host, "", "");
		// Nothing is queued, so the empty coordinates were rejected before any startActivity.
		assertNull(shadowOf(d.app).getNextStartedActivity());
		assertEquals(d.app.getString(R.string.sj_location_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nearbyShowsOwnPlaceOpensItOnTheMapAndNeedsIm() {
		Activity a = SkinFixture.openFromMePage(d, R.id.me_nearby, NearByMLocActivity.class);
		TextView place = (TextView) a.findViewById(R.id.nearby_my_location);
		// The place is filled in asynchronously, so the text is polled in 100 ms steps for up to
		// 3000 ms.
		assertTrue(SkinFixture.runUntil(d, 3000, () -> place.getText().toString().contains("北京市东城区东长安街")));
		// not logged in to IM: the users around can't be had, retry is offered
		TextView load = (TextView) a.findViewById(R.id.load_tv);
		assertEquals(a.getString(R.string.nearby_need_login), load.getText().toString());
		assertTrue(d.click(R.id.nearby_my_location));
		// The click does not step the looper, so the intent is still queued; taking it here keeps
		// follow from starting it, and openMap starts it instead.
		Intent geo = shadowOf(d.app).getNextStartedActivity();
		assertEquals("geo", geo.getData().getScheme());
		Activity map = openMap(geo);
		// The same point as in the first test, so the nearby place reaches the map unchanged.
		assertEquals(39908700, ((MapView) map.findViewById(R.id.bmapsView)).getMapCenter().getLatitudeE6());
	}

	@Test
	public void geoWithoutACommaGivesTheLocationError() {
		// "geo:39.9" has no comma, so no longitude can be split off the latitude.
		Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:39.9"), d.app, MapActivity.class);
		// an activity that finishes in onCreate is not started or resumed, as on a device
		Activity a = Robolectric.buildActivity(MapActivity.class, geo).create().get();
		// Only create() ran, so finishing here proves the activity called finish inside onCreate.
		assertTrue(a.isFinishing());
		assertEquals(d.app.getString(R.string.sj_location_error), ShadowToast.getTextOfLatestToast());
	}
}
