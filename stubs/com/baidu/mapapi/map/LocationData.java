/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map): see MapView.
 */
package com.baidu.mapapi.map;

/**
 * A place shown by a MyLocationOverlay, in degrees; accuracy in metres.
 */
public class LocationData {
	public double latitude;
	public double longitude;
	public float accuracy;
}
