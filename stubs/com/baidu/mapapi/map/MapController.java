/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map): see MapView.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Moves and zooms a MapView.
 */
public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mMapView.setCenter(point);
	}

	/** The stand-in has no animation: the map moves at once. */
	public void animateTo(GeoPoint point) {
		mMapView.setCenter(point);
	}

	/** Zoom level 3..19 as the SDK; other values are clamped. */
	public float setZoom(float zoom) {
		return mMapView.setZoom(zoom);
	}

	public void enableClick(boolean enable) {
		mMapView.setClickable(enable);
	}
}
