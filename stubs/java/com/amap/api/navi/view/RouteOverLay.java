/*
 * Stand-in for the AMap navi SDK's route overlay (com.amap.api.navi.view.RouteOverLay): draws a route of the
 * stand-in engine onto a map of the 3D map stand-in (com.amap.api.maps.AMap) as one polyline through its
 * coordinates, with start, waypoint and end markers (the pictures set here, else plain coloured dots), and
 * frames it with zoomToSpan. With the traffic line on, the line takes the colour of free-flowing traffic,
 * as no traffic is known; else a plain route blue.
 */
package com.amap.api.navi.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class RouteOverLay {
	private static final int TRAFFIC_SMOOTH = 0xFF2EB82E;
	private static final int ROUTE_BLUE = 0xFF3366CC;
	private static final float LINE_WIDTH = 18;
	private static final int SPAN_PADDING = 100;
	private static final int DOT_SIZE = 24;

	private final AMap mAMap;
	private final AMapNaviPath mPath;
	private Bitmap mStartBitmap;
	private Bitmap mEndBitmap;
	private Bitmap mWayBitmap;
	private boolean mTrafficLine;
	private float mTransparency = 1f;
	private int mZIndex;
	private Polyline mLine;
	private final List<Marker> mMarkers = new ArrayList<Marker>();

	public RouteOverLay(AMap amap, AMapNaviPath path, Context context) {
		mAMap = amap;
		mPath = path;
	}

	public void setStartPointBitmap(Bitmap bitmap) {
		mStartBitmap = bitmap;
	}

	public void setEndPointBitmap(Bitmap bitmap) {
		mEndBitmap = bitmap;
	}

	public void setWayPointBitmap(Bitmap bitmap) {
		mWayBitmap = bitmap;
	}

	public void setTrafficLine(boolean enabled) {
		mTrafficLine = enabled;
		if (mLine != null) {
			mLine.setColor(lineColor());
		}
	}

	/** 0 invisible .. 1 opaque. */
	public void setTransparency(float transparency) {
		mTransparency = Math.max(0f, Math.min(1f, transparency));
		if (mLine != null) {
			mLine.setColor(lineColor());
		}
	}

	public void setZindex(int zIndex) {
		mZIndex = zIndex;
		if (mLine != null) {
			mLine.setZIndex(zIndex);
		}
		for (Marker m : mMarkers) {
			m.setZIndex(zIndex + 1);
		}
	}

	public void addToMap() {
		removeFromMap();
		if (mAMap == null || mPath == null) {
			return;
		}
		mLine = mAMap.addPolyline(new PolylineOptions().addAll(latLngs(mPath.getCoordList())).color(lineColor())
				.width(LINE_WIDTH).zIndex(mZIndex));
		List<AMapNaviStep> steps = mPath.getSteps();
		for (int i = 0; i < steps.size() - 1; i++) {
			List<NaviLatLng> c = steps.get(i).getCoords();
			addMarker(c.get(c.size() - 1), mWayBitmap, Color.BLUE);
		}
		List<NaviLatLng> coords = mPath.getCoordList();
		addMarker(coords.get(0), mStartBitmap, Color.GREEN);
		addMarker(coords.get(coords.size() - 1), mEndBitmap, Color.RED);
	}

	public void removeFromMap() {
		if (mLine != null) {
			mLine.remove();
			mLine = null;
		}
		for (Marker m : mMarkers) {
			m.remove();
		}
		mMarkers.clear();
	}

	/** Moves the map's camera so the whole route shows. */
	public void zoomToSpan() {
		if (mAMap == null || mPath == null) {
			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng p : latLngs(mPath.getCoordList())) {
			builder.include(p);
		}
		mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), SPAN_PADDING));
	}

	public void destroy() {
		removeFromMap();
		mStartBitmap = null;
		mEndBitmap = null;
		mWayBitmap = null;
	}

	private void addMarker(NaviLatLng at, Bitmap picture, int dotColor) {
		Bitmap icon = picture != null ? picture : dot(dotColor);
		mMarkers.add(mAMap.addMarker(new MarkerOptions().position(new LatLng(at.getLatitude(), at.getLongitude()))
				.icon(BitmapDescriptorFactory.fromBitmap(icon)).anchor(0.5f, 1f).zIndex(mZIndex + 1)));
	}

	private int lineColor() {
		int color = mTrafficLine ? TRAFFIC_SMOOTH : ROUTE_BLUE;
		return (Math.round(mTransparency * 255) << 24) | (color & 0xFFFFFF);
	}

	private static List<LatLng> latLngs(List<NaviLatLng> coords) {
		List<LatLng> points = new ArrayList<LatLng>();
		for (NaviLatLng c : coords) {
			points.add(new LatLng(c.getLatitude(), c.getLongitude()));
		}
		return points;
	}

	/** A plain filled circle, where no picture was set. */
	private static Bitmap dot(int color) {
		Bitmap bitmap = Bitmap.createBitmap(DOT_SIZE, DOT_SIZE, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		new Canvas(bitmap).drawCircle(DOT_SIZE / 2f, DOT_SIZE / 2f, DOT_SIZE / 2f, paint);
		return bitmap;
	}
}
