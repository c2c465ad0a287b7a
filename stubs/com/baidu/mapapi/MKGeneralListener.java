/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a vendor jar that can't be had here: the
 * listener type the app's location/ImpMKGeneralListener implements.
 */
package com.baidu.mapapi;

/**
 * Network and key-check results of the map engine: onGetNetworkState 2 network error, 3 data
 * error; onGetPermissionState 0 key approved.
 */
public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
