/*
 * Stand-in for the AMap navi SDK's navigation state (com.amap.api.navi.model.NaviInfo), sent by the stand-in
 * engine at each position: where the vehicle is on the route, its heading (degrees from north), the current
 * and next leg's names, what is left of the leg and of the route (metres, seconds), and the maneuver at the
 * end of the leg as an index of the app's NaviConst.iconNames (10 waypoint, 15 destination).
 */
package com.amap.api.navi.model;

public class NaviInfo {
	private final NaviLatLng coord;
	private final int direction;
	private final String currentRoadName;
	private final String nextRoadName;
	private final int curStepRetainDistance;
	private final int iconType;
	private final int pathRetainDistance;
	private final int pathRetainTime;

	public NaviInfo(NaviLatLng coord, int direction, String currentRoadName, String nextRoadName,
			int curStepRetainDistance, int iconType, int pathRetainDistance, int pathRetainTime) {
		this.coord = coord;
		this.direction = direction;
		this.currentRoadName = currentRoadName;
		this.nextRoadName = nextRoadName;
		this.curStepRetainDistance = curStepRetainDistance;
		this.iconType = iconType;
		this.pathRetainDistance = pathRetainDistance;
		this.pathRetainTime = pathRetainTime;
	}

	public NaviLatLng getCoord() {
		return coord;
	}

	public int getDirection() {
		return direction;
	}

	public String getCurrentRoadName() {
		return currentRoadName;
	}

	public String getNextRoadName() {
		return nextRoadName;
	}

	public int getCurStepRetainDistance() {
		return curStepRetainDistance;
	}

	public int getIconType() {
		return iconType;
	}

	public int getPathRetainDistance() {
		return pathRetainDistance;
	}

	public int getPathRetainTime() {
		return pathRetainTime;
	}
}
