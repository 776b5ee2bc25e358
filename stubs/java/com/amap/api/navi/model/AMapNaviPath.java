/*
 * Stand-in for the AMap navi SDK's route (com.amap.api.navi.model.AMapNaviPath): one route the stand-in
 * engine (com.amap.api.navi.AMapNavi) built for one strategy, its steps, length (metres), time (seconds),
 * toll cost (yuan) and all its coordinates in order. Compared by identity, as the app keys maps with it.
 */
package com.amap.api.navi.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AMapNaviPath {
	private final int strategy;
	private final List<AMapNaviStep> steps;
	private final int allLength;
	private final int allTime;
	private final int tollCost;
	private final List<NaviLatLng> coordList;

	public AMapNaviPath(int strategy, List<AMapNaviStep> steps, int allLength, int tollCost) {
		this.strategy = strategy;
		this.steps = Collections.unmodifiableList(steps);
		this.allLength = allLength;
		this.tollCost = tollCost;
		int time = 0;
		List<NaviLatLng> coords = new ArrayList<NaviLatLng>();
		for (AMapNaviStep step : steps) {
			time += step.getTime();
			// a step starts where the one before it ends: that point is listed once
			List<NaviLatLng> c = step.getCoords();
			coords.addAll(coords.isEmpty() ? c : c.subList(1, c.size()));
		}
		this.allTime = time;
		this.coordList = Collections.unmodifiableList(coords);
	}

	public int getStrategy() {
		return strategy;
	}

	public List<AMapNaviStep> getSteps() {
		return steps;
	}

	public int getStepsCount() {
		return steps.size();
	}

	public int getAllLength() {
		return allLength;
	}

	public int getAllTime() {
		return allTime;
	}

	public int getTollCost() {
		return tollCost;
	}

	public List<NaviLatLng> getCoordList() {
		return coordList;
	}

	public NaviLatLng getStartPoint() {
		return coordList.get(0);
	}
}
