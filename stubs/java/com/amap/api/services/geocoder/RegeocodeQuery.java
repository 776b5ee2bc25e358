/*
 * Stand-in for the AMap search SDK's reverse-geocode request (com.amap.api.services.geocoder.RegeocodeQuery):
 * a point, the radius in metres within which a place names the building, and the coordinate type.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	private final LatLonPoint point;
	private final float radius;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
		this.radius = radius;
	}

	public LatLonPoint getPoint() {
		return point;
	}

	float radius() {
		return radius;
	}
}
