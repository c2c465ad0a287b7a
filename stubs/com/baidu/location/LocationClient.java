/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which is a vendor jar and a device
 * service (GPS, cell and Wi-Fi lookup on Baidu's servers) that can't be had here. It is not the
 * SDK: it reports one fixed place from a setting, so the app's own location code runs.
 *
 * The place: system properties baidu.location.latitude, baidu.location.longitude and
 * baidu.location.address, else the keys locationLatitude, locationLongitude and locationAddress
 * of torvivex_config.properties. An empty or missing address gives results without an address
 * (getAddrStr() null), as the real SDK does when it can't resolve one; missing coordinates give
 * a network-error result (locType 63).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Delivers results on the main thread: one shortly after start() and after each
 * requestLocation(), and every scanSpan ms while started when the option's scanSpan is 1000 or
 * more. requestPoi() delivers to onReceivePoi. stop() ends all deliveries.
 */
public class LocationClient {
	/** ms from a start or request to its result */
	static final long FIX_DELAY = 300;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted = false;

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option == null ? new LocationClientOption() : option;
	}

	public LocationClientOption getLocOption() {
		return mOption;
	}

	public void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		mHandler.postDelayed(mScan, FIX_DELAY);
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacksAndMessages(null);
	}

	public boolean isStarted() {
		return mStarted;
	}

	/** One more result; 0 when it was sent, 6 when the client isn't started (as the SDK). */
	public int requestLocation() {
		if (!mStarted) {
			return 6;
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				deliver(false);
			}
		}, FIX_DELAY);
		return 0;
	}

	public int requestPoi() {
		if (!mStarted) {
			return 6;
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				deliver(true);
			}
		}, FIX_DELAY);
		return 0;
	}

	private final Runnable mScan = new Runnable() {
		@Override
		public void run() {
			deliver(false);
			if (mStarted && mOption.scanSpan >= 1000) {
				mHandler.postDelayed(this, mOption.scanSpan);
			}
		}
	};

	private void deliver(boolean poi) {
		if (!mStarted) {
			return;
		}
		BDLocation location = currentLocation();
		for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
			if (poi) {
				l.onReceivePoi(location);
			} else {
				l.onReceiveLocation(location);
			}
			if (!mStarted) {
				break;
			}
		}
	}

	/** The place from the setting (see the file comment). */
	BDLocation currentLocation() {
		String lat = setting("baidu.location.latitude", "locationLatitude");
		String lon = setting("baidu.location.longitude", "locationLongitude");
		String addr = setting("baidu.location.address", "locationAddress");
		if (addr != null && addr.length() == 0) {
			addr = null;
		}
		// the address comes only with addrType "all"
		if (!"all".equals(mOption.addrType)) {
			addr = null;
		}
		try {
			return new BDLocation(mOption.openGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation,
					Double.parseDouble(lat), Double.parseDouble(lon), addr);
		} catch (Exception e) {
			return new BDLocation(BDLocation.TypeNetWorkException, 4.9E-324, 4.9E-324, null);
		}
	}

	private static String setting(String property, String configKey) {
		String v = System.getProperty(property);
		if (v != null) {
			return v.trim();
		}
		try {
			return ResourceBundle.getBundle("torvivex_config").getString(configKey).trim();
		} catch (MissingResourceException e) {
			return null;
		}
	}
}
