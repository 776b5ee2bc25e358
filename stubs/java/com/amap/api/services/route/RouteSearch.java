/*
 * Stand-in for the AMap search SDK's route search (com.amap.api.services.route.RouteSearch). The app only
 * creates it and clears its listener; routes come from the navi stand-in (com.amap.api.navi.AMapNavi).
 */
package com.amap.api.services.route;

import android.content.Context;

public class RouteSearch {
	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
	}

	/** Receives route search answers; the app never sends a route query. */
	public interface OnRouteSearchListener {
	}
}
