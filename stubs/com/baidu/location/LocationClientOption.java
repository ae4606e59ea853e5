/*
 * Stand-in for the Baidu location SDK: the settings of a LocationClient. Only the scan span
 * changes what the stand-in does (below 1000 ms: one fix); fixes always come from the GPS
 * provider, uncached, without address or POI data, so the other settings are accepted and
 * have nothing to change.
 */
package com.baidu.location;

public class LocationClientOption {

	int scanSpan;

	/**
	 * Time between fixes in ms; below 1000 the client gives a single fix per start.
	 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setAddrType(String addrType) {
	}

	public void setPriority(int priority) {
	}

	public void setProdName(String prodName) {
	}

	public void disableCache(boolean disable) {
	}

	public void setPoiNumber(int poiNumber) {
	}

	public void setPoiDistance(float poiDistance) {
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
	}
}
