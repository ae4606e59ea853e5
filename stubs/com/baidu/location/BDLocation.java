/*
 * Stand-in for the Baidu location SDK: one fix, copied from an Android Location. Coordinates are
 * the provider's own (no bd09ll conversion is made); the speed is in km/h as Baidu gives it.
 */
package com.baidu.location;

import android.location.Location;

public class BDLocation {

	private double latitude;
	private double longitude;
	private float radius;
	private float speed;

	BDLocation(Location fix) {
		latitude = fix.getLatitude();
		longitude = fix.getLongitude();
		radius = fix.getAccuracy();
		// Android gives metres per second
		speed = fix.getSpeed() * 3.6f;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Accuracy radius in metres.
	 */
	public float getRadius() {
		return radius;
	}

	/**
	 * Speed in km/h, 0 when the fix carries none.
	 */
	public float getSpeed() {
		return speed;
	}
}
