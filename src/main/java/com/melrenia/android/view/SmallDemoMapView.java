/*
 * Shows a small 2D map with a blinking red dot for the current position, a dotted green route line
 * and a close button reported to a listener. The host must call onCreateMap before updateLocation
 * or drawLine, since both use the map it obtains, and must forward its resume, pause, save and
 * destroy calls. Blinking works by a Timer thread advancing a frame index and posting to a
 * Handler, which rebuilds the marker icon from the next drawable. Route bounds are kept in builder
 * and applied when the map finishes loading, or at once if it already has.
 */
package com.melrenia.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.util.ConstLatLng;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SmallDemoMapView extends FrameLayout {

	private Context mContext;
	private View mView;
	
	private LatLng mCurrentLatLng;
	private Polyline polyline;
	private Timer mTimer;
	private FlickTasker mTask;
	private Marker mCurrentMarker;
	private MapView mMapView;
	private ImageView ivClose;
	private LatLngBounds.Builder builder;
	private AMap mMap;
	private boolean isLoaded = false;
	private RedDotView view;
	
	/**
	 * Ten blink frames; FlickTasker steps position modulo 10, so this array must hold exactly ten
	 * entries.
	 */
	private int[] icons = {R.drawable.dot_red0,R.drawable.dot_red1,R.drawable.dot_red2,R.drawable.dot_red3,
			R.drawable.dot_red4,R.drawable.dot_red5,R.drawable.dot_red6,R.drawable.dot_red7,R.drawable.dot_red8,
			R.drawable.dot_red9,};
	/**
	 * Shared state: the timer thread advances it, while the handler and updateLocation read it.
	 */
	private int position = 0;
	
	private OnViewClickListener mListener;
	
	private static final int MESSAGE_UPDATE_CURRENT_ICON = 2;

	public SmallDemoMapView(Context context) {
		super(context);
		init(context);
	}

	public SmallDemoMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public SmallDemoMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Bound to the looper of the thread that builds the view, normally the UI thread, so icon
	 * changes run there rather than on the Timer thread.
	 */
	private @SuppressLint("HandlerLeak") Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_UPDATE_CURRENT_ICON:
					if(mCurrentMarker != null) {
						// A fresh RedDotView is built for each frame and turned into a bitmap
						// descriptor for the marker.
						view = new RedDotView(mContext);
						view.changeImage(icons[position]);
						mCurrentMarker.setIcon(BitmapDescriptorFactory.fromView(view));
					}
					break;
			}
		}
	};

	/********************************************* Data **************************************************/
	private void init(Context context) {
		mContext = context;
		initView();
		initEvent();
		initData();
	}
	
	private void initView() {
		mView = inflate(mContext, R.layout.small_map_view, this);
		mMapView = findView(R.id.mv_2d_map);
		ivClose = findView(R.id.iv_map_close);
	}
	
	private void initEvent() {
		ivClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dispatchViewClickEvent();
			}
		});
	}
	
	private void initData() {
		
	}
	
	/********************************************* MapView **************************************************/
	
	public void onCreateMap(Bundle savedInstanceState) {
		mMapView.onCreate(savedInstanceState);
		
		mMap = mMapView.getMap();
		mMap.setMapType(AMap.MAP_TYPE_NORMAL);
		UiSettings mUiSettings = mMap.getUiSettings();
		mUiSettings.setZoomControlsEnabled(false);
		// Whichever of map load and drawLine happens second applies the route bounds, through the
		// isLoaded flag and the builder check.
		mMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
			
			@Override
			public void onMapLoaded() {
				if (builder != null) {
					scaleMap();
				}
				isLoaded = true;
			}
		});
		// The first view centres on a fixed location at zoom 16 until a location fix or a route
		// moves it.
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
				ConstLatLng.HANGZHOU.latitude, ConstLatLng.HANGZHOU.longitude), 16));
	}
	
	public void onSaveInstanceStateMap(Bundle outState) {
		mMapView.onSaveInstanceState(outState);
	}
	
	public void onResumeMap() {
		mMapView.onResume();
	}
	
	public void onPauseMap() {
		mMapView.onPause();
	}
	
	public void onDestroyMap() {
		mMapView.onDestroy();
		// Also stops the blink timer and removes the marker and the route line.
		clear();
	}
	
    /******************************************** 工具方法 *******************************************************/

	@SuppressWarnings("unchecked")
	private <T extends View> T findView(int id) {
		return (T) mView.findViewById(id);
	}
	
	private void scaleMap() {
		if (builder != null) {
			// 10 is the padding around the route bounds.
			mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));
		}
	}

	/****************************************** 功能方法  ********************************************************/
	private void startMyLocationAnimation() {
		// Only one timer runs at a time; clear nulls it, so a later first fix can start a new one.
		if(mTimer == null) {
			mTimer = new Timer();
			mTask = new FlickTasker();
			// The first frame change comes after 1 second and then every 100 ms, so a full
			// ten-frame cycle takes one second.
			mTimer.schedule(mTask, 1 * 1000, 100);
		}
	}

	public void clear() {
		if(mTimer != null) {
			// A cancelled Timer cannot be rescheduled, so it is dropped here and recreated later.
			mTimer.cancel();
			mTimer = null;
		}
		
		if(polyline != null) {
			polyline.remove();
			polyline = null;
		}
		
		if(mCurrentMarker != null) {
			mCurrentMarker.remove();
			mCurrentMarker.destroy();
			mCurrentMarker = null;
		}
		
		mCurrentLatLng = null;
	}
	
	/**
	 * 显示或者更新当前位置标记
	 * @param lat
	 * @param lng
	 */
	public void updateLocation(double lat, double lng) {
		mCurrentLatLng = new LatLng(lat, lng);
		// The first fix creates the marker, centres the camera on it and starts the blinking;
		// later fixes only move the marker.
		if (mCurrentMarker == null) {
			view = new RedDotView(mContext);
			view.changeImage(icons[position]);
			mCurrentMarker = mMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(mCurrentLatLng).icon(BitmapDescriptorFactory.fromView(view)));
			mMap.moveCamera(CameraUpdateFactory.changeLatLng(mCurrentLatLng));
			startMyLocationAnimation();
		} else {
			mCurrentMarker.setPosition(mCurrentLatLng);
		}
	}
	
	public void drawLine(List<com.amap.api.maps.model.LatLng> points) {
		// Null or empty input keeps any existing line and bounds.
		if(points == null || points.isEmpty()) {
			return;
		}
		PolylineOptions options = new PolylineOptions().color(Color.GREEN).setDottedLine(true).width(5);
		// Points arrive as the 3D map LatLng type and are copied into the 2D map type for both the
		// line and the new bounds.
		builder = new LatLngBounds.Builder();
		for(com.amap.api.maps.model.LatLng point : points) {
			options.add(new LatLng(point.latitude, point.longitude));
			builder.include(new LatLng(point.latitude, point.longitude));
		}
		// Only one route line is kept; the old one is removed before the new one is added.
		if(polyline != null) {
			polyline.remove();
		}
		polyline = mMap.addPolyline(options);
		if (isLoaded) {
			scaleMap();
		}
	}

	/******************************************** Event *********************************************************/
	public interface OnViewClickListener {
		
		//关闭地图
		public void onClose();
		
	}
	
	private class FlickTasker extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer thread, so it only changes the index and leaves the UI work to
			// mHandler.
			position = (position + 1) % 10;
			mHandler.sendEmptyMessage(MESSAGE_UPDATE_CURRENT_ICON);
		}
		
	}
	
	public void setOnViewClickListener(OnViewClickListener l) {
		mListener = l;
	}
	
	private void dispatchViewClickEvent() {
		if(mListener != null) {
			mListener.onClose();
		}
	}
}
