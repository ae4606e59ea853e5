/*
 * Stand-in for the Baidu map SDK: a marker's image, kept as the drawable resource it comes from;
 * the MapView decodes it with its own resources.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
