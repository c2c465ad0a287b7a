/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which is a vendor jar and a device
 * service that can't be had here. Only the members the app calls; see LocationClient.
 */
package com.baidu.location;

/**
 * Receives the results of a LocationClient.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
