/*
 * Checks the SDK's nearby-users feature. Peers place themselves around a fixed point through the
 * server, the device location comes from Robolectric's ShadowLocationManager, and
 * IMMyselfAround.update and nextPage page through the result. Each SDK call goes through run,
 * which hands an AroundResult to the SDK and polls the app's looper until the listener sets value.
 * A second test reaches the app's nearby screen from MainActivity after a forum login and taps
 * into a profile. A third checks that an update with no device fix fails and leaves the state
 * Normal.
 */
package com.torvivex.client.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torvivex.client.activity.MainActivity;
import com.torvivex.client.activity.NearByMLocActivity;
import com.torvivex.client.activity.R;
import com.torvivex.client.activity.UserInfoActivity;
import com.torvivex.client.service.LoginService;
import com.torvivex.client.test.AppDriver;
import com.torvivex.client.test.AppTestRunner;
import com.torvivex.client.util.SharedPreUtil;

import imsdk.data.around.IMMyselfAround;
import imserver.IMServer;
import imserver.Store;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Nearby users. The device position comes from Robolectric's location service; 30 peers
 * stand around it, so the list takes two pages of 28.
 */
@RunWith(AppTestRunner.class)
public class ImAroundTest extends ImFixture {
	static final double LON = 116.40;
	static final double LAT = 39.90;

	/**
	 * onSuccess fills users before it writes the volatile value. A poll that sees "ok" therefore
	 * also sees the list.
	 */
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

	/**
	 * This is the body the peers send under 40001: longitude as xpos, latitude as ypos, level 0
	 * and the page index.
	 */
	static JsonObject position(double lon, double lat, int page) {
		JsonObject o = new JsonObject();
		o.addProperty("xpos", lon);
		o.addProperty("ypos", lat);
		o.addProperty("level", 0);
		o.addProperty("page", page);
		return o;
	}

	/**
	 * Polls for up to 20000 ms. On a timeout it returns null, which fails the caller's
	 * assertEquals.
	 */
	String run(java.util.function.Consumer<IMMyselfAround.OnAroundActionListener> call, AroundResult r) {
		call.accept(r);
		await(() -> r.value != null, 20000);
		return r.value;
	}

	/** The device stands at lon, lat (Robolectric's location service). */
	void deviceAt(double lon, double lat) {
		// GPS is enabled and one fix stamped with the current time is posted. The SDK then reads
		// this fix as the device position.
		ShadowLocationManager lm = shadowOf((LocationManager) d.app.getSystemService(Context.LOCATION_SERVICE));
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(lon);
		here.setLatitude(lat);
		here.setTime(System.currentTimeMillis());
		lm.simulateLocation(here);
	}

	@Test
	public void updateAndNextPageFindTheUsersAround() throws Exception {
		// users other tests of this run placed elsewhere come after these 30
		int before = 0;
		// Counts the accounts of this key that already have a position. They add to the total
		// count later, but they sort after the 30 nearer peers.
		for (Store.Account a : IMServer.get().getStore().accounts()) {
			before += a.xpos != null && KEY.equals(a.appkey) ? 1 : 0;
		}
		List<ImPeer> around = new ArrayList<>();
		for (int i = 0; i < 30; i++) {
			ImPeer p = peer("near");
			// Peer i stands 0.001 * (i + 1) degrees east of the point. Peer 0 is therefore nearest
			// at 0.001, and peer 29 farthest at 0.030. The list order follows this distance.
			p.ok(40001, position(LON + 0.001 * (i + 1), LAT, 0));
			around.add(p);
		}
		deviceAt(LON, LAT);

		AroundResult first = new AroundResult();
		assertEquals("ok", run(IMMyselfAround::update, first));
		// The first page holds only 28 of the 30 peers, so a second page is needed.
		assertEquals(28, first.users.size());
		assertEquals(around.get(0).cid, first.users.get(0));
		assertEquals(IMMyselfAround.State.Normal, IMMyselfAround.getState());

		AroundResult second = new AroundResult();
		assertEquals("ok", run(IMMyselfAround::nextPage, second));
		// After the second page, the count is 30 plus the accounts counted above. Index 29 is
		// still the farthest peer, because those accounts sort later.
		assertEquals(30 + before, IMMyselfAround.getUsersCount());
		assertEquals(around.get(29).cid, IMMyselfAround.getUser(29));
		assertEquals(IMMyselfAround.State.ReachEnd, IMMyselfAround.getState());

		AroundResult end = new AroundResult();
		// A third page is refused with the SDK's own message.
		assertEquals("failed: Already Reach The End.", run(IMMyselfAround::nextPage, end));

		// the other way: a peer finds the SDK's user at the device position
		long myUid = around.get(0).uidOf(me);
		// The peer's own request at the device point returns userlocations. The SDK's user must
		// appear there with exactly the coordinates given to deviceAt, which shows that update
		// sent the device position.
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

	/**
	 * The app's nearby screen, opened from the me page with the forum and IM logged in: a forum
	 * user whose IM id has the app's form (uid_ and the package's last 16 letters) stands nearest,
	 * and a tap on the row opens that user's profile.
	 */
	@Test
	public void nearbyScreenListsTheUsersAroundAndOpensOne() throws Exception {
		AppDriver.server();
		String pkg = d.app.getPackageName();
		// The IM id is "2_" plus the last 16 characters of the package name. The first row later
		// shows its leading "2".
		ImPeer alice = ImPeer.register(KEY, "2_" + pkg.substring(pkg.length() - 16), PASSWORD);
		peers.add(alice);
		// Alice stands at the very point the device is moved to below, so she sorts first.
		alice.ok(40001, position(121.47, 31.23, 0));
		boolean[] login = new boolean[1];
		new LoginService(d.app).login(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				// The OR-assign keeps a seen 4 even if a later message with another what arrives.
				login[0] |= m.what == 4;
			}
		}, "demo", "demo123");
		assertTrue(await(() -> login[0], 5000));

		SharedPreUtil.setFirstVisit(d.app);
		d.start(new Intent(d.app, MainActivity.class));
		d.run(500);
		assertTrue(d.click(R.id.tab_me));
		d.run(1500);
		assertTrue(d.click(R.id.me_nearby));
		Activity a = d.runUntil(NearByMLocActivity.class, 3000);
		// The device fix is posted only once the nearby screen is open. The list is then polled
		// for up to 10000 ms, with the screen text as the failure message.
		deviceAt(121.47, 31.23);
		ListView list = (ListView) a.findViewById(R.id.nearby_list);
		assertTrue(d.screen(), await(() -> list.getCount() > 0, 10000));
		assertEquals("2", list.getItemAtPosition(0));
		assertTrue(d.screen(), await(() -> d.screen().contains("北京市东城区东长安街"), 3000));

		// Clicking row 0, alice's row, must open UserInfoActivity, whose name field is polled
		// until it shows alice.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity profile = d.runUntil(UserInfoActivity.class, 3000);
		assertTrue(d.screen(), await(() -> "alice".equals(
				((TextView) profile.findViewById(R.id.user_name)).getText().toString()), 5000));
	}

	@Test
	public void failedUpdateLeavesTheStateNormal() {
		AroundResult r = new AroundResult();
		// No deviceAt runs in this test, so the update has no position and fails with the SDK's
		// message. The state stays Normal.
		assertEquals("failed: 无法获取经纬度信息", run(IMMyselfAround::update, r));
		assertEquals(IMMyselfAround.State.Normal, IMMyselfAround.getState());
	}
}
