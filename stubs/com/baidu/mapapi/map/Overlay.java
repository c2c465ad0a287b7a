/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map): see MapView.
 */
package com.baidu.mapapi.map;

/**
 * Something drawn over the map.
 */
public class Overlay {
}
