/*
 * Stand-in for the Baidu map SDK: a marker on a BaiduMap. A higher z-index is drawn above a
 * lower one.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {

	private LatLng position;
	final BitmapDescriptor icon;
	private int zIndex;
	BaiduMap map;

	Marker(LatLng position, BitmapDescriptor icon) {
		this.position = position;
		this.icon = icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public int getZIndex() {
		return zIndex;
	}

	public void setZIndex(int zIndex) {
		this.zIndex = zIndex;
		if (map != null) {
			map.changed();
		}
	}
}
