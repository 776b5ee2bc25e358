/*
 * Wraps an AMap 2D MapView in a small overlay that shows the current position as a flashing red
 * dot, a dotted green trail of past positions, and flashing disaster markers, with a close button
 * reported to an OnViewClickListener. The host must call onCreateMap before any other map method,
 * because mMap is only assigned there, and must forward the pause, resume, save and destroy calls.
 * Two Timers run off the UI thread and only advance frame counters; they post messages to
 * mHandler, which changes marker icons on the thread that built the view. Disaster markers and
 * their bitmaps are kept in two lists matched by index.
 */
package com.melrenia.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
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
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.LatLngBounds.Builder;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.util.BitmapUtils;
import com.melrenia.android.util.ConstLatLng;
import com.melrenia.android.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SmallNavigateMapView extends FrameLayout {
	/**
	 * Message codes sent by the two timer tasks to mHandler.
	 */
	private static final int MESSAGE_UPDATE_CURRENT_ICON = 2;

	private static final int MESSAGE_UPDATE_DISASTER_ICON = 3;

	private OnViewClickListener mListener;

	private Context mContext;

	private View mView;
	private ImageView ivClose;

	private MapView mMapView;
	private AMap mMap;
	/**
	 * Collects every position since the last reset so the whole trail can be redrawn as one
	 * polyline once 50 segments exist.
	 */
	private PolylineOptions mOptions;
	/**
	 * Previous position; null before the first fix and after clearData, so no segment is drawn for
	 * the next point.
	 */
	private LatLng mLast;
	// 灾害预定义
	private List<Marker> mDisasterMarker = new ArrayList<Marker>();
	/**
	 * Same order and length as mDisasterMarker, since mHandler reads both with one index; the
	 * bitmaps are recycled in clearDisasterMarker, so callers hand them over.
	 */
	private List<Bitmap> mBitmaps = new ArrayList<Bitmap>();
	private Marker mCurrentMarker;
	private RedDotView view;
	private Timer mTimer;
	private FlickTasker mTask;
	private Polyline mPolyline;
	private List<Polyline> mPolylines = new ArrayList<Polyline>();
	/**
	 * Ten animation frames for the location dot, indexed by position, which FlickTasker cycles
	 * through 0 to 9.
	 */
	private int[] icons = new int[] { R.drawable.dot_red0, R.drawable.dot_red1, R.drawable.dot_red2, R.drawable.dot_red3, R.drawable.dot_red4,
			R.drawable.dot_red5, R.drawable.dot_red6, R.drawable.dot_red7, R.drawable.dot_red8, R.drawable.dot_red9, };
	private int position = 0;
	/**
	 * Shared phase, 0 to 9, from which every disaster marker's alpha is derived.
	 */
	private int mDisasterPosition = 0;
	private DisasterFlickTask mDisasterTask;
	private Timer mDisasterTimer;
	private LatLng mCurrentLatLng;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_UPDATE_CURRENT_ICON:
				if (mCurrentMarker != null) {
					// A fresh RedDotView is built each tick with the current frame and rendered to
					// a bitmap by fromView.
					view = new RedDotView(mContext);
					view.changeImage(icons[position]);
					BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(view);
					mCurrentMarker.setIcon(descriptor);
				}
				break;
			case MESSAGE_UPDATE_DISASTER_ICON:
				if (mDisasterMarker != null && mBitmaps != null) {
					// Each marker's phase is shifted by 2, so markers fade out of step; with
					// mDisasterPosition 3, the first three get alpha arguments 30, 50 and 70.
					int offset = 0;
					for (int i = 0; i < mDisasterMarker.size(); i++) {
						Marker marker = mDisasterMarker.get(i);
						Bitmap bitmap = mBitmaps.get(i);
						if (marker != null && bitmap != null) {
							marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapUtils.getAlphaBitmap(bitmap, ((mDisasterPosition + offset) % 10) * 10)));
							offset = offset + 2;
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	public SmallNavigateMapView(Context context) {
		super(context);
		init(context);
	}

	public SmallNavigateMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SmallNavigateMapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	// 初始化
	private void init(Context context) {
		this.mContext = context;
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

	/**
	 * Must be the first map call: it fetches the AMap and frames a box of ±0.02 degrees around
	 * ConstLatLng.HANGZHOU with 10 px padding.
	 */
	public void onCreateMap(Bundle savedInstanceState) {
		mMapView.onCreate(savedInstanceState);
		mMap = mMapView.getMap();
		mMap.setMapType(AMap.MAP_TYPE_NORMAL);
		mMap.getUiSettings().setZoomControlsEnabled(false);
		Builder builder = new LatLngBounds.Builder();
		builder.include(new LatLng(ConstLatLng.HANGZHOU.latitude, ConstLatLng.HANGZHOU.longitude));
		builder.include(new LatLng(ConstLatLng.HANGZHOU.latitude + 0.02, ConstLatLng.HANGZHOU.longitude));
		builder.include(new LatLng(ConstLatLng.HANGZHOU.latitude - 0.02, ConstLatLng.HANGZHOU.longitude));
		builder.include(new LatLng(ConstLatLng.HANGZHOU.latitude, ConstLatLng.HANGZHOU.longitude + 0.02));
		builder.include(new LatLng(ConstLatLng.HANGZHOU.latitude, ConstLatLng.HANGZHOU.longitude - 0.02));
		mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));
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

	/**
	 * Stops both timers and removes the disaster markers before the MapView is destroyed, so no
	 * tick touches a dead map.
	 */
	public void onDestroyMap() {
		clear();
		mMapView.onDestroy();
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T findView(int resId) {
		return (T) mView.findViewById(resId);
	}

	/**
	 * Only one location timer runs: first tick after 1000 ms, then every 100 ms, so the ten-frame
	 * cycle lasts one second.
	 */
	private void startMyLocationAnimation() {
		if (mTimer == null) {
			mTimer = new Timer();
			mTask = new FlickTasker();
			mTimer.schedule(mTask, 1000L, 100L);
		}
	}

	public void clear() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		clearDisasterMarker();
	}

	public void clearDisasterTask() {
		if (mDisasterTimer != null) {
			mDisasterTimer.cancel();
			mDisasterTimer = null;
		}
	}

	/**
	 * Removes and destroys every disaster marker, recycles their bitmaps, then reframes the map to
	 * ±0.02 degrees around the current position.
	 */
	public void clearDisasterMarker() {
		clearDisasterTask();
		for (Marker marker : mDisasterMarker) {
			marker.remove();
			marker.destroy();
		}
		mDisasterMarker.clear();
		if (mBitmaps != null && !mBitmaps.isEmpty()) {
			for (Bitmap bitmap : mBitmaps) {
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
			mBitmaps.clear();
		}
		scaleMap(.02);
	}

	/**
	 * A null bitmap is ignored; the marker is centred on the point, and the shared flicker timer
	 * starts only with the first marker.
	 */
	public void updateDisasterMarker(double latitude, double longitude, Bitmap mBitmap) {
		if (mBitmap != null) {
			mDisasterMarker.add(mMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(new LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromBitmap(mBitmap))));
			mBitmaps.add(mBitmap);
			if (mDisasterTimer == null) {
				mDisasterTimer = new Timer();
				mDisasterTask = new DisasterFlickTask();
				mDisasterTimer.schedule(mDisasterTask, 1000L, 100L);
			}
		}
	}

	/**
	 * Frames a square of ±value degrees around the last known location, or around
	 * ConstLatLng.HANGZHOU before any fix.
	 */
	private void scaleMap(double value) {
		LatLng center = new LatLng(ConstLatLng.HANGZHOU.latitude, ConstLatLng.HANGZHOU.longitude);
		if (mCurrentLatLng != null) {
			center = mCurrentLatLng;
		}
		Builder builder = new LatLngBounds.Builder();
		builder.include(center);
		builder.include(new LatLng(center.latitude + value, center.longitude));
		builder.include(new LatLng(center.latitude - value, center.longitude));
		builder.include(new LatLng(center.latitude, center.longitude + value));
		builder.include(new LatLng(center.latitude, center.longitude - value));
		mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));
	}

	// 陆路前方三十公里灾害跨度重新绘制
	public void scaleMap(List<com.amap.api.maps.model.LatLng> mDisasters) {
		if (mDisasters != null && !mDisasters.isEmpty()) {
			Logger.d("陆路前方30公里灾害:改变小地图显示区域");
			Builder builder = new LatLngBounds.Builder();
			LatLng mCenterLatLng = new LatLng(ConstLatLng.HANGZHOU.latitude, ConstLatLng.HANGZHOU.longitude);
			if (mCurrentLatLng != null) {
				mCenterLatLng = mCurrentLatLng;
			}
			builder.include(mCenterLatLng);
			double latDelta = 0.0;
			double lonDelta = 0.0;
			double tempDelta = 0.0;
			for (com.amap.api.maps.model.LatLng tempLatLng : mDisasters) {
				tempDelta = Math.abs(tempLatLng.latitude - mCenterLatLng.latitude);
				if (tempDelta > latDelta) {
					latDelta = tempDelta;
				}
				tempDelta = Math.abs(tempLatLng.longitude - mCenterLatLng.longitude);
				if (tempDelta > lonDelta) {
					lonDelta = tempDelta;
				}
			}
			// If every disaster lies exactly on the centre, both deltas stay 0 and the camera is
			// left as it is.
			if (latDelta > 0 || lonDelta > 0) {
				latDelta += 0.005;
				lonDelta += 0.005;
				builder.include(new LatLng(mCenterLatLng.latitude + latDelta, mCenterLatLng.longitude));
				builder.include(new LatLng(mCenterLatLng.latitude - latDelta, mCenterLatLng.longitude));
				builder.include(new LatLng(mCenterLatLng.latitude, mCenterLatLng.longitude + lonDelta));
				builder.include(new LatLng(mCenterLatLng.latitude, mCenterLatLng.longitude - lonDelta));
				mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));
			}
		}
	}

	/**
	 * The first call creates the dot marker and the trail options and starts the flash timer;
	 * later calls move the marker and extend the trail.
	 */
	public void updateLocation(double latitude, double longitude, boolean isRunning) {
		LatLng newLatLng = new LatLng(latitude, longitude);
		mCurrentLatLng = newLatLng;
		if (mCurrentMarker == null) {
			view = new RedDotView(mContext);
			view.changeImage(icons[position]);
			BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(view);
			mCurrentMarker = mMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(newLatLng).icon(descriptor));
			mOptions = new PolylineOptions().color(0xFF00FF00).setDottedLine(true).width(5);
			mOptions.add(newLatLng);
			startMyLocationAnimation();
		} else {
			mCurrentMarker.setPosition(newLatLng);
			mOptions.add(newLatLng);
			// Once 50 two-point segments exist, they and the previous combined line are replaced
			// by one polyline over all points in mOptions; segments then build up again from zero.
			if (mPolylines.size() >= 50) {
				if (mPolyline != null) {
					mPolyline.remove();
					mPolyline = null;
				}
				for (Polyline tempLine : mPolylines) {
					tempLine.remove();
				}
				mPolylines.clear();
				mPolyline = mMap.addPolyline(mOptions);
			} else {
				if (mLast != null) {
					mPolylines.add(mMap.addPolyline(new PolylineOptions().setDottedLine(true).color(0xFF00FF00).width(5).add(newLatLng, mLast)));
				}
			}
		}
		// Recentres on the new point without changing the zoom.
		mMap.moveCamera(CameraUpdateFactory.changeLatLng(newLatLng));
		mLast = newLatLng;
	}

	/**
	 * Resets the trail and the disaster markers but keeps the dot marker, so the next
	 * updateLocation extends a new, empty trail.
	 */
	public void clearData() {
		if (mPolyline != null) {
			mPolyline.remove();
			mPolyline = null;
		}
		if (mPolylines != null && !mPolylines.isEmpty()) {
			for (Polyline tempLine : mPolylines) {
				tempLine.remove();
			}
			mPolylines.clear();
		}
		mLast = null;
		mOptions = new PolylineOptions().color(0xFF00FF00).setDottedLine(true).width(5);
		if (mCurrentLatLng != null) {
			mMap.moveCamera(CameraUpdateFactory.changeLatLng(mCurrentLatLng));
		}
		clearDisasterMarker();
	}

	/**
	 * Runs on the Timer thread, so it only advances the frame index and leaves the icon change to
	 * mHandler.
	 */
	private class FlickTasker extends TimerTask {

		@Override
		public void run() {
			position = (position + 1) % 10;
			mHandler.sendEmptyMessage(MESSAGE_UPDATE_CURRENT_ICON);
		}
	};

	private class DisasterFlickTask extends TimerTask {

		@Override
		public void run() {
			mDisasterPosition++;
			mDisasterPosition = mDisasterPosition % 10;
			mHandler.sendEmptyMessage(MESSAGE_UPDATE_DISASTER_ICON);
		}

	}

	public void setOnViewClickListener(OnViewClickListener listener) {
		mListener = listener;
	}

	/**
	 * Does nothing when no listener is set.
	 */
	private void dispatchViewClickEvent() {
		if (mListener != null) {
			mListener.onClose();
		}
	}

	public interface OnViewClickListener {
		public void onClose();
	}
}
