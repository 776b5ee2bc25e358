/*
 * A small overlay map that shows the current position as a blinking red dot, plus route lines,
 * route markers and blinking hazard markers, with a close button reported through
 * OnViewClickListener. The host must call onCreateMap before any call that draws or moves the
 * camera, forward resume and pause, and call onDestroyMap to stop both timers. Two java.util.Timer
 * tasks advance frame counters on a background thread and post messages to mHandler, which changes
 * marker icons on the thread that created the view. mCurrentLatLng, set by drawCarLine and the
 * location setters, is the center that every scaleMap call frames around.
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
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviLatLng;
import com.melrenia.android.bean.vo.CourseLine;
import com.melrenia.android.bean.vo.SeaPathValue;
import com.melrenia.android.engine.NaviDataEngine;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.util.BitmapUtils;
import com.melrenia.android.util.ConstLatLng;
import com.melrenia.android.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SmallMapView extends FrameLayout implements AMap.OnMapLoadedListener{
	
	private View mView; 
	private MapView mMapView;//地图view
	private ImageView ivClose;//关闭按钮
 
	
	private Context mContext;
	
	private OnViewClickListener mListener;//回调地址

	private AMap mMap;
	
	public SmallMapView(Context context) {
		super(context);
		init(context);
	}

	public SmallMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SmallMapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	/**
	 * initView must run first, because initEvent attaches the listener to the ivClose it finds.
	 */
	private void init(Context context){
		this.mContext = context;
		initView();
		initEvent();
		initData();
	}

	private void initView() {
		// With this as the root, the layout is attached to this FrameLayout and this is returned,
		// so findView searches this view's own children.
		mView = inflate(mContext, R.layout.small_map_view, this);
		mMapView = findView(R.id.mv_2d_map);
		ivClose = findView(R.id.iv_map_close);
	}
	
	private void initEvent(){
		ivClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dispatchViewClickEvent();
			}
		});
	}
	
	private void initData(){
		
	}
	
	// 生命周期管理
	/**
	 * 创建地图
	 */
	public void onCreateMap(Bundle savedInstanceState) {
		// Must come before getMap, otherwise there is no map to configure.
		mMapView.onCreate(savedInstanceState);// 此方法必须重写
		// 初始化地图
		mMap = mMapView.getMap();
		mMap.setMapType(1);
		mMap.setOnMapLoadedListener(this);
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMapView.setAlpha(0.7f);
		//绘制车线
		if(mLineLatLngs != null){
			drawLine();
		}
	}

	/**
	 * 保存地图状态
	 */
	public void onSaveInstanceStateMap(Bundle outState) {
		mMapView.onSaveInstanceState(outState);// 此方法必须重写
	}

	/**
	 * 地图展现
	 */
	public void onResumeMap() {
		mMapView.onResume();
	}

	/**
	 * 停止地图
	 */
	public void onPauseMap() {
		mMapView.onPause();
	}

	/**
	 * 销毁地图
	 */
	public void onDestroyMap() {
		//停止定时器
		clear();
		clearDisasterTask();
		mMapView.onDestroy();
	}

	/**
	 * 根据id查找view
	 */
	@SuppressWarnings("unchecked")
	private <T extends View> T findView(int id) {
		return (T) mView.findViewById(id);
	}


	/**
	 * 地图加载完成
	 */
	private boolean isLoaded = false;
	private LatLng mCurrentLatLng;//保存当前点位置
	@Override
	public void onMapLoaded() {
		// Expects NaviDataEngine.getStarts() to be non-empty with a NaviLatLng first entry; that
		// start point places the initial dot.
		NaviLatLng naviLatLng = (NaviLatLng) NaviDataEngine.getStarts().get(0);
		//地图缩放
		scaleMap(0.02f);
		view = new RedDotView(mContext);
		mCurrentMarker = mMap.addMarker(new MarkerOptions()
				.anchor(0.5f, 0.5f)
				.position(new LatLng(naviLatLng.getLatitude(), naviLatLng.getLongitude()))
				.icon(BitmapDescriptorFactory.fromView(view)));
		//我的位置闪烁效果
		startMyLocationAnimation();
		// From here on, drawLine and drawShipLine rescale the map and the handler may move the
		// camera.
		isLoaded = true;
	}
	
	
	/**
	 * Frames a square of plus or minus space degrees around the center with 10 px padding; for
	 * example space 0.02 at (30.0, 120.0) gives latitudes 29.98 to 30.02 and longitudes 119.98 to
	 * 120.02.
	 */
	private void scaleMap(double space){
		//将地图视图定位到当前位置周围的范围
		LatLng pos = new LatLng(ConstLatLng.HANGZHOU.latitude,ConstLatLng.HANGZHOU.longitude);;
		if(mCurrentLatLng != null){
			pos = mCurrentLatLng;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
	    builder.include(pos);
	    builder.include(new LatLng(pos.latitude + space, pos.longitude));
	    builder.include(new LatLng(pos.latitude - space, pos.longitude));
	    builder.include(new LatLng(pos.latitude , pos.longitude+ space));
	    builder.include(new LatLng(pos.latitude , pos.longitude- space));
	    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));
	}
	
	/**
	 * 动态地图大小
	 * @param latLngs
	 */
	public void scaleMap(List<com.amap.api.maps.model.LatLng> latLngs) {
		if(latLngs == null || latLngs.isEmpty()){
			return;
		}
		Logger.d("陆路前方30公里灾害:改变小地图显示区域");
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		LatLng pos = new LatLng(ConstLatLng.HANGZHOU.latitude,
				ConstLatLng.HANGZHOU.longitude);
		if (mCurrentLatLng != null) {
			pos = mCurrentLatLng;
		}
		builder.include(pos);
		double sLat = 0;
		double sLon = 0;
		double tempLat = 0;
		double tempLon = 0;
		// Finds the largest latitude and longitude distance of any point from the center, so the
		// view stays centered on the current position rather than fitting the points alone.
		for (com.amap.api.maps.model.LatLng latLng : latLngs) {
			tempLat = Math.abs(latLng.latitude - pos.latitude);
			if (tempLat > sLat) {
				sLat = tempLat;
			}
			tempLon = Math.abs(latLng.longitude - pos.longitude);
			if (tempLon > sLon) {
				sLon = tempLon;
			}
		}
		// If every point equals the center, the camera is left unchanged; otherwise 0.005 degrees
		// of margin is added, so a point at (30.03, 120.01) from center (30, 120) gives half-spans
		// of 0.035 and 0.015.
		if (sLat > 0 || sLon > 0) {
			sLat = sLat + 0.005;
			sLon = sLon + 0.005;
			builder.include(new LatLng(pos.latitude + sLat, pos.longitude));
			builder.include(new LatLng(pos.latitude - sLat, pos.longitude));
			builder.include(new LatLng(pos.latitude, pos.longitude + sLon));
			builder.include(new LatLng(pos.latitude, pos.longitude - sLon));
			mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
					builder.build(), 10));
		}

	}
	
	private RedDotView view;
	/**
	 * 开启闪烁效果
	 */
	private void startMyLocationAnimation(){
		// Starts only one blink timer; clear sets mTimer back to null so a later load can start it
		// again.
		if(mTimer == null){
			mTimer = new Timer();
			mTask = new FlickTasker();
			// The first tick comes after 1 s, then one every 100 ms, so the ten-frame cycle
			// repeats once per second.
			mTimer.schedule(mTask, 1000l, 100l);
		}
	}
	
	//设置我的闪烁位置
	private int position = 0;
	private Timer mTimer;
	private FlickTasker mTask;
	private Marker mCurrentMarker;
	
	private class FlickTasker extends TimerTask{
		@Override
		public void run() {
			// Keeps position within 0 to 9 so it always indexes icons.
			position = (position + 1) % 10;
			mHandler.sendEmptyMessage(MESSAGE_UPDATE_CURRENT_ICON);
		}
	}
	
	/**
	 * 清空资源
	 */
	public void clear(){
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		// Removes the hazard markers but leaves the hazard timer running; onDestroyMap stops that
		// timer separately.
		clearDisasterMarker();
	}
	
	private List<LatLng> mLineLatLngs = new ArrayList<LatLng>();
	private boolean isDrawLine = false;
	/**
	 * Copies the points into mLineLatLngs and takes the first one as the current position; a null
	 * or empty list changes nothing.
	 */
	public void drawCarLine(List<NaviLatLng> navi){
		if(navi == null || navi.isEmpty()){
			return;
		}
		//保存当前经纬度
		mLineLatLngs.clear();
		int line_num = navi.size();
		Logger.d("navi latlng numbers:" + line_num);
		for(int i=0; i<line_num; i++){
			NaviLatLng nl = navi.get(i);
			mLineLatLngs.add(new LatLng(nl.getLatitude(), nl.getLongitude()));
		}
		//设置我的最新位置
		mCurrentLatLng = new LatLng(navi.get(0).getLatitude(), navi.get(0).getLongitude());
		// Before onCreateMap the points are only stored, and onCreateMap draws them.
		if(mMap != null){//地图创建后绘制车线
			drawLine();
		}
	}
	
	/**
	 * 绘制线
	 */
	private void drawLine(){
		// isDrawLine is never reset, so only the first route gets a polyline; later calls still
		// update mLineLatLngs and the current position.
		if(!isDrawLine){
			isDrawLine  = true;
			PolylineOptions lo = new PolylineOptions();
			for(LatLng pos : mLineLatLngs){
				lo.add(pos);
			}
			lo.color(0xFF00DC62);
			mMap.addPolyline(lo);
			//缩放地图
			if(isLoaded)
				scaleMap(0.02f);
		}
	}
	
	/**
	 * Needs NaviDataEngine.getShipLine() to be non-null; each SeaPathValue gives latitude from
	 * getY and longitude from getX.
	 */
	public void drawShipLine(){
		//绘制海事的油线
		CourseLine safePathLine = NaviDataEngine.getShipLine();
		PolylineOptions lineOption = null;
		if(safePathLine.getPath() != null) {
			lineOption = new PolylineOptions();
			List<SeaPathValue> valueCollection = safePathLine.getPath();
			for(SeaPathValue pathValue : valueCollection) {
				lineOption.add(new LatLng(pathValue.getY(), pathValue.getX()));
			}
		}
		if(lineOption != null) {
			lineOption.color(0xFF0DBB63).width(10);
			mMap.addPolyline(lineOption).setColor(0xFF0DBB63);
			//缩放地图
			if(isLoaded)
				scaleMap(0.02f);
		}
	}
	
	/**
	 * Adds a start marker at the first point and an end marker at the last, with pass markers for
	 * the points in between, all anchored at bottom center; four points give start, two pass, end.
	 * One point puts start and end at the same place, and an empty list makes get(0) throw.
	 */
	public void initMarker(List<com.amap.api.maps.model.LatLng> latLngs){
		//添加起点、经过点以及终点的标志
		List<LatLng> mLatLngs = new ArrayList<LatLng>();
		// Converts from com.amap.api.maps LatLng to the maps2d LatLng that this map accepts.
		for(int j = 0; j < latLngs.size(); j++) {
			mLatLngs.add(new LatLng(latLngs.get(j).latitude, latLngs.get(j).longitude));
		}
		int endPos = mLatLngs.size() - 1;
		LatLng sPos = mLatLngs.get(0);
		LatLng ePos = mLatLngs.get(endPos);
		MarkerOptions sTmp = new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.start))
				.anchor(0.5f, 1.0f)
				.position(sPos);
		mMap.addMarker(sTmp);
		MarkerOptions eTmp = new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.end))
				.anchor(0.5f, 1.0f)
				.position(ePos);
		mMap.addMarker(eTmp);
		if (mLatLngs.size()>2) {
			for(int k=1;k<endPos;k++){
				LatLng tPos = mLatLngs.get(k);
				MarkerOptions tTmp = new MarkerOptions()
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.pass))
						.anchor(0.5f, 1.0f)
						.position(tPos);
				mMap.addMarker(tTmp);
			}
		}
	}
	
	//移动地图、闪烁我的位置及灾害位置
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				// Recenters without changing zoom, only after load; msg.obj must be a maps2d
				// LatLng.
				case UPDATE_EMULATOR_LOCATION:
					if(isLoaded){
						CameraUpdate update = CameraUpdateFactory.changeLatLng((LatLng)msg.obj);
						mMap.moveCamera(update);
					}
					break;
				case MESSAGE_UPDATE_CURRENT_ICON:
					if(mCurrentMarker != null){	
						// Builds a new RedDotView each frame, draws the frame picked by position,
						// and sets it as the marker icon.
						view = new RedDotView(mContext);
						view.changeImage(icons[position]);
						mCurrentMarker.setIcon(BitmapDescriptorFactory.fromView(view));
					}
					break;
				case MESSAGE_UPDATE_DISASTER_ICON:
					// freq shifts each later marker two frames ahead, so with mDisasterPosition 3
					// the markers get 30, 50, 70 as the getAlphaBitmap value, which wraps within 0
					// to 90.
					int freq = 0;
					if (mDisasterMarker != null && mBitmaps != null) {
						// Index i pairs each marker with the bitmap added alongside it in
						// updateDisasterMarker.
						for (int i = 0; i < mDisasterMarker.size(); i++) {
							Marker marker = mDisasterMarker.get(i);
							Bitmap bitmap = mBitmaps.get(i);
							if (marker != null && bitmap != null) {
								marker.setIcon(BitmapDescriptorFactory
										.fromBitmap(BitmapUtils.getAlphaBitmap(
												bitmap,
												((mDisasterPosition + freq) % 10) * 10)));
								freq = freq + 2;
							}
						}
					}
					break;
			}
		};
	};
	
	//设置还是不设置没有区别
	public void setMyGpsLocation(){
	}
	
	/**
	 * Moves the dot and recenters without zooming; the stored position later centers scaleMap.
	 */
	public void setGpsLocation(AMapNaviLocation bean){
		Logger.d("<<<<<更新线路导航小地图位置>>>>>");
		//更新当前的位置
		LatLng pos = new LatLng(bean.getCoord().getLatitude(), bean.getCoord().getLongitude());
		if(mCurrentMarker != null){
			mCurrentMarker.setPosition(pos);
		}
		CameraUpdate update = CameraUpdateFactory.changeLatLng(pos);
		mMap.moveCamera(update);
		mCurrentLatLng = pos;
	}
	
	public void setGpsLocation(double lat, double lng){
		Logger.d("更新小地图我的位置 ship line navi small");
		//更新当前的位置
		LatLng pos = new LatLng(lat, lng);
		if(mCurrentMarker != null){
			mCurrentMarker.setPosition(pos);
		}
		CameraUpdate update = CameraUpdateFactory.changeLatLng(pos);
		mMap.moveCamera(update);
		mCurrentLatLng = pos;
	}
	
	private boolean isEmulator = false;
	public void setIsEmulator(boolean isEmulator){
		this.isEmulator = isEmulator;
	}
	/**
	 * The dot moves only in emulator mode after load with a marker present, but the camera and
	 * current position are always updated.
	 */
	public void setEmulatorLocation(com.amap.api.maps.model.LatLng pos){
		LatLng nPos = new LatLng(pos.latitude, pos.longitude);
		if(isEmulator && isLoaded && mCurrentMarker != null){
			mCurrentMarker.setPosition(nPos);
		}
		CameraUpdate update = CameraUpdateFactory.changeLatLng(nPos);
		mMap.moveCamera(update);
		mCurrentLatLng = nPos;
	}
	/**
	 * Unlike setGpsLocation, this moves the dot and records the position but leaves the camera
	 * where it is.
	 */
	public void updateShipLocation(com.amap.api.maps.model.LatLng pos) {
		if(mCurrentMarker != null){
			mCurrentMarker.setPosition(new LatLng(pos.latitude, pos.longitude));
		}
		mCurrentLatLng = new LatLng(pos.latitude, pos.longitude);
	}
	private static final int UPDATE_EMULATOR_LOCATION = 1;
	private static final int MESSAGE_UPDATE_CURRENT_ICON = 2;
	private static final int MESSAGE_UPDATE_DISASTER_ICON = 3; // 更新灾害点

	//设置监听器--------------------------------------------------------------------------------
	public void setOnViewClickListener(OnViewClickListener listener){
		this.mListener = listener;
	}
	private void dispatchViewClickEvent(){
		if(mListener != null){
			mListener.onClose();
		}
	}
	
	/**
	 * 我的位置闪烁图标
	 */
	private int[] icons = new int[]{R.drawable.dot_red0,R.drawable.dot_red1,R.drawable.dot_red2,R.drawable.dot_red3,R.drawable.dot_red4,R.drawable.dot_red5,
			R.drawable.dot_red6,R.drawable.dot_red7,R.drawable.dot_red8,R.drawable.dot_red9};
	private List<Marker> mDisasterMarker = new ArrayList<Marker>();
	private List<Bitmap> mBitmaps = new ArrayList<Bitmap>();

	/**
	 * 当前高速灾害状态点透明度
	 */
	private int mDisasterPosition = 0;
	private Timer mDisasterTimer;
	private DisasterFlickTask mDisasterTask;

	/**
	 * Uses the same 0 to 9 cycle as FlickTasker, and each tick triggers one fade step for all
	 * hazard markers.
	 */
	private class DisasterFlickTask extends TimerTask {
		@Override
		public void run() {
			mDisasterPosition++;
			mDisasterPosition = mDisasterPosition % 10;
			mHandler.sendEmptyMessage(MESSAGE_UPDATE_DISASTER_ICON);
		}
	}

	/**
	 * 清除灾害信息标记点
	 */
	public void clearDisasterMarker() {
		// Removing markers and bitmaps together keeps the two lists index-aligned for the handler.
		for (Marker marker : mDisasterMarker) {
			marker.remove();
			marker.destroy();
		}
		mDisasterMarker.clear();
		mBitmaps.clear();
		// Reframes around the current position with the default 0.02 degree span.
		scaleMap(0.02);
	}

	/**
	 * 更新灾害点信息
	 * 
	 * @param lat
	 * @param lng
	 */
	public void updateDisasterMarker(double lat, double lng, Bitmap bitmap) {
		// A null bitmap adds nothing, which keeps mBitmaps free of nulls and aligned with
		// mDisasterMarker.
		if (bitmap == null)
			return;
		Marker marker = mMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
				.position(new LatLng(lat, lng))
				.icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
		mDisasterMarker.add(marker);
		mBitmaps.add(bitmap);
		// The fade timer starts with the first hazard marker and keeps running until
		// clearDisasterTask.
		if (mDisasterTimer == null) {
			mDisasterTimer = new Timer();
			mDisasterTask = new DisasterFlickTask();
			mDisasterTimer.schedule(mDisasterTask, 1000, 100);
		}
	}
	
	/**
	 * 清除定时器
	 */
	public void clearDisasterTask(){
		// Setting the field back to null lets the next updateDisasterMarker start a fresh timer.
		if(mDisasterTimer != null){
			mDisasterTimer.cancel();
			mDisasterTimer = null;
		}
		
	}

	/**
	 * 回调地址
	 */
	public  interface  OnViewClickListener{
		/**
		 * 关闭视图
		 */
		void onClose();
	}
}
