/*
 * Replaces the shared AddressStore IM address list with the strings of a JSON array and saves it;
 * UdpIpFetcher posts it to the app handler after parsing a UDP reply.
 */
package app.im.socket;

import am.imsdk.ui.AddressStore;
import am.imsdk.t.DTLog;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 更新im地址列表并保存
 */
final class AddressListUpdater implements Runnable {
	private final JSONArray ips;
	private UdpIpFetcher owner;

	AddressListUpdater(UdpIpFetcher udpSocket, JSONArray array) {
		this.ips = array;
	}

	@Override
	public final void run() {
		AddressStore.getInstance().imAddressList.clear();
		for (int i = 0; i < ips.length(); i++) {
			try {
				AddressStore.getInstance().imAddressList.add(ips.getString(i));
				DTLog.d("udp==mIMAddressListFromSIS:" + ips.getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
				DTLog.e("finalArray getString(i) error ! finalArray=" + ips + " i=" + i);
				DTLog.d("udp==" + e.toString());
				// Returns before saveFile, so a bad element leaves the in-memory list unsaved and
				// holding only the earlier entries.
				return;
			}
		}
		AddressStore.getInstance().saveFile();
	}
}
