/*
 * Stand-in for the Baidu location SDK: the callback a LocationClient hands its fixes to, on the
 * main thread.
 */
package com.baidu.location;

public interface BDLocationListener {

	/**
	 * One fix from the GPS provider.
	 */
	public void onReceiveLocation(BDLocation location);

	/**
	 * Nearby points of interest; the stand-in has no POI search and never calls it.
	 */
	public void onReceivePoi(BDLocation poiLocation);
}
