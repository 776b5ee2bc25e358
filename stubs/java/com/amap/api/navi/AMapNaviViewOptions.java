/*
 * Stand-in for the AMap navi SDK's navigation view settings (com.amap.api.navi.AMapNaviViewOptions). The
 * stand-in AMapNaviView draws the route with the start, end and waypoint pictures and the traffic-line
 * colour set here; the other settings have nothing to act on in the stand-in and are not kept.
 */
package com.amap.api.navi;

import android.graphics.Bitmap;

public class AMapNaviViewOptions {
	private int leaderLineColor = -1;
	private boolean trafficLine = true;
	private Bitmap startPointBitmap;
	private Bitmap endPointBitmap;
	private Bitmap wayPointBitmap;

	public void setLayoutVisible(boolean visible) {
	}

	/** The colour of the line from the vehicle to the destination; -1 for none. */
	public void setLeaderLineEnabled(int color) {
		leaderLineColor = color;
	}

	public void setTrafficInfoUpdateEnabled(boolean enabled) {
	}

	public void setTrafficLayerEnabled(Boolean enabled) {
	}

	public void setTrafficLine(boolean enabled) {
		trafficLine = enabled;
	}

	public void setRouteListButtonShow(boolean show) {
	}

	public void setCrossDisplayEnabled(boolean enabled) {
	}

	public void setCrossDisplayShow(boolean show) {
	}

	public void setStartPointBitmap(Bitmap bitmap) {
		startPointBitmap = bitmap;
	}

	public void setEndPointBitmap(Bitmap bitmap) {
		endPointBitmap = bitmap;
	}

	public void setWayPointBitmap(Bitmap bitmap) {
		wayPointBitmap = bitmap;
	}

	Bitmap startPointBitmap() {
		return startPointBitmap;
	}

	Bitmap endPointBitmap() {
		return endPointBitmap;
	}

	Bitmap wayPointBitmap() {
		return wayPointBitmap;
	}

	boolean trafficLine() {
		return trafficLine;
	}

	int leaderLineColor() {
		return leaderLineColor;
	}
}
