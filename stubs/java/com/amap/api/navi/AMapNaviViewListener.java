/*
 * Stand-in for the AMap navi SDK's navigation view listener (com.amap.api.navi.AMapNaviViewListener).
 * The stand-in AMapNaviView calls onNaviViewLoaded once its map is laid out; it has no buttons of its own,
 * so the other callbacks are never called.
 */
package com.amap.api.navi;

public interface AMapNaviViewListener {
	void onNaviSetting();

	void onNaviCancel();

	boolean onNaviBackClick();

	void onNaviMapMode(int isLock);

	void onNaviTurnClick();

	void onNextRoadClick();

	void onScanViewButtonClick();

	void onLockMap(boolean isLock);

	void onNaviViewLoaded();
}
