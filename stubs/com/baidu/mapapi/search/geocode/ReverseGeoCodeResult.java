/*
 * Stand-in for the Baidu search SDK: the address found for a point, taken from an Android
 * Address (its first address line and its locality as the city).
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	private String address;
	private AddressComponent addressDetail = new AddressComponent();

	public String getAddress() {
		return address;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	void setAddress(String address) {
		this.address = address;
	}

	public static class AddressComponent {
		public String city;
	}
}
