/*
 * Resolves the configured SIS host name to an IP address and records it in AddressStore as the
 * private SIS address. An empty name clears the stored SIS and IM address fields instead. Either
 * way, the domain, the default IM address and the IM address list end up cleared and saved.
 */
package app.im.socket;

import app.env.AppEnv;
import am.imsdk.ui.AddressStore;
import am.imsdk.t.DTLog;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 域名解析
 */
final class DomainResolver implements Runnable {
	private SocketConnection config;

	DomainResolver(SocketConnection param) {
		this.config = param;
	}

	@Override
	public final void run() {
		if (config.sisAddress.length() == 0) {
			DTLog.e("mDomainName is null");
			AddressStore.getInstance().privateSisAddress = "";
			AddressStore.getInstance().privateSisDomain = "";
			AddressStore.getInstance().defaultIMAddress = "";
			AddressStore.getInstance().imAddressList.clear();
			AddressStore.getInstance().saveFile();
		} else {
			InetAddress inetAddress = null;
			try {
				// Blocking lookup. On failure inetAddress stays null and imAddress below stays
				// empty, which takes the failure branch.
				inetAddress = InetAddress.getByName(config.sisAddress);
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
				if (AppEnv.isNetworkAvailable()) {
					DTLog.d("sis==network is ok , but host is unknow " + config.sisAddress);
				}
			}
			String imAddress = "";
			if (inetAddress != null) {
				imAddress = inetAddress.getHostAddress();
			}
			DTLog.d("runPrivateSIS==imAddress: " + imAddress);
			if (imAddress.length() > 0) {
				if (config.getDefaultIMAddress().length() > 0) {
					String[] defaultIMAddresses = config.getDefaultIMAddress().split(":");
					AddressStore.getInstance().privateSisAddress = imAddress + ":" + defaultIMAddresses[1];
				} else {
					AddressStore.getInstance().privateSisAddress = imAddress;
				}
				AddressStore.getInstance().saveFile();
				DTLog.d("runPrivateSIS==domain name " + config.sisAddress + " to ip:"
						+ AddressStore.getInstance().privateSisAddress);
			} else {
				DTLog.d("runPrivateSIS==Failed transfer sis domain name " + config.sisAddress + " to IP Address");
			}
			AddressStore.getInstance().privateSisDomain = "";
			AddressStore.getInstance().defaultIMAddress = "";
			AddressStore.getInstance().imAddressList.clear();
			AddressStore.getInstance().saveFile();
		}
	}
}
