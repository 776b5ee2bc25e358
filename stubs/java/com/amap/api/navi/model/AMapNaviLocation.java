/*
 * Stand-in for the AMap navi SDK's navigation position (com.amap.api.navi.model.AMapNaviLocation): where the
 * vehicle is (the emulated position, or the GPS fix).
 */
package com.amap.api.navi.model;

public class AMapNaviLocation {
	private final NaviLatLng coord;

	public AMapNaviLocation(NaviLatLng coord) {
		this.coord = coord;
	}

	public NaviLatLng getCoord() {
		return coord;
	}
}
