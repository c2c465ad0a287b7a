/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which is a vendor jar and a device
 * service that can't be had here. Only the members the app calls; see LocationClient.
 */
package com.baidu.location;

/**
 * Options of a LocationClient. The stand-in uses addrType ("all": results carry the address)
 * and scanSpan (repeat interval in ms, below 1000: one result per start or request); the rest
 * is kept only.
 */
public class LocationClientOption {
	public static final int GpsFirst = 1;
	public static final int NetWorkFirst = 2;

	boolean openGps;
	String addrType = "";
	String coorType = "gcj02";
	int priority = NetWorkFirst;
	int poiNumber;
	float poiDistance;
	boolean disableCache;
	boolean poiExtraInfo;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType == null ? "" : addrType;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setPoiNumber(int poiNumber) {
		this.poiNumber = poiNumber;
	}

	public void setPoiDistance(float poiDistance) {
		this.poiDistance = poiDistance;
	}

	public void disableCache(boolean disableCache) {
		this.disableCache = disableCache;
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
		this.poiExtraInfo = poiExtraInfo;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
