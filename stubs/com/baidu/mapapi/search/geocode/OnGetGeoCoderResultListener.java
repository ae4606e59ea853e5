/*
 * Stand-in for the Baidu search SDK: receives a GeoCoder's results on the main thread.
 */
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {

	/**
	 * Address to point; the stand-in makes no such search and never calls it.
	 */
	public void onGetGeoCodeResult(GeoCodeResult result);

	/**
	 * Point to address.
	 */
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
