/*
 * Stand-in for the AMap search SDK's geocode request (com.amap.api.services.geocoder.GeocodeQuery): a
 * place name or address, and the city (name or area code; "" for the whole country) to look in.
 */
package com.amap.api.services.geocoder;

public class GeocodeQuery {
	private final String locationName;
	private final String city;

	public GeocodeQuery(String locationName, String city) {
		this.locationName = locationName;
		this.city = city;
	}

	public String getLocationName() {
		return locationName;
	}

	String city() {
		return city;
	}
}
