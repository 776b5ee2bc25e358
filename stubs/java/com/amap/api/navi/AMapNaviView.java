/*
 * Stand-in for the AMap navi SDK's navigation view (com.amap.api.navi.AMapNaviView): a View, usable from
 * layout XML, that wraps a MapView of the 3D map stand-in (getMap). While the stand-in engine (AMapNavi)
 * guides, it draws the route (RouteOverLay with the pictures of its AMapNaviViewOptions), the vehicle as a
 * marker, and the leader line to the destination, and keeps the camera on the vehicle in lock mode;
 * displayOverview frames the whole route until recoverLockMode. It tells its listener onNaviViewLoaded once
 * the map is laid out; having no buttons of its own, it sends no other view callbacks.
 */
package com.amap.api.navi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;

import java.util.List;

public class AMapNaviView extends FrameLayout {
	private static final float LOCK_ZOOM = 17;
	private static final int CAR_SIZE = 40;
	private static final int CAR_COLOR = 0xFF1E88E5;
	private static final float LEADER_WIDTH = 6;

	private final MapView mMapView;
	private AMapNaviViewOptions mOptions = new AMapNaviViewOptions();
	private AMapNaviViewListener mListener;
	private AMapNaviPath mPath;
	private RouteOverLay mRouteOverLay;
	private Marker mCarMarker;
	private Polyline mLeaderLine;
	private LatLng mCarPosition;
	private boolean mLocked = true;

	public AMapNaviView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AMapNaviView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mMapView = new MapView(context);
		addView(mMapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public AMap getMap() {
		return mMapView.getMap();
	}

	public void onCreate(Bundle savedInstanceState) {
		mMapView.onCreate(savedInstanceState);
		mMapView.getMap().setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
			@Override
			public void onMapLoaded() {
				if (mListener != null) {
					mListener.onNaviViewLoaded();
				}
			}
		});
		AMapNavi.getInstance(getContext()).attachView(this);
	}

	public void onResume() {
		mMapView.onResume();
	}

	public void onPause() {
		mMapView.onPause();
	}

	public void onSaveInstanceState(Bundle outState) {
		mMapView.onSaveInstanceState(outState);
	}

	public void onDestroy() {
		AMapNavi.getInstance(getContext()).detachView(this);
		if (mRouteOverLay != null) {
			mRouteOverLay.destroy();
			mRouteOverLay = null;
		}
		mMapView.onDestroy();
	}

	public void setAMapNaviViewListener(AMapNaviViewListener listener) {
		mListener = listener;
	}

	public AMapNaviViewOptions getViewOptions() {
		return mOptions;
	}

	/** Takes the settings; a route already drawn is drawn again with them. */
	public void setViewOptions(AMapNaviViewOptions options) {
		if (options != null) {
			mOptions = options;
		}
		if (mPath != null) {
			drawRoute();
		}
	}

	/** Frames the whole route and stops following the vehicle. */
	public void displayOverview() {
		mLocked = false;
		if (mRouteOverLay != null) {
			mRouteOverLay.zoomToSpan();
		}
	}

	/** Follows the vehicle again. */
	public void recoverLockMode() {
		mLocked = true;
		followCar();
	}

	/** Called by the engine on the main thread when guidance along a route starts. */
	void onNaviStart(AMapNaviPath path) {
		mPath = path;
		drawRoute();
		NaviLatLng start = path.getStartPoint();
		onNaviLocation(start, 0);
	}

	/** Called by the engine on the main thread at each position of the vehicle. */
	void onNaviLocation(NaviLatLng position, int bearing) {
		mCarPosition = new LatLng(position.getLatitude(), position.getLongitude());
		AMap map = mMapView.getMap();
		if (mCarMarker == null) {
			mCarMarker = map.addMarker(new MarkerOptions().position(mCarPosition)
					.icon(BitmapDescriptorFactory.fromBitmap(carIcon())).anchor(0.5f, 0.5f).setFlat(true).zIndex(10));
		} else {
			mCarMarker.setPosition(mCarPosition);
		}
		// the map turns marker pictures counter-clockwise
		mCarMarker.setRotateAngle(360 - bearing);
		drawLeaderLine();
		followCar();
	}

	private void drawRoute() {
		if (mRouteOverLay != null) {
			mRouteOverLay.removeFromMap();
		}
		mRouteOverLay = new RouteOverLay(mMapView.getMap(), mPath, getContext());
		mRouteOverLay.setStartPointBitmap(mOptions.startPointBitmap());
		mRouteOverLay.setEndPointBitmap(mOptions.endPointBitmap());
		mRouteOverLay.setWayPointBitmap(mOptions.wayPointBitmap());
		mRouteOverLay.setTrafficLine(mOptions.trafficLine());
		mRouteOverLay.addToMap();
	}

	private void drawLeaderLine() {
		if (mLeaderLine != null) {
			mLeaderLine.remove();
			mLeaderLine = null;
		}
		if (mPath == null || mCarPosition == null || mOptions.leaderLineColor() == -1) {
			return;
		}
		List<NaviLatLng> coords = mPath.getCoordList();
		NaviLatLng end = coords.get(coords.size() - 1);
		mLeaderLine = mMapView.getMap().addPolyline(new PolylineOptions().add(mCarPosition)
				.add(new LatLng(end.getLatitude(), end.getLongitude())).color(mOptions.leaderLineColor())
				.width(LEADER_WIDTH).setDottedLine(true));
	}

	private void followCar() {
		if (mLocked && mCarPosition != null) {
			mMapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(mCarPosition, LOCK_ZOOM));
		}
	}

	/** A plain arrow pointing north, for the vehicle. */
	private static Bitmap carIcon() {
		Bitmap bitmap = Bitmap.createBitmap(CAR_SIZE, CAR_SIZE, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(CAR_COLOR);
		Path arrow = new Path();
		arrow.moveTo(CAR_SIZE / 2f, 0);
		arrow.lineTo(CAR_SIZE, CAR_SIZE);
		arrow.lineTo(CAR_SIZE / 2f, CAR_SIZE * 0.7f);
		arrow.lineTo(0, CAR_SIZE);
		arrow.close();
		new Canvas(bitmap).drawPath(arrow, paint);
		return bitmap;
	}
}
