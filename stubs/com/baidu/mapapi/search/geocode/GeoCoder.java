/*
 * Stand-in for the Baidu search SDK: reverse geocoding answered by Android's Geocoder (asked on
 * a worker thread, answered on the main thread). No address, no geocoder or an unreachable
 * service gives a result whose error is not NO_ERROR.
 */
package com.baidu.mapapi.search.geocode;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeoCoder {

	private Geocoder mGeocoder;
	private OnGetGeoCoderResultListener mListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private GeoCoder(Application application) {
		// Baidu answers in Chinese whatever the device's language
		mGeocoder = new Geocoder(application, Locale.CHINA);
	}

	/**
	 * Like the SDK (which gets its context at initialisation), it takes no context: it uses the
	 * running application's.
	 */
	public static GeoCoder newInstance() {
		try {
			Application application = (Application) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
			return new GeoCoder(application);
		} catch (Exception e) {
			throw new IllegalStateException("no running application", e);
		}
	}

	/**
	 * The platform geocoder that answers the searches.
	 */
	public Geocoder getGeocoder() {
		return mGeocoder;
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	/**
	 * Drops the listener, so a search still running answers no one.
	 */
	public void destroy() {
		mListener = null;
	}

	/**
	 * Starts the search; the result goes to the listener later.
	 */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final double latitude = option.location.latitude;
		final double longitude = option.location.longitude;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
				if (!Geocoder.isPresent()) {
					result.error = SearchResult.ERRORNO.NETWORK_ERROR;
				} else {
					try {
						List<Address> addresses = mGeocoder.getFromLocation(latitude, longitude, 1);
						if (addresses == null || addresses.isEmpty()) {
							result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
						} else {
							Address address = addresses.get(0);
							if (address.getMaxAddressLineIndex() >= 0) {
								result.setAddress(address.getAddressLine(0));
							}
							result.getAddressDetail().city = address.getLocality();
						}
					} catch (IOException e) {
						result.error = SearchResult.ERRORNO.NETWORK_ERROR;
					}
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mListener != null) {
							mListener.onGetReverseGeoCodeResult(result);
						}
					}
				});
			}
		}).start();
		return true;
	}
}
