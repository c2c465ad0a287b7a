/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which is a vendor jar and a device
 * service that can't be had here. Only the members the app calls; see LocationClient.
 */
package com.baidu.location;

/**
 * One location result: coordinates, and the address when the client asked for it.
 */
public class BDLocation {
	/** result codes of the real SDK: 61 GPS fix, 161 network fix, 63 network error */
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeNetWorkException = 63;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String addrStr;

	public BDLocation(int locType, double latitude, double longitude, String addrStr) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The address, or null when none was asked for (addrType "all") or none is known. */
	public String getAddrStr() {
		return addrStr;
	}
}
