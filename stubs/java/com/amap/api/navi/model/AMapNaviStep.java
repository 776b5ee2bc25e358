/*
 * Stand-in for the AMap navi SDK's route step (com.amap.api.navi.model.AMapNaviStep): in the stand-in
 * engine one straight leg of a route (start or waypoint to the next waypoint or the end), with its
 * coordinates, its time in seconds and its traffic lights (none are known).
 */
package com.amap.api.navi.model;

import java.util.Collections;
import java.util.List;

public class AMapNaviStep {
	private final List<NaviLatLng> coords;
	private final int time;
	private final int trafficLights;
	private final List<AMapNaviLink> links;

	public AMapNaviStep(List<NaviLatLng> coords, int time, int trafficLights) {
		this.coords = coords;
		this.time = time;
		this.trafficLights = trafficLights;
		this.links = Collections.singletonList(new AMapNaviLink(coords));
	}

	public List<NaviLatLng> getCoords() {
		return coords;
	}

	public List<AMapNaviLink> getLinks() {
		return links;
	}

	public int getTime() {
		return time;
	}

	public int getTrafficLightNumber() {
		return trafficLights;
	}
}
