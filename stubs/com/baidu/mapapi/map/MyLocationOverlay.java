/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map): see MapView.
 */
package com.baidu.mapapi.map;

/**
 * Marks one place (LocationData) on a MapView.
 */
public class MyLocationOverlay extends Overlay {
	private final MapView mMapView;
	private LocationData mData = null;

	public MyLocationOverlay(MapView mapView) {
		mMapView = mapView;
	}

	public void setData(LocationData data) {
		mData = data;
	}

	public LocationData getMyLocation() {
		return mData;
	}

	MapView getMapView() {
		return mMapView;
	}
}
