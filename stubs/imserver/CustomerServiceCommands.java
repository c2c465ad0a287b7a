/*
 * Part of the stand-in for the IM server (see IMServer): app info and customer service.
 */
package imserver;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * App info and customer service (GetAppInfoRequest, GetCustomerServiceListRequest,
 * GetCustomerServiceInfoRequest). Customer service accounts are made with
 * IMServer.addCustomerService; their uids end in hex digit 6, and they log in like any user.
 */
class CustomerServiceCommands {
	static final int GET_APP_INFO = 11000;
	static final int GET_LIST = 11003;
	static final int GET_INFO = 11004;

	private final IMServer server;
	private final Store store;

	CustomerServiceCommands(IMServer server) {
		this.server = server;
		this.store = server.getStore();
	}

	void install() {
		// {appkey} -> {kefu: the first enabled customer service uid (if any), csver: the newest card version}
		server.handle(GET_APP_INFO, false, new IMServer.Handler() {
			@Override
			public Reply handle(Request r) throws Exception {
				String appKey = UserCommands.appKey(r);
				JsonObject o = new JsonObject();
				long version = 0;
				for (Store.Account a : of(appKey)) {
					if (a.cs.enable != 0 && !o.has("kefu")) {
						o.addProperty("kefu", a.uid);
					}
					version = Math.max(version, a.cs.v);
				}
				o.addProperty("csver", version);
				return Reply.ok(o);
			}
		});
		// {appkey, v} -> {csidverlist: [{csid, v}]}
		server.handle(GET_LIST, true, new IMServer.Handler() {
			@Override
			public Reply handle(Request r) throws Exception {
				JsonArray list = new JsonArray();
				for (Store.Account a : of(UserCommands.appKey(r))) {
					JsonObject o = new JsonObject();
					o.addProperty("csid", a.uid);
					o.addProperty("v", a.cs.v);
					list.add(o);
				}
				JsonObject o = new JsonObject();
				o.add("csidverlist", list);
				return Reply.ok(o);
			}
		});
		// {appKey, uidlist} -> {cslist: [{uid, enable, cid, email, nickname, tel, v, fid}]}
		server.handle(GET_INFO, true, new IMServer.Handler() {
			@Override
			public Reply handle(Request r) throws Exception {
				String appKey = r.has("appKey") ? r.getString("appKey") : r.getString("appkey");
				JsonArray list = new JsonArray();
				for (JsonElement e : r.getArray("uidlist")) {
					Store.Account a = store.account(e.getAsLong());
					if (a == null || a.cs == null || !a.appkey.equals(appKey)) {
						continue;
					}
					JsonObject o = new JsonObject();
					o.addProperty("uid", a.uid);
					o.addProperty("enable", a.cs.enable);
					o.addProperty("cid", a.cid);
					o.addProperty("email", a.cs.email);
					o.addProperty("nickname", a.cs.nickname);
					o.addProperty("tel", a.cs.tel);
					o.addProperty("v", a.cs.v);
					o.addProperty("fid", a.cs.fid);
					list.add(o);
				}
				JsonObject o = new JsonObject();
				o.add("cslist", list);
				return Reply.ok(o);
			}
		});
	}

	/** The customer service accounts of an app. */
	private List<Store.Account> of(String appKey) {
		List<Store.Account> list = new ArrayList<Store.Account>();
		for (Store.Account a : store.accounts()) {
			if (a.cs != null && a.appkey.equals(appKey)) {
				list.add(a);
			}
		}
		return list;
	}
}
