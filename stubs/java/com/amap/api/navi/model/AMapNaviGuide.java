/*
 * Stand-in for the AMap navi SDK's guide entry (com.amap.api.navi.model.AMapNaviGuide): one line of a
 * route's maneuver list; the stand-in engine gives one per leg. The icon type indexes the app's
 * NaviConst.iconNames table (9 straight on, 10 at a waypoint).
 */
package com.amap.api.navi.model;

public class AMapNaviGuide {
	private final String name;
	private final int length;
	private final int time;
	private final int iconType;

	public AMapNaviGuide(String name, int length, int time, int iconType) {
		this.name = name;
		this.length = length;
		this.time = time;
		this.iconType = iconType;
	}

	public String getName() {
		return name;
	}

	public int getLength() {
		return length;
	}

	public int getTime() {
		return time;
	}

	public int getIconType() {
		return iconType;
	}
}
