/*
 * Part of the stand-in for the IM server (see IMServer): nearby users.
 */
package imserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Nearby users (AroundUserLocationRequest, 40001): {xpos, ypos, level, page} stores the caller's
 * position (longitude, latitude) and returns page `page` of the other located users of the same
 * app, nearest first, PAGE_SIZE per page: {userlocations: [{uid, xpos, ypos}]}.
 */
class AroundCommands {
	static final int AROUND = 40001;
	/** the client's page size (AroundUsersTask) */
	static final int PAGE_SIZE = 28;

	private final IMServer server;
	private final Store store;

	AroundCommands(IMServer server) {
		this.server = server;
		this.store = server.getStore();
	}

	void install() {
		server.handle(AROUND, true, new IMServer.Handler() {
			@Override
			public Reply handle(Request r) throws Exception {
				return around(r);
			}
		});
	}

	private Reply around(Request r) throws Request.BadRequest {
		final double x;
		final double y;
		try {
			x = r.body.get("xpos").getAsDouble();
			y = r.body.get("ypos").getAsDouble();
		} catch (RuntimeException e) {
			throw new Request.BadRequest("xpos and ypos must be numbers");
		}
		long page = r.optLong("page", 0);
		Store.Account me = store.account(r.uid());
		synchronized (store) {
			me.xpos = x;
			me.ypos = y;
			store.save();
		}
		List<Store.Account> near = new ArrayList<Store.Account>();
		for (Store.Account a : store.accounts()) {
			if (a.uid != me.uid && a.xpos != null && a.ypos != null && a.appkey.equals(me.appkey)) {
				near.add(a);
			}
		}
		Collections.sort(near, new Comparator<Store.Account>() {
			@Override
			public int compare(Store.Account a, Store.Account b) {
				return Double.compare(distance(a, x, y), distance(b, x, y));
			}
		});
		JsonArray list = new JsonArray();
		for (int i = (int) (page * PAGE_SIZE); i >= 0 && i < near.size() && i < (page + 1) * PAGE_SIZE; i++) {
			Store.Account a = near.get(i);
			JsonObject o = new JsonObject();
			o.addProperty("uid", a.uid);
			o.addProperty("xpos", a.xpos);
			o.addProperty("ypos", a.ypos);
			list.add(o);
		}
		JsonObject o = new JsonObject();
		o.add("userlocations", list);
		return Reply.ok(o);
	}

	/** Great-circle distance in metres. */
	static double distance(Store.Account a, double lon, double lat) {
		double p1 = Math.toRadians(lat);
		double p2 = Math.toRadians(a.ypos);
		double dp = p2 - p1;
		double dl = Math.toRadians(a.xpos - lon);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
