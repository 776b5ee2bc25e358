/*
 * Stand-in for the AMap navi SDK's road link (com.amap.api.navi.model.AMapNaviLink): a piece of a step with
 * its coordinates. The stand-in engine's steps are straight legs, each one link.
 */
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviLink {
	private final List<NaviLatLng> coords;

	public AMapNaviLink(List<NaviLatLng> coords) {
		this.coords = coords;
	}

	public List<NaviLatLng> getCoords() {
		return coords;
	}
}
