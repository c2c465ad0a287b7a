package com.torvivex.client.im10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torvivex.client.test.AppTestRunner;

import imsdk.data.around.IMMyselfAround;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Job 6: nearby users. The device position comes from Robolectric's location service; 30 peers
 * stand around it, so the list takes two pages of 28.
 */
@RunWith(AppTestRunner.class)
public class ImAroundTest extends ImTestBase {
	static final double LON = 116.40;
	static final double LAT = 39.90;

	static class AroundResult implements IMMyselfAround.OnAroundActionListener {
		volatile String value;
		List<String> users;

		@Override
		public void onSuccess(ArrayList<String> list) {
			users = new ArrayList<>(list);
			value = "ok";
		}

		@Override
		public void onFailure(String e) {
			value = "failed: " + e;
		}
	}

	static JsonObject position(double lon, double lat, int page) {
		JsonObject o = new JsonObject();
		o.addProperty("xpos", lon);
		o.addProperty("ypos", lat);
		o.addProperty("level", 0);
		o.addProperty("page", page);
		return o;
	}

	String run(java.util.function.Consumer<IMMyselfAround.OnAroundActionListener> call, AroundResult r) {
		call.accept(r);
		await(() -> r.value != null, 20000);
		return r.value;
	}

	@Test
	public void updateAndNextPageFindTheUsersAround() throws Exception {
		List<ImPeer> around = new ArrayList<>();
		for (int i = 0; i < 30; i++) {
			ImPeer p = peer("near");
			p.ok(40001, position(LON + 0.001 * (i + 1), LAT, 0));
			around.add(p);
		}
		ShadowLocationManager lm = shadowOf((LocationManager) d.app.getSystemService(Context.LOCATION_SERVICE));
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(LON);
		here.setLatitude(LAT);
		here.setTime(System.currentTimeMillis());
		lm.simulateLocation(here);

		AroundResult first = new AroundResult();
		assertEquals("ok", run(IMMyselfAround::update, first));
		assertEquals(28, first.users.size());
		assertEquals(around.get(0).cid, first.users.get(0));
		assertEquals(IMMyselfAround.State.Normal, IMMyselfAround.getState());

		AroundResult second = new AroundResult();
		assertEquals("ok", run(IMMyselfAround::nextPage, second));
		assertEquals(30, IMMyselfAround.getUsersCount());
		assertEquals(around.get(29).cid, IMMyselfAround.getUser(29));
		assertEquals(IMMyselfAround.State.ReachEnd, IMMyselfAround.getState());

		AroundResult end = new AroundResult();
		assertEquals("failed: Already Reach The End.", run(IMMyselfAround::nextPage, end));

		// the other way: a peer finds the SDK's user at the device position
		long myUid = around.get(0).uidOf(KEY, me);
		JsonArray seen = around.get(0).ok(40001, position(LON, LAT, 0)).getAsJsonArray("userlocations");
		boolean found = false;
		for (JsonElement e : seen) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("uid").getAsLong() == myUid) {
				found = o.get("xpos").getAsDouble() == LON && o.get("ypos").getAsDouble() == LAT;
			}
		}
		assertTrue(found);
	}
}
