/*
 * Stand-in for the AMap navi SDK's engine (com.amap.api.navi.AMapNavi), whose native route planner and
 * guidance can't be had here: a plain engine that lets the app's code run.
 * - calculateDriveRoute builds one route per requested strategy through start, waypoints and end: straight
 *   legs, each a step (and a guide line) with coordinates along it; lengths by great-circle distance, times
 *   at the strategy's set speed, tolls per km on toll roads. The listeners then get
 *   onCalculateMultipleRoutesSuccess(route ids) or onCalculateRouteFailure(code) on the main thread; the
 *   routes are getNaviPaths() by id, the first one selected (getNaviPath, selectRouteId).
 * - Strategy codes are bit sets (see strategyConvert): AVOID_CONGESTION 1, AVOID_HIGHWAY 2, AVOID_COST 4,
 *   PRIORITISE_HIGHWAY 8, MULTIPLE_ROUTES 16. A route drives at 100 km/h preferring highways, 50 km/h
 *   avoiding them, else 80 km/h, and pays 0.5 yuan per km unless it avoids highways or tolls. With
 *   MULTIPLE_ROUTES a highway route and a toll-free route are added when they differ from the requested one.
 * - startNavi(EmulatorNaviMode) walks the selected route once a second at the emulator speed (km/h), with
 *   onStartNavi, onLocationChange, onNaviInfoUpdate, onGetNavigationText, onArrivedWayPoint and at the end
 *   onEndEmulatorNavi; startNavi(GPSNaviMode) follows the fixes of Android's GPS provider along the route the
 *   same way, with onReCalculateRouteForYaw when a fix is off the route and onArriveDestination at the end.
 * Failure codes (as the app's NaviConst names them): 3 start error, 6 end error, 12 a waypoint has no road,
 * 19 no route (start and end coincide).
 */
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMapNavi {
	public static final int GPSNaviMode = 1;
	public static final int EmulatorNaviMode = 2;

	static final int AVOID_CONGESTION = 1;
	static final int AVOID_HIGHWAY = 2;
	static final int AVOID_COST = 4;
	static final int PRIORITISE_HIGHWAY = 8;
	static final int MULTIPLE_ROUTES = 16;

	static final int ERROR_START = 3;
	static final int ERROR_END = 6;
	static final int ERROR_WAY_POINT = 12;
	static final int ERROR_NO_ROUTE = 19;

	/** The first route id of a calculation; the others follow it. */
	private static final int FIRST_ROUTE_ID = 12;
	private static final double EARTH_RADIUS = 6371008.8;
	/** Coordinates along a leg lie at most this far apart (metres), or a leg has at most MAX_LEG_POINTS. */
	private static final double POINT_SPACING = 500;
	private static final int MAX_LEG_POINTS = 400;
	private static final long TICK_MS = 1000;
	/** A waypoint or the destination is announced this far (metres) before it. */
	private static final int ANNOUNCE_DISTANCE = 500;
	/** A GPS fix farther than this (metres) from the route is off the route. */
	private static final double YAW_DISTANCE = 200;
	/** A GPS fix this close (metres) to the destination arrives. */
	private static final double ARRIVE_DISTANCE = 30;
	private static final int TEXT_TYPE_GUIDE = 1;

	private static AMapNavi sInstance;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<AMapNaviListener> mListeners = new CopyOnWriteArrayList<AMapNaviListener>();
	private final List<AMapNaviView> mViews = new CopyOnWriteArrayList<AMapNaviView>();

	/** Routes of the last calculation by id, their geometry, and the selected one. Read from any thread. */
	private volatile HashMap<Integer, AMapNaviPath> mPaths = new HashMap<Integer, AMapNaviPath>();
	private volatile Map<AMapNaviPath, Route> mRoutes = new HashMap<AMapNaviPath, Route>();
	private volatile AMapNaviPath mPath;

	private int mEmulatorSpeed = 60;
	private Trip mTrip;
	private LocationListener mGpsListener;

	public static synchronized AMapNavi getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AMapNavi(context.getApplicationContext());
		}
		return sInstance;
	}

	private AMapNavi(Context context) {
		mContext = context;
	}

	/** The older single-listener form; here it adds the listener as addAMapNaviListener does. */
	public void setAMapNaviListener(AMapNaviListener listener) {
		addAMapNaviListener(listener);
	}

	public void addAMapNaviListener(AMapNaviListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeAMapNaviListener(AMapNaviListener listener) {
		mListeners.remove(listener);
	}

	/** Packs the choices into a strategy code; avoiding and preferring highways at once is refused. */
	public int strategyConvert(boolean avoidCongestion, boolean avoidHighway, boolean avoidCost,
			boolean prioritiseHighway, boolean multipleRoute) {
		if (avoidHighway && prioritiseHighway) {
			throw new IllegalArgumentException("a route can't both avoid and prefer highways");
		}
		return (avoidCongestion ? AVOID_CONGESTION : 0) | (avoidHighway ? AVOID_HIGHWAY : 0)
				| (avoidCost ? AVOID_COST : 0) | (prioritiseHighway ? PRIORITISE_HIGHWAY : 0)
				| (multipleRoute ? MULTIPLE_ROUTES : 0);
	}

	/**
	 * Starts a calculation from the first start to the first end through the waypoints; false (and no
	 * callback) when there is no start or no end.
	 */
	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints,
			int strategy) {
		if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
			return false;
		}
		final List<NaviLatLng> points = new ArrayList<NaviLatLng>();
		points.add(from.get(0));
		if (wayPoints != null) {
			points.addAll(wayPoints);
		}
		points.add(to.get(0));
		final int error = check(points);
		final List<Route> routes = error == 0 ? buildRoutes(points, strategy) : null;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (routes == null) {
					for (AMapNaviListener l : mListeners) {
						l.onCalculateRouteFailure(error);
					}
					return;
				}
				HashMap<Integer, AMapNaviPath> paths = new HashMap<Integer, AMapNaviPath>();
				Map<AMapNaviPath, Route> geometry = new HashMap<AMapNaviPath, Route>();
				int[] ids = new int[routes.size()];
				for (int i = 0; i < ids.length; i++) {
					ids[i] = FIRST_ROUTE_ID + i;
					paths.put(ids[i], routes.get(i).path);
					geometry.put(routes.get(i).path, routes.get(i));
				}
				mRoutes = geometry;
				mPaths = paths;
				mPath = routes.get(0).path;
				for (AMapNaviListener l : mListeners) {
					l.onCalculateMultipleRoutesSuccess(ids.clone());
				}
			}
		});
		return true;
	}

	/** 0 when every point is a coordinate, else the failure code of the first bad one. */
	private static int check(List<NaviLatLng> points) {
		int last = points.size() - 1;
		for (int i = 0; i <= last; i++) {
			NaviLatLng p = points.get(i);
			boolean ok = p != null && !Double.isNaN(p.getLatitude()) && !Double.isNaN(p.getLongitude())
					&& Math.abs(p.getLatitude()) <= 90 && Math.abs(p.getLongitude()) <= 180;
			if (!ok) {
				return i == 0 ? ERROR_START : i == last ? ERROR_END : ERROR_WAY_POINT;
			}
		}
		double length = 0;
		for (int i = 0; i < last; i++) {
			length += distance(points.get(i), points.get(i + 1));
		}
		return length < 1 ? ERROR_NO_ROUTE : 0;
	}

	private static List<Route> buildRoutes(List<NaviLatLng> points, int strategy) {
		int base = strategy & ~MULTIPLE_ROUTES;
		List<Integer> strategies = new ArrayList<Integer>();
		strategies.add(base);
		if ((strategy & MULTIPLE_ROUTES) != 0) {
			addIfDifferent(strategies, (base | PRIORITISE_HIGHWAY) & ~(AVOID_HIGHWAY | AVOID_COST));
			addIfDifferent(strategies, (base | AVOID_HIGHWAY | AVOID_COST) & ~PRIORITISE_HIGHWAY);
		}
		List<Route> routes = new ArrayList<Route>();
		for (int s : strategies) {
			routes.add(new Route(points, s));
		}
		return routes;
	}

	/** Adds the strategy unless an earlier one drives at the same speed and toll. */
	private static void addIfDifferent(List<Integer> strategies, int strategy) {
		for (int s : strategies) {
			if (speedOf(s) == speedOf(strategy) && tollPerKm(s) == tollPerKm(strategy)) {
				return;
			}
		}
		strategies.add(strategy);
	}

	/** km/h */
	static int speedOf(int strategy) {
		if ((strategy & AVOID_HIGHWAY) != 0) {
			return 50;
		}
		return (strategy & PRIORITISE_HIGHWAY) != 0 ? 100 : 80;
	}

	/** yuan per km */
	static double tollPerKm(int strategy) {
		return (strategy & (AVOID_HIGHWAY | AVOID_COST)) != 0 ? 0 : 0.5;
	}

	public HashMap<Integer, AMapNaviPath> getNaviPaths() {
		return mPaths;
	}

	/** The selected route: the first of the last calculation, or the one selectRouteId chose. */
	public AMapNaviPath getNaviPath() {
		return mPath;
	}

	public boolean selectRouteId(int id) {
		AMapNaviPath path = mPaths.get(id);
		if (path == null) {
			return false;
		}
		mPath = path;
		return true;
	}

	/** The selected route's maneuver list, one entry per leg. */
	public List<AMapNaviGuide> getNaviGuideList() {
		AMapNaviPath path = mPath;
		Route route = path == null ? null : mRoutes.get(path);
		return route == null ? new ArrayList<AMapNaviGuide>() : route.guides;
	}

	/** km/h */
	public void setEmulatorNaviSpeed(int speed) {
		if (speed > 0) {
			mEmulatorSpeed = speed;
		}
	}

	/** Starts guidance along the selected route; false when there is none. */
	public boolean startNavi(final int naviType) {
		AMapNaviPath path = mPath;
		Route route = path == null ? null : mRoutes.get(path);
		if (route == null || (naviType != EmulatorNaviMode && naviType != GPSNaviMode)) {
			return false;
		}
		stopNavi();
		final Trip trip = new Trip(route, naviType);
		mTrip = trip;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mTrip != trip) {
					return;
				}
				for (AMapNaviView v : mViews) {
					v.onNaviStart(trip.route.path);
				}
				for (AMapNaviListener l : mListeners) {
					l.onStartNavi(naviType);
				}
				speak("开始导航，全程" + distanceText(trip.route.length) + "，预计" + timeText(trip.route.path.getAllTime()));
				if (naviType == EmulatorNaviMode) {
					report(trip, trip.route.coords.get(0), trip.route.bearingAt(0));
					mHandler.postDelayed(mTick, TICK_MS);
				} else {
					startGps(trip);
				}
			}
		});
		return true;
	}

	public void pauseNavi() {
		Trip trip = mTrip;
		if (trip != null && trip.type == EmulatorNaviMode && !trip.paused) {
			trip.paused = true;
			mHandler.removeCallbacks(mTick);
		}
	}

	public void resumeNavi() {
		Trip trip = mTrip;
		if (trip != null && trip.type == EmulatorNaviMode && trip.paused) {
			trip.paused = false;
			mHandler.postDelayed(mTick, TICK_MS);
		}
	}

	public void stopNavi() {
		mHandler.removeCallbacks(mTick);
		if (mGpsListener != null) {
			LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			if (lm != null) {
				lm.removeUpdates(mGpsListener);
			}
			mGpsListener = null;
		}
		mTrip = null;
	}

	/** Stops guidance and forgets listeners and routes; the next getInstance makes a new engine. */
	public void destroy() {
		stopNavi();
		mListeners.clear();
		mViews.clear();
		mPaths = new HashMap<Integer, AMapNaviPath>();
		mRoutes = new HashMap<AMapNaviPath, Route>();
		mPath = null;
		synchronized (AMapNavi.class) {
			if (sInstance == this) {
				sInstance = null;
			}
		}
	}

	void attachView(AMapNaviView view) {
		if (!mViews.contains(view)) {
			mViews.add(view);
		}
	}

	void detachView(AMapNaviView view) {
		mViews.remove(view);
	}

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			Trip trip = mTrip;
			if (trip == null || trip.paused) {
				return;
			}
			trip.progress = Math.min(trip.route.length, trip.progress + mEmulatorSpeed / 3.6 * TICK_MS / 1000.0);
			report(trip, trip.route.pointAt(trip.progress), trip.route.bearingAt(trip.progress));
			if (mTrip == trip) {
				mHandler.postDelayed(this, TICK_MS);
			}
		}
	};

	private void startGps(final Trip trip) {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		boolean enabled = lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		for (AMapNaviListener l : mListeners) {
			l.onGpsOpenStatus(enabled);
		}
		if (lm == null) {
			return;
		}
		mGpsListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (mTrip == trip) {
					followFix(trip, location);
				}
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
				for (AMapNaviListener l : mListeners) {
					l.onGpsOpenStatus(true);
				}
			}

			@Override
			public void onProviderDisabled(String provider) {
				for (AMapNaviListener l : mListeners) {
					l.onGpsOpenStatus(false);
				}
			}
		};
		try {
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mGpsListener, Looper.getMainLooper());
		} catch (SecurityException e) {
			mGpsListener = null;
			for (AMapNaviListener l : mListeners) {
				l.onGpsOpenStatus(false);
			}
		}
	}

	/** Puts a GPS fix on the route: the nearest point of the route ahead of where the vehicle was. */
	private void followFix(Trip trip, Location location) {
		NaviLatLng fix = new NaviLatLng(location.getLatitude(), location.getLongitude());
		double[] onRoute = trip.route.project(fix, trip.progress);
		if (onRoute[1] > YAW_DISTANCE) {
			if (!trip.offRoute) {
				trip.offRoute = true;
				for (AMapNaviListener l : mListeners) {
					l.onReCalculateRouteForYaw();
				}
			}
		} else {
			trip.offRoute = false;
			trip.progress = Math.max(trip.progress, onRoute[0]);
		}
		if (distance(fix, trip.route.end()) <= ARRIVE_DISTANCE) {
			trip.progress = trip.route.length;
		}
		int bearing = location.hasBearing() ? Math.round(location.getBearing()) : trip.route.bearingAt(trip.progress);
		report(trip, fix, bearing);
	}

	/** Tells the listeners where the vehicle is and what lies ahead, and ends the trip at the destination. */
	private void report(Trip trip, NaviLatLng position, int bearing) {
		Route route = trip.route;
		double progress = trip.progress;
		for (AMapNaviView v : mViews) {
			v.onNaviLocation(position, bearing);
		}
		AMapNaviLocation location = new AMapNaviLocation(position);
		for (AMapNaviListener l : mListeners) {
			l.onLocationChange(location);
		}
		// legs passed: their waypoints are reached
		int last = route.stepEnds.length - 1;
		while (trip.step < last && progress >= route.stepEnds[trip.step]) {
			int wayPoint = trip.step;
			trip.step++;
			for (AMapNaviListener l : mListeners) {
				l.onArrivedWayPoint(wayPoint);
			}
			speak("已到达途经点" + (wayPoint + 1));
		}
		int step = trip.step;
		double stepLeft = route.stepEnds[step] - progress;
		double left = route.length - progress;
		NaviInfo info = new NaviInfo(position, bearing, route.names.get(step),
				step < last ? route.names.get(step + 1) : "目的地", (int) Math.round(stepLeft),
				step < last ? 10 : 15, (int) Math.round(left), (int) Math.round(left / (route.speed / 3.6)));
		for (AMapNaviListener l : mListeners) {
			l.onNaviInfoUpdate(info);
		}
		if (stepLeft > 0 && stepLeft <= ANNOUNCE_DISTANCE && trip.announced < step) {
			trip.announced = step;
			speak("前方" + distanceText(stepLeft) + (step < last ? "到达途经点" + (step + 1) : "到达目的地"));
		}
		if (left <= 0) {
			stopNavi();
			if (trip.type == EmulatorNaviMode) {
				speak("到达目的地，模拟导航结束");
				for (AMapNaviListener l : mListeners) {
					l.onEndEmulatorNavi();
				}
			} else {
				speak("到达目的地，本次导航结束");
				for (AMapNaviListener l : mListeners) {
					l.onArriveDestination();
				}
			}
		}
	}

	private void speak(String text) {
		for (AMapNaviListener l : mListeners) {
			l.onGetNavigationText(TEXT_TYPE_GUIDE, text);
		}
	}

	private static String distanceText(double metres) {
		if (metres < 1000) {
			return Math.round(metres / 10) * 10 + "米";
		}
		return String.format(java.util.Locale.US, "%.1f公里", metres / 1000);
	}

	private static String timeText(int seconds) {
		int minutes = Math.max(1, Math.round(seconds / 60f));
		return minutes < 60 ? minutes + "分钟" : minutes / 60 + "小时" + (minutes % 60 > 0 ? minutes % 60 + "分钟" : "");
	}

	static double distance(NaviLatLng a, NaviLatLng b) {
		double p1 = Math.toRadians(a.getLatitude());
		double p2 = Math.toRadians(b.getLatitude());
		double dp = p2 - p1;
		double dl = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** Degrees from north, 0..359. */
	static int bearing(NaviLatLng a, NaviLatLng b) {
		double p1 = Math.toRadians(a.getLatitude());
		double p2 = Math.toRadians(b.getLatitude());
		double dl = Math.toRadians(b.getLongitude() - a.getLongitude());
		double y = Math.sin(dl) * Math.cos(p2);
		double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
		return ((int) Math.round(Math.toDegrees(Math.atan2(y, x))) + 360) % 360;
	}

	/** One guidance run along a route. */
	private static final class Trip {
		final Route route;
		final int type;
		/** Metres driven along the route. */
		double progress;
		/** The leg being driven. */
		int step;
		/** The last leg whose end was announced. */
		int announced = -1;
		boolean paused;
		boolean offRoute;

		Trip(Route route, int type) {
			this.route = route;
			this.type = type;
		}
	}

	/** A built route: the path handed to the app, plus its geometry for guidance. */
	private static final class Route {
		final AMapNaviPath path;
		final List<AMapNaviGuide> guides;
		final List<String> names = new ArrayList<String>();
		final List<NaviLatLng> coords;
		/** Metres from the start to each coordinate. */
		final double[] along;
		/** Metres from the start to each leg's end. */
		final double[] stepEnds;
		final double length;
		final int speed;

		Route(List<NaviLatLng> points, int strategy) {
			speed = speedOf(strategy);
			int legs = points.size() - 1;
			List<AMapNaviStep> steps = new ArrayList<AMapNaviStep>();
			List<AMapNaviGuide> guides = new ArrayList<AMapNaviGuide>();
			stepEnds = new double[legs];
			double total = 0;
			for (int i = 0; i < legs; i++) {
				NaviLatLng a = points.get(i);
				NaviLatLng b = points.get(i + 1);
				double legLength = distance(a, b);
				int n = (int) Math.min(MAX_LEG_POINTS, Math.max(1, Math.ceil(legLength / POINT_SPACING)));
				List<NaviLatLng> legCoords = new ArrayList<NaviLatLng>();
				for (int k = 0; k <= n; k++) {
					double f = (double) k / n;
					legCoords.add(new NaviLatLng(a.getLatitude() + (b.getLatitude() - a.getLatitude()) * f,
							a.getLongitude() + (b.getLongitude() - a.getLongitude()) * f));
				}
				int time = (int) Math.round(legLength / (speed / 3.6));
				steps.add(new AMapNaviStep(Collections.unmodifiableList(legCoords), time, 0));
				String name = i < legs - 1 ? "前往途经点" + (i + 1) : "前往终点";
				names.add(name);
				guides.add(new AMapNaviGuide(name, (int) Math.round(legLength), time, i == 0 ? 9 : 10));
				total += legLength;
				stepEnds[i] = total;
			}
			length = total;
			int toll = (int) Math.round(total / 1000 * tollPerKm(strategy));
			path = new AMapNaviPath(strategy, steps, (int) Math.round(total), toll);
			this.guides = Collections.unmodifiableList(guides);
			coords = path.getCoordList();
			along = new double[coords.size()];
			for (int i = 1; i < along.length; i++) {
				along[i] = along[i - 1] + distance(coords.get(i - 1), coords.get(i));
			}
		}

		NaviLatLng end() {
			return coords.get(coords.size() - 1);
		}

		/** The index of the segment that holds the point this far along. */
		private int segmentAt(double progress) {
			int i = 0;
			while (i < along.length - 2 && along[i + 1] < progress) {
				i++;
			}
			return i;
		}

		NaviLatLng pointAt(double progress) {
			int i = segmentAt(progress);
			double seg = along[i + 1] - along[i];
			double f = seg <= 0 ? 0 : Math.max(0, Math.min(1, (progress - along[i]) / seg));
			NaviLatLng a = coords.get(i);
			NaviLatLng b = coords.get(i + 1);
			return new NaviLatLng(a.getLatitude() + (b.getLatitude() - a.getLatitude()) * f,
					a.getLongitude() + (b.getLongitude() - a.getLongitude()) * f);
		}

		int bearingAt(double progress) {
			int i = segmentAt(progress);
			return bearing(coords.get(i), coords.get(i + 1));
		}

		/**
		 * The point of the route nearest to p at or after from metres: {metres along the route, metres from
		 * p}. Near a point a degree of longitude is scaled to metres by the cosine of the latitude.
		 */
		double[] project(NaviLatLng p, double from) {
			double bestAlong = from;
			double bestDistance = Double.MAX_VALUE;
			double kx = Math.cos(Math.toRadians(p.getLatitude()));
			for (int i = segmentAt(from); i < coords.size() - 1; i++) {
				NaviLatLng a = coords.get(i);
				NaviLatLng b = coords.get(i + 1);
				double ax = (a.getLongitude() - p.getLongitude()) * kx;
				double ay = a.getLatitude() - p.getLatitude();
				double bx = (b.getLongitude() - p.getLongitude()) * kx;
				double by = b.getLatitude() - p.getLatitude();
				double dx = bx - ax;
				double dy = by - ay;
				double len2 = dx * dx + dy * dy;
				double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len2));
				NaviLatLng q = new NaviLatLng(a.getLatitude() + (b.getLatitude() - a.getLatitude()) * t,
						a.getLongitude() + (b.getLongitude() - a.getLongitude()) * t);
				double d = distance(p, q);
				if (d < bestDistance) {
					bestDistance = d;
					bestAlong = along[i] + (along[i + 1] - along[i]) * t;
				}
			}
			return new double[] { bestAlong, bestDistance };
		}
	}
}
