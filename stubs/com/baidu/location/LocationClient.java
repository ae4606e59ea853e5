/*
 * Stand-in for the Baidu location SDK: takes its fixes from Android's LocationManager (GPS
 * provider), one every scan span, or a single one when the span is below 1000 ms, and hands each
 * to the registered listeners as a BDLocation on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private LocationManager mLocationManager;
	private LocationClientOption mOption = new LocationClientOption();
	private List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();

	private LocationListener mGpsListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			BDLocation fix = new BDLocation(location);
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
				listener.onReceiveLocation(fix);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * Read on the next start().
	 */
	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	/**
	 * Asks the GPS provider for fixes; they arrive on the main looper.
	 */
	public void start() {
		if (mOption.scanSpan < 1000) {
			mLocationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, mGpsListener,
					Looper.getMainLooper());
		} else {
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mOption.scanSpan,
					0, mGpsListener, Looper.getMainLooper());
		}
	}

	public void stop() {
		mLocationManager.removeUpdates(mGpsListener);
	}
}
