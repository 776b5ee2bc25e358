/*
 * Wraps the AMap navigation engine as an app-wide singleton that plans driving routes and passes
 * its callbacks on to app listeners. multiRouteCal reads start, end and pass points from
 * NaviDataEngine and asks AMapNavi for a drive route. AMapNavi answers later through the one
 * AMapNaviListener built in getAmpNaviListener. On multi-route success, a worker thread turns the
 * returned ids into MultiMapPath objects and a path-to-id map, then swaps them into the volatile
 * fields that getMMPaths and getMultiPathId read. Location updates and emulator start and end
 * events go to whichever listener is set at that moment, and destory unregisters everything and
 * clears the singleton.
 */
package com.melrenia.android.engine;

import android.content.Context;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStaticInfo;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.RouteSearch;
import com.autonavi.tbt.NaviStaticInfo;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.melrenia.android.bean.vo.MultiMapPath;
import com.melrenia.android.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteEngine {
	public static final String TAG = "RouteService";
	/**
	 * Held until destory sets it back to null, after which getInstance builds a fresh engine.
	 */
	private static RouteEngine mRouteService;
	private AMapNaviListener mAmapNaviListener;
	private static final Object obj = new Object();
	private RouteSearch mRouteSearch;
	private OnRouteCalListener mRouteCalListener;
	private OnLocationChangedListener mOnLocationChangedListener;
	private OnEmulatorListener mOnEmulatorListener;
	private Context mContext;
	private AMapNavi mAmapNavi;
	private int mRouteMode = 0;
	private List<AMapNaviPath> mMultiPaths = new ArrayList<AMapNaviPath>();
	/**
	 * This map and the list below are never changed in place; the route worker thread replaces
	 * each one whole, so a reader sees either the previous collection or the complete new one.
	 */
	private volatile Map<AMapNaviPath, Integer> mMultiPathIds = new HashMap<AMapNaviPath, Integer>();
	private volatile List<MultiMapPath> mMMPaths = new ArrayList<>();

	public List<MultiMapPath> getMMPaths() {
		return mMMPaths;
	}

	/**
	 * Picks which calculated route AMapNavi will use, by a route id such as those stored in
	 * MultiMapPath.
	 */
	public void setNaviPath(int id) {
		mAmapNavi.selectRouteId(id);
	}

	public List<AMapNaviPath> getMultiPaths() {
		return mMultiPaths;
	}

	/**
	 * Looks up the route id saved for a path object from the latest multi-route result; the keys
	 * are the AMapNaviPath instances taken from AMapNavi.getNaviPaths().
	 */
	public int getMultiPathId(AMapNaviPath p) {
		return mMultiPathIds.get(p);
	}

	/**
	 * onMultiRoutesSuccess receives AMap's raw id array after mMMPaths and the id map have been
	 * updated; onFail receives either an AMap error code or -1.
	 */
	public static interface OnRouteCalListener {
		void onMultiRoutesSuccess(int routeIds[]);

		void onFail(int errorCode);
	}

	public static interface OnPointChangedListener {
		void onPointChanged(int point, RegeocodeResult result);
	}

	public AMapNavi getAMapNavi() {
		return mAmapNavi;
	}

	public int getRouteMode() {
		return mRouteMode;
	}

	public void setRouteMode(int mode) {
		mRouteMode = mode;
	}

	/**
	 * Returns the coordinates of AMapNavi's current navigation path, or null when there is no
	 * engine or no path yet.
	 */
	public List<NaviLatLng> getLinePoint() {
		if (mAmapNavi != null && mAmapNavi.getNaviPath() != null)
			return mAmapNavi.getNaviPath().getCoordList();
		return null;
	}

	/**
	 * 多路径规划
	 * 
	 * @return 返回1规划成功；返回3表示缺少起点；返回6表示缺少终点；返回19表示规划失败
	 */
	public int multiRouteCal() {
		// A true result only means the request was accepted; the routes arrive later through
		// onCalculateMultipleRoutesSuccess or onCalculateRouteFailure.
		if (routeCalCar(NaviDataEngine.getStarts(), NaviDataEngine.getEnds(), NaviDataEngine.getPasses(),
				13))
			return 1;
		// Missing starts are checked before missing ends, so when both lists are empty the result
		// is 3, not 6.
		if (NaviDataEngine.getStarts() == null || NaviDataEngine.getStarts().isEmpty())
			return 3;
		if (NaviDataEngine.getEnds() == null || NaviDataEngine.getEnds().isEmpty())
			return 6;
		return 19;
	}

	private RouteEngine(Context context) {
		// The singleton keeps the application context, so it does not hold on to the caller's
		// context.
		mContext = context.getApplicationContext();
		mAmapNavi = AMapNavi.getInstance(mContext);
		// Uses the lazily cached listener so that destory removes this same instance.
		mAmapNavi.setAMapNaviListener(getAmpNaviListener());
		mRouteSearch = new RouteSearch(context);
		Logger.d("单例创建");
	}

	public static RouteEngine getInstance(Context context) {
		if (mRouteService == null) {
			synchronized (obj) {
				if (mRouteService == null) {
					mRouteService = new RouteEngine(context);
				}
			}
		}
		return mRouteService;
	}

	/**
	 * The strategy comes only from strategyConvert; if that call throws, code stays 0 and 0 is
	 * passed as the strategy.
	 */
	private boolean routeCalCar(List<NaviLatLng> start, List<NaviLatLng> ends, List<NaviLatLng> points, int option) {
		int code = 0;
		try {
			code = mAmapNavi.strategyConvert(true, false, false, false, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mAmapNavi.calculateDriveRoute(start, ends, points, code);
	}

	/**
	 * Unregisters the AMap listener, detaches the search listener and clears the singleton, so a
	 * later getInstance call builds a new engine and registers a new listener.
	 */
	public void destory() {
		mAmapNavi.removeAMapNaviListener(getAmpNaviListener());
		mAmapNaviListener = null;
		mRouteCalListener = null;
		mRouteSearch.setRouteSearchListener(null);
		mRouteCalListener = null;
		mRouteSearch = null;
		mRouteService = null;
	}

	/**
	 * Built once and cached in mAmapNaviListener. Only navigation start, emulator end, location
	 * change, route failure and multi-route success reach app listeners; single-route success only
	 * logs, and the other callbacks are empty.
	 */
	private AMapNaviListener getAmpNaviListener() {
		if (mAmapNaviListener == null) {
			mAmapNaviListener = new AMapNaviListener() {

				@Override
				public void onTrafficStatusUpdate() {
				}

				@Override
				public void onStartNavi(int naviType) {
					if (mOnEmulatorListener != null)
						mOnEmulatorListener.onNaviStart();
				}

				@Override
				public void onReCalculateRouteForYaw() {
				}

				@Override
				public void onReCalculateRouteForTrafficJam() {
				}

				@Override
				@Deprecated
				public void onNaviInfoUpdated(AMapNaviInfo info) {
				}

				@Override
				public void onNaviInfoUpdate(NaviInfo info) {
				}

				@Override
				public void onLocationChange(AMapNaviLocation location) {
					dispatchLocation(location);
					Logger.d("location changed:" + location.getCoord());
				}

				@Override
				public void onInitNaviSuccess() {
				}

				@Override
				public void onInitNaviFailure() {
				}

				@Override
				public void onGpsOpenStatus(boolean enabled) {
				}

				@Override
				public void onGetNavigationText(int type, String text) {
				}

				@Override
				public void onEndEmulatorNavi() {
					if (mOnEmulatorListener != null)
						mOnEmulatorListener.onNaviEnd();
				}

				@Override
				public void onCalculateRouteSuccess() {
					Logger.d("路径规划成功，返回单路径");
				}

				// Forwards AMap's error code unchanged.
				@Override
				public void onCalculateRouteFailure(int errorCode) {
					Logger.d("路径规划错误:" + errorCode);
					if (mRouteCalListener != null) {
						mRouteCalListener.onFail(errorCode);
					}
				}

				@Override
				public void onArrivedWayPoint(int wayPointIndex) {
				}

				@Override
				public void onArriveDestination() {
				}

				@Override
				@Deprecated
				public void OnUpdateTrafficFacility(TrafficFacilityInfo info) {
				}

				@Override
				public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo info) {
				}

				@Override
				public void hideCross() {
				}

				@Override
				public void hideLaneInfo() {
				}

				@Override
				public void onCalculateMultipleRoutesSuccess(int[] ids) {
					Logger.d("多路径规划成功");
					final int[] routeIds = ids;
					// The path conversion runs on a new thread, so onMultiRoutesSuccess and onFail
					// are called off the thread that delivered this callback.
					new Thread() {
						public void run() {
							// Read once, so the null check and the call use the same reference
							// even if the listener is replaced or removed during the run.
							OnRouteCalListener listener = mRouteCalListener;
							if (routeIds != null && routeIds.length > 0) {
								List<MultiMapPath> mmPaths = new ArrayList<MultiMapPath>();
								Map<AMapNaviPath, Integer> pathIds = new HashMap<AMapNaviPath, Integer>();
								HashMap<Integer, AMapNaviPath> paths = mAmapNavi.getNaviPaths();
								for (int i = 0; i < routeIds.length; i++) {
									int id = routeIds[i];
									AMapNaviPath path = paths.get(id);
									if (path != null) {
										MultiMapPath multiPath = new MultiMapPath(path);
										// Position is the index in routeIds, not in the built
										// list: for ids {5, 7, 9} where 7 has no path, the two
										// entries get positions 0 and 2.
										multiPath.setPosition(i);
										multiPath.setRouteId(id);
										multiPath.setStrategy(path.getStrategy());
										mmPaths.add(multiPath);
										pathIds.put(path, id);
									}
								}
								// Both collections are fully built before they are published, and
								// the map is assigned before the list.
								mMultiPathIds = pathIds;
								mMMPaths = mmPaths;
								if (listener != null) {
									listener.onMultiRoutesSuccess(routeIds);
								}
							} else if (listener != null) {
								listener.onFail(-1);
							}
						};
					}.start();
				}

				@Override
				public void showCross(AMapNaviCross cross) {
				}

				@Override
				public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {
				}

				@Override
				public void notifyParallelRoad(int parallelRoadType) {

				}

				@Override
				public void onArriveDestination(NaviStaticInfo info) {
				}

				@Override
				public void onArriveDestination(AMapNaviStaticInfo info) {
				}

				@Override
				public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] infos) {
				}

				@Override
				public void updateAimlessModeStatistics(AimLessModeStat stat) {
				}

				@Override
				public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo info) {
				}

			};
		}
		return mAmapNaviListener;
	}

	public void setOnRouteCalListener(OnRouteCalListener l) {
		mRouteCalListener = l;
	}

	public void removeRouteCalListener() {
		mRouteCalListener = null;
	}

	public void setOnLocationChangedListener(OnLocationChangedListener l) {
		mOnLocationChangedListener = l;
	}

	public void removeOnLocationChangedListener() {
		mOnLocationChangedListener = null;
	}

	private void dispatchLocation(AMapNaviLocation location) {
		if (mOnLocationChangedListener != null) {
			mOnLocationChangedListener.onLocationChanged(location);
		}
	}

	public interface OnLocationChangedListener {
		void onLocationChanged(AMapNaviLocation location);
	}

	public void setOnEmulatorListener(OnEmulatorListener onEmulatorListener) {
		this.mOnEmulatorListener = onEmulatorListener;
	}

	public interface OnEmulatorListener {
		void onNaviStart();

		void onNaviEnd();
	}

}
