/*
 * Stand-in for the Baidu search SDK: the answer to an address-to-point search, which the
 * stand-in never makes; it exists as the type of the listener's callback.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

	private LatLng location;

	public LatLng getLocation() {
		return location;
	}
}
