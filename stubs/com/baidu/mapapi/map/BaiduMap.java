/*
 * Stand-in for the Baidu map SDK: the map a MapView shows. It keeps its markers, its centre, its
 * zoom level and the own-location data, and has its view redraw on each change. Status changes
 * apply at once (no animation).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

	private MapView mMapView;
	private List<Marker> mMarkers = new ArrayList<Marker>();
	private LatLng mCenter;
	private float mZoom = 12;
	private boolean mMyLocationEnabled;
	private MyLocationData mMyLocationData;

	BaiduMap(MapView mapView) {
		mMapView = mapView;
	}

	/**
	 * Whether the own-location dot is drawn.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
		changed();
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	public void setMyLocationData(MyLocationData data) {
		mMyLocationData = data;
		changed();
	}

	public MyLocationData getLocationData() {
		return mMyLocationData;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			mCenter = update.target;
		}
		if (update.zoom != null) {
			mZoom = update.zoom;
		}
		changed();
	}

	/**
	 * The centre, null until a status change sets one.
	 */
	public LatLng getCenter() {
		return mCenter;
	}

	public float getZoom() {
		return mZoom;
	}

	public Marker addOverlay(OverlayOptions options) {
		Marker marker = options.createOverlay();
		marker.map = this;
		mMarkers.add(marker);
		changed();
		return marker;
	}

	/**
	 * Removes every marker; the own-location data stays.
	 */
	public void clear() {
		for (Marker marker : mMarkers) {
			marker.map = null;
		}
		mMarkers.clear();
		changed();
	}

	/**
	 * The markers in the order they were added.
	 */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(mMarkers);
	}

	void changed() {
		mMapView.invalidate();
	}
}
