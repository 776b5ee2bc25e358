/*
 * Shows a small, non-interactive map with a route line, plus coloured dot views laid over it at
 * screen positions projected from a list of points, and lets callers add, move, swap or remove
 * points. mPoints and mDots change together. Each edit redraws the dotted segments joining the
 * points, and several edits refit the camera. Those edits set mState so that onCameraChangeFinish
 * knows how to re-place the dots once the move settles. Dots are first built after the map has
 * loaded and changePoints has supplied points. The host must forward its lifecycle calls to the
 * onXxxMap methods, starting with onCreateMap.
 */
package com.melrenia.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.melrenia.android.safenavi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Dots are ordinary child views of rlCotainer positioned by margins, not map markers, so they have
 * to be re-placed after every camera move.
 */
public class AdjustSmallMap extends FrameLayout implements View.OnClickListener,
		AMap.OnCameraChangeListener, AMap.OnMapLoadedListener {

	/**
	 * Callback for the close icon; onClose is its only event.
	 */
	public static interface OnViewClickListener {
		public void onClose();
	}
	
	/**
	 * Tells onCameraChangeFinish which re-placement to run; it returns to STATE_NONE after every
	 * finished move, so a move with no pending edit leaves the dots alone.
	 */
	private final static int STATE_NONE = -1;
	private final static int STATE_INIT = 0;
	private final static int STATE_ADD = 1;
	private final static int STATE_CHANGE_POSITION = 2;
	private final static int STATE_REPOINT = 3;

	/**
	 * Colour resources for middle dots, picked by index modulo 10 so the palette repeats;
	 * addPoints gives the first and last dots fixed colours instead.
	 */
	private final static int[] COLORS = new int[] { R.color.hot_pink,
			R.color.medium_violet_red, R.color.thistle, R.color.dark_magenta,
			R.color.indigo, R.color.medium_slate_blue, R.color.lavender,
			R.color.cornflower_blue, R.color.sky_blue, R.color.cadet_blue };

	private AMap mMap;
	private MapView mMapView;
	private Context mContext;
	/**
	 * Pending dot for a point being added: created by changeTempFlick, handed to mDots by
	 * addPoint, or dropped by removeTempFlick.
	 */
	private FlickDotView temp;
	private View mView;
	private RelativeLayout rlCotainer;
	private ImageView ivClose;
	/**
	 * Null until points exist, which lets changeCamera skip the move before any points have been
	 * set.
	 */
	private LatLngBounds mBounds;

	private OnViewClickListener mListener;

	/**
	 * Route points; drawLine draws them once, because isDrawLine stays true until clearPath resets
	 * it.
	 */
	private List<LatLng> mLineLatLngs = new ArrayList<LatLng>();
	private boolean isDrawLine = false;
	private List<Polyline> mPolylines = new ArrayList<Polyline>();
	private List<Polyline> mPointsLine = new ArrayList<Polyline>();

	/**
	 * mPoints and mDots stay index-aligned: dot i belongs to mPoints.get(i), so every edit changes
	 * both lists at the same index.
	 */
	private List<LatLng> mPoints = new ArrayList<LatLng>();
	private List<FlickDotView> mDots = new ArrayList<FlickDotView>();
	/**
	 * Set by onMapLoaded; before that, drawPoints leaves the camera move to onMapLoaded.
	 */
	private boolean isLoaded = false;

	/**
	 * Dot width and height in pixels; half is subtracted from the margins to centre a dot on its
	 * point, e.g. x = 100 gives leftMargin 90.
	 */
	private int mDotSize = 20;

	private int mState = STATE_NONE;
	private LatLng mAddLatLng;
	private LatLng mChangeLatLng;

	private int mChangePosition;

	public AdjustSmallMap(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public AdjustSmallMap(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AdjustSmallMap(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Order matters: initEvent needs mMap and ivClose, which initView sets.
	 */
	private void init(Context context) {
		mContext = context;
		initView();
		initEvent();
		initData();
	}

	private void initView() {
		mView = inflate(mContext, R.layout.adjust_small_2d_map_view, this);
		mMapView = findView(R.id.mv_2d_map);
		mMap = mMapView.getMap();
		rlCotainer = findView(R.id.fl_adjust_dot);
		ivClose = findView(R.id.iv_map_close);
	}

	private void initEvent() {
		mMap.setOnCameraChangeListener(this);
		ivClose.setOnClickListener(this);
	}

	private void initData() {

	}

	/**
	 * mMap is fetched again after onCreate so it refers to the created map. Gestures and zoom
	 * controls are off, so only this class moves the camera. A route set before this call is drawn
	 * here.
	 */
	public void onCreateMap(Bundle savedInstanceState) {
		mMapView.onCreate(savedInstanceState);
		mMap = mMapView.getMap();
		mMap.setMapType(AMap.MAP_TYPE_NORMAL);
		mMap.setOnMapLoadedListener(this);
		UiSettings uiSettings = mMap.getUiSettings();
		uiSettings.setAllGesturesEnabled(false);
		uiSettings.setZoomControlsEnabled(false);
		mMapView.setAlpha(0.8f);
		if (mLineLatLngs != null) {
			drawLine();
		}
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
	}

	/**
	 * Draws the whole route as one polyline and keeps it in mPolylines so clearPath can remove it;
	 * repeat calls do nothing until clearPath clears isDrawLine.
	 */
	private void drawLine() {
		if (!isDrawLine) {
			isDrawLine = true;
			PolylineOptions polylineOptions = new PolylineOptions();
			for (LatLng la : mLineLatLngs) {
				polylineOptions.add(la);
			}
			polylineOptions.color(-65536);
			mPolylines.add(mMap.addPolyline(polylineOptions));
		}
	}

	/**
	 * Bounds cover every point; changePoints never passes an empty list here.
	 */
	private void drawPoints() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng latlng : mPoints) {
			builder.include(latlng);
		}
		mBounds = builder.build();

		if (isLoaded) {
			changeCamera();
		}
	}

	/**
	 * Fits the camera with 20 pixels of padding and sets STATE_INIT, so the finished move rebuilds
	 * all dots through addPoints.
	 */
	private void changeCamera() {

		if (mBounds != null) {
			mState = STATE_INIT;

			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(
					mBounds, 20);
			mMap.moveCamera(cameraUpdate);
		}
	}

	/**
	 * Projects all points with the current projection, then rebuilds the dots. Index 0 and the
	 * last index get fixed colours, and the others get COLORS[(index - 1) % 10]; e.g. with 13
	 * points, index 11 uses COLORS[0]. With one point, the first-index colour wins.
	 */
	private void addPoints() {
		List<Point> points = new ArrayList<Point>();
		int size = mPoints.size();
		int endCount = size - 1;
		for (int index = 0; index < size; index++) {
			points.add(mMap.getProjection().toScreenLocation(
					mPoints.get(index)));
		}
		// Old dots are cleared first so repeated STATE_INIT moves do not stack duplicates.
		rlCotainer.removeAllViews();
		mDots.clear();
		for (int index = 0; index < size; index++) {
			int color;
			if (index == 0) {
				color = Color.parseColor("#877CF5");
			} else if (index == endCount) {
				color = Color.parseColor("#DA7CF5");
			} else {
				color = mContext.getResources().getColor(
						COLORS[(index - 1) % 10]);
			}
			drawDot(points.get(index), color);
		}
	}

	/**
	 * The container assigns RelativeLayout params on addView, so the params are read only after
	 * adding.
	 */
	private void drawDot(Point latlng, int color) {
		FlickDotView view = new FlickDotView(mContext, mDotSize, mDotSize,
				color);
		rlCotainer.addView(view);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.leftMargin = latlng.x - mDotSize / 2;
		params.topMargin = latlng.y - mDotSize / 2;
		view.setLayoutParams(params);
		mDots.add(view);
	}

	/**
	 * Re-places an existing dot at the current screen position of latlng, which changes whenever
	 * the camera moves.
	 */
	private void changePosition(FlickDotView view, LatLng latlng) {
		Point point = mMap.getProjection().toScreenLocation(latlng);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.leftMargin = point.x - mDotSize / 2;
		params.topMargin = point.y - mDotSize / 2;
		view.setLayoutParams(params);
	}

	/**
	 * Refits to the stored points and sets STATE_REPOINT, so the finished move re-places the
	 * existing dots without rebuilding them.
	 */
	private void resetBackBound() {
		mState = STATE_REPOINT;
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng latlng : mPoints) {
			builder.include(latlng);
		}
		mBounds = builder.build();
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(mBounds,
				20);
		mMap.moveCamera(cameraUpdate);
	}

	/**
	 * One dotted segment per consecutive pair: n points give n - 1 segments, and a single point
	 * gives none.
	 */
	private void drawPointsLine(List<LatLng> points) {
		clearPointsLine();
		int endIndex = points.size() - 1;
		for (int index = 0; index < endIndex; index++) {
			LatLng start = points.get(index);
			LatLng end = points.get(index + 1);
			Polyline line = mMap.addPolyline(new PolylineOptions().add(start)
					.add(end).setDottedLine(true).width(5)
					.color(Color.parseColor("#99FF0000")));
			mPointsLine.add(line);
		}
	}

	/**
	 * Previews an insertion on a copy, leaving mPoints unchanged; e.g. [A, B, C] with index 0
	 * draws A, new, B, C.
	 */
	private void drawPointsWithTempLine(int index) {
		List<LatLng> points = new ArrayList<LatLng>();
		for (int i = 0; i < mPoints.size(); i++) {
			points.add(mPoints.get(i));
		}
		points.add(index + 1, mAddLatLng);
		drawPointsLine(points);
	}

	/**
	 * Previews a move on a copy in which the entry at index is replaced by latlng.
	 */
	private void drawChangePointsLine(LatLng latlng, int index) {
		List<LatLng> points = new ArrayList<LatLng>();
		for (int i = 0; i < mPoints.size(); i++) {
			points.add(mPoints.get(i));
		}
		points.set(index, latlng);
		drawPointsLine(points);
	}

	/**
	 * Each segment is removed from the map; clearing only the list would leave them drawn.
	 */
	private void clearPointsLine() {
		if (mPointsLine != null && !mPointsLine.isEmpty()) {
			for (Polyline line : mPointsLine) {
				line.remove();
			}
			mPointsLine.clear();
		}
	}

	/**
	 * Fits the camera if points arrived before loading; later changePoints calls move the camera
	 * themselves.
	 */
	@Override
	public void onMapLoaded() {
		changeCamera();
		isLoaded = true;
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {

	}

	/**
	 * Re-places dots according to the pending state, because every screen position shifts with the
	 * camera.
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition arg0) {
		if (mState == STATE_INIT) {
			addPoints();
		} else if (mState == STATE_ADD) {
			// Places the pending dot at the candidate location and starts it flashing, then
			// re-places the stored dots.
			changePosition(temp, mAddLatLng);
			temp.flick();
			int size = mDots.size();
			for (int index = 0; index < size; index++) {
				changePosition(mDots.get(index), mPoints.get(index));
			}
		} else if (mState == STATE_CHANGE_POSITION) {
			// The moved dot goes to mChangeLatLng, which may differ from its stored point; the
			// others go to their stored points.
			changePosition(mDots.get(mChangePosition), mChangeLatLng);
			int size = mDots.size();
			for (int index = 0; index < size; index++) {
				if (index != mChangePosition) {
					changePosition(mDots.get(index), mPoints.get(index));
				}
			}
		} else if (mState == STATE_REPOINT) {
			int size = mDots.size();
			for (int index = 0; index < size; index++) {
				changePosition(mDots.get(index), mPoints.get(index));
			}
		}
		// Reset so that later, unrelated camera moves leave the dots alone.
		mState = STATE_NONE;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_map_close:
			dispatchViewClickEvent();
			break;

		default:
			break;
		}
	}

	/**
	 * Unchecked cast: the assigned type must match the layout's view, or a ClassCastException is
	 * thrown at the call site.
	 */
	private <T extends View> T findView(int id) {
		return (T) mView.findViewById(id);
	}

	/**
	 * 交换图标position和position+offset
	 */
	public void swapPoint(int position, int offset) {
		// end can come before or after position, depending on offset's sign; e.g. position 3 with
		// offset -1 swaps entries 3 and 2 in both lists, then recolours both dots for their new
		// indices.
		int end = position + offset;
		LatLng latlng = mPoints.get(position);
		mPoints.set(position, mPoints.get(end));
		mPoints.set(end, latlng);
		FlickDotView view = mDots.get(position);
		mDots.set(position, mDots.get(end));
		mDots.set(end, view);
		mDots.get(position).changeColor(
				mContext.getResources().getColor(COLORS[(position - 1) % 10]));
		mDots.get(end)
				.changeColor(
						mContext.getResources().getColor(COLORS[(end - 1) % 10]));
		mDots.get(end).stop();
		mDots.get(position).flick();
		drawPointsLine(mPoints);
	}

	/**
	 * 删除图标
	 */
	public void removePoint(int position) {
		// Removes the point and its dot at the same index; the remaining dots are re-placed when
		// the refit move finishes.
		mPoints.remove(position);
		FlickDotView view = mDots.remove(position);
		rlCotainer.removeView(view);
		resetBackBound();
		drawPointsLine(mPoints);
	}

	/**
	 * 添加icon 在position+1位置添加新点，将临时点移动到position+1位置
	 */
	public void addPoint(int position, com.amap.api.maps.model.LatLng latlng) {
		// Commits the pending dot from changeTempFlick, which temp must hold. It stops flashing
		// and takes COLORS[position % 10], matching addPoints' scheme for index position + 1. The
		// camera does not move here.
		LatLng l = new LatLng(latlng.latitude, latlng.longitude);
		mPoints.add(position + 1, l);
		temp.stop();
		temp.changeColor(mContext.getResources().getColor(
				COLORS[(position) % 10]));
		mDots.add(position + 1, temp);
		temp = null;
		drawPointsLine(mPoints);
	}

	/**
	 * 改变icon的位置
	 */
	public void changePoint(com.amap.api.maps.model.LatLng latlng, int position) {
		// Previews moving a point without changing mPoints: the bounds use the new location in
		// place of the old one, and the dots follow once the move finishes.
		mState = STATE_CHANGE_POSITION;
		LatLng l = new LatLng(latlng.latitude, latlng.longitude);
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (int index = 0; index < mPoints.size(); index++) {
			if (index != position) {
				builder.include(mPoints.get(index));
			} else {
				builder.include(l);
			}
		}
		mBounds = builder.build();

		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(mBounds,
				20);
		mMap.moveCamera(cameraUpdate);
		mChangeLatLng = l;
		mChangePosition = position;
		drawChangePointsLine(l, position);
	}

	/**
	 * 恢复icon position的位置
	 */
	public void backPosition(int position) {
		// Cancels a changePoint preview: mChangeLatLng becomes the stored point, so the dot
		// returns to it after the refit.
		mState = STATE_CHANGE_POSITION;
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng latlng : mPoints) {
			builder.include(latlng);
		}
		mBounds = builder.build();
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(mBounds,
				20);
		mMap.moveCamera(cameraUpdate);
		mChangePosition = position;
		mChangeLatLng = mPoints.get(position);
		drawPointsLine(mPoints);
	}

	/**
	 * 启动position的点闪动
	 */
	public void startFlick(int position) {
		mDots.get(position).flick();
	}

	/**
	 * 停止position的点闪动
	 */
	public void stopFlick(int position) {
		mDots.get(position).stop();
	}

	/**
	 * 在position+1的位置，动态加一个点
	 */
	public void changeTempFlick(int position, com.amap.api.maps.model.LatLng LatLng) {

		// One pending dot is reused across calls, so repeated previews move it rather than adding
		// more.
		if (temp == null) {
			temp = new FlickDotView(mContext, mDotSize, mDotSize,
					Color.parseColor("#FF0000"));
			rlCotainer.addView(temp);
		}
		LatLng l = new LatLng(LatLng.latitude, LatLng.longitude);
		mAddLatLng = l;
		
		mState = STATE_ADD;

		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng latlng : mPoints) {
			builder.include(latlng);
		}
		// Including the candidate location keeps it on screen alongside the stored points.
		builder.include(l);
		mBounds = builder.build();


		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(mBounds,
				20);
		mMap.moveCamera(cameraUpdate);

		drawPointsWithTempLine(position);
	}

	public void removeTempFlick() {
		// Does nothing without a pending dot; resetBackBound then replaces the STATE_NONE just set
		// with STATE_REPOINT.
		if (temp != null) {
			rlCotainer.removeView(temp);
			temp = null;
			mState = STATE_NONE;

			resetBackBound();
			drawPointsLine(mPoints);
		}
	}

	public void changePath(List<com.amap.api.maps.model.LatLng> paths) {
		// Clearing first means null or empty input simply removes the route.
		clearPath();
		if (paths == null || paths.isEmpty()) {
			return;
		}
		List<LatLng> temp = new ArrayList<LatLng>();
		for (int i = 0; i < paths.size(); i++) {
			temp.add(new LatLng(paths.get(i).latitude, paths.get(i).longitude));
		}
		// drawLine draws this list only while isDrawLine is false.
		mLineLatLngs = temp;
		drawLine();
	}

	public void clearPath() {

		// Acts only when a route polyline exists.
		if (!mPolylines.isEmpty()) {
			for (Polyline line : mPolylines) {
				line.remove();
			}
			mPolylines.clear();
			mLineLatLngs = null;
			// allow the next path to be drawn
			isDrawLine = false;
		}
	}

	public void changePoints(List<com.amap.api.maps.model.LatLng> points) {

		// Null or empty input keeps the current points and dots.
		if (points == null || points.isEmpty()) {
			return;
		}
		List<LatLng> temp = new ArrayList<LatLng>();
		for (int i = 0; i < points.size(); i++) {
			temp.add(new LatLng(points.get(i).latitude, points.get(i).longitude));
		}
		// Dots are not touched here; addPoints rebuilds them when the STATE_INIT move finishes,
		// started by drawPoints or by onMapLoaded.
		mPoints = temp;
		drawPointsLine(mPoints);
		drawPoints();
	}
	
	public void changePosLatLng(int position, double lat, double lng){
		// Only the stored point changes; its dot and the dotted path stay put until a later edit
		// or camera move reads mPoints.
		mPoints.set(position, new com.amap.api.maps2d.model.LatLng(lat, lng));
	}

	public void setOnViewClickListener(OnViewClickListener l) {
		this.mListener = l;
	}

	private void dispatchViewClickEvent() {
		// Without a listener, the close tap is ignored.
		if (mListener != null) {
			mListener.onClose();
		}
	}
}
