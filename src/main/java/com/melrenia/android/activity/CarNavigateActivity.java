/*
 * Runs a live car-navigation screen on an AMap map. Real fixes reaching afterShowLocation, or
 * simulated steps from LocationTask every second in test mode, move the car markers or images,
 * extend the dashed track, set the heading and update distance, time and speed. The first fix
 * starts timers that request weather 5 km and 50 km ahead and disasters ahead; their callbacks
 * post to uiHandler, which speaks warnings, places disaster icons and shows errors. checkNet
 * fetches highway traffic-weather lines and road closures once, and buttons switch the camera
 * between car, highways and closures. clearData and onDestroy cancel all timers.
 */
package com.melrenia.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.melrenia.android.activity.base.AbstractBaseActivity;
import com.melrenia.android.activity.base.BaseMapActivity;
import com.melrenia.android.bean.RoadInfo;
import com.melrenia.android.bean.RoadPoint;
import com.melrenia.android.bean.server.Remind;
import com.melrenia.android.bean.server.RequestState;
import com.melrenia.android.bean.vo.Disaster;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.WeatherService;
import com.melrenia.android.serve.callback.BlockRoadCallback;
import com.melrenia.android.serve.callback.WeatherTrafficCallback;
import com.melrenia.android.serve.vo.BlockRoad;
import com.melrenia.android.server.ApiCallback;
import com.melrenia.android.server.NaviApi;
import com.melrenia.android.server.RemindApi;
import com.melrenia.android.server.callback.NearbyCallback;
import com.melrenia.android.slicemap.BaseAppMothod;
import com.melrenia.android.slicemap.util.RainbowUtil;
import com.melrenia.android.slicemap.vo.ColorBatch;
import com.melrenia.android.typhoon.view.base.BaseLinearLayout;
import com.melrenia.android.util.AngleUtil;
import com.melrenia.android.util.BitmapUtils;
import com.melrenia.android.util.ConstLatLng;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.NetUtil;
import com.melrenia.android.util.StringUtils;
import com.melrenia.android.util.TTSController;
import com.melrenia.android.util.ToastUtil;
import com.melrenia.android.view.BlockIconView;
import com.melrenia.android.view.BlockRoadView;
import com.melrenia.android.view.NaviCarTopView;
import com.melrenia.android.view.SmallNavigateMapView;
import com.melrenia.android.view.dialog.ExitDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 汽车实时导航Activity
 * 
 */
public class CarNavigateActivity extends BaseMapActivity implements
		AMap.OnCameraChangeListener, AMap.OnMarkerClickListener, TTSController.OnVoiceListener {
	/**
	 * Holds one disaster position after conversion from GPS to map coordinates; it is stored in
	 * mDisasterPoints at the same index as its icon in mDisasterImages.
	 */
	class LatLngP {
		public double lat;
		public double lng;
	}
	/**
	 * States of the small-map show/hide animation kept in mSmallMapState. The -ING values block
	 * new toggles while an animation runs, because showSmallMap only acts from STATE_HIDE and
	 * hideSmallMap only from STATE_SHOW.
	 */
	private static final int STATE_SHOW = 1;
	private static final int STATE_SHOWING = 2;
	private static final int STATE_HIDE = 3;
	private static final int STATE_HIDEING = 4;
	/**
	 * Values for mCenter: CENTER_MARKER draws the car as three map markers, while CENTER_ICON uses
	 * fixed overlay ImageViews and locks every gesture except zoom.
	 */
	private static final int CENTER_MARKER = 0;
	private static final int CENTER_ICON = 1;
	private static final int TIME_INTERVAL = 300000;
	/**
	 * Timer periods in milliseconds used by startRequest: 180000 is 3 minutes for the 5 km weather
	 * request, 300000 is 5 minutes for the disaster request and 480000 is 8 minutes for the 50 km
	 * weather request.
	 */
	private static final int TIME_FIVE_INTERVAL = 180000;
	private static final int TIME_THIRTY_INTERVAL = 300000;
	private static final int TIME_FIFTY_INTERVAL = 480000;
	/**
	 * Duration in milliseconds of both the fade and the scale animation when the small map opens
	 * or closes.
	 */
	private static final int ANIM_TIME = 200;
	/**
	 * Retries allowed after a failed periodic request before uiHandler shows the error. At 0 the
	 * first failure makes the counter 1, which already exceeds it, so the error toast appears at
	 * once, the counter is reset and the retry branch is not taken.
	 */
	private static final int MAX_REQUEST_TIMES = 0;
	/**
	 * Values for mType: with TYPE_CURRENT the camera bearing follows mAngle so the map turns with
	 * the car; with TYPE_NORTH the bearing stays 0 and the arrow images or markers turn instead.
	 */
	private static final int TYPE_NORTH = 0;
	private static final int TYPE_CURRENT = 1;
	/**
	 * Values for mScheme: SCHEME_SMALL feeds positions and disaster icons to the small 2D map
	 * view, SCHEME_BIG hides that view and draws the track and disaster icons on the main map.
	 */
	private static final int SCHEME_SMALL = 0;
	private static final int SCHEME_BIG = 1;
	/**
	 * Zoom used when the highway button frames the traffic-weather lines.
	 */
	private static final float HIGHWAY_MAP_LEVEL = 8;
	/**
	 * Request states shared by mHighState and mBlockState; STATE_REQUEST doubles as a guard so a
	 * second request is not started while one is in flight.
	 */
	private static final int STATE_REQUEST = 1;

	private static final int STATE_SUCCESS = 0;
	private static final int STATE_EMPTY = 2;
	private static final int STATE_FAILED = 3;
	private static final int STATE_INIT = -1;
	/**
	 * Values for mLocType, the thing the camera is focused on; only TYPE_LOC makes each new
	 * position recentre the camera.
	 */
	private static final int TYPE_LOC = 0;
	private static final int TYPE_HIGHWAY = 1;
	private static final int TYPE_BLOCK = 2;
	/**
	 * what codes posted to uiHandler by timers and network callbacks running on other threads;
	 * each one selects a branch of handleMessage.
	 */
	private static final int MESSAGE_LOCATION = 10000;
	private static final int MESSAGE_LOCATION2 = 10001;
	private static final int MESSAGE_N_ANGLE = 14001;
	private static final int MESSAGE_C_ANGLE = 14002;
	private static final int MESSAGE_WEATHER_SUCCESS = 11000;
	private static final int MESSAGE_WEATHER_FAILED = 11001;
	private static final int MESSAGE_WEATHER_EMPTY = 11002;
	private static final int MESSAGE_WEATHER_FIFTY_SUCCESS = 17001;
	private static final int MESSAGE_WEATHER_FIFTY_EMPTY = 17002;
	private static final int MESSAGE_WEATHER_FIFTY_FAILED = 17003;
	private static final int MESSAGE_DISASTER_SUCCESS = 12000;
	private static final int MESSAGE_DISASTER_FAILED = 12001;
	private static final int MESSAGE_DISASTER_EMPTY = 12002;
	private static final int MESSAGE_DISASTER_IMAGE_SUCCESS = 13001;
	private static final int MESSAGE_DISASTER_IMAGE_FAILED = 13002;
	private static final int MESSAGE_DISASTER_IMAGE_EMPTY = 13003;
	private static final int MESSAGE_DISASTER_TEXT_SUCCESS = 18002;
	private static final int MESSAGE_DISASTER_TEXT_FAILED = 18003;
	private static final int MESSAGE_DISASTER_TEXT_EMPTY = 18001;
	private static final int MESSAGE_OCEAN = 15001;
	private static final int MESSAGE_DISASTER_AREA = 18004;
	private static final int MESSAGE_WEATHER_TRAFFIC_SUCCESS = 16002;
	private static final int MESSAGE_WEATHER_TRAFFIC_FAILED = 16001;

	private static final int MESSAGE_WEATHER_TRAFFIC_EMPTY = 16003;
	private static final int MESSAGE_BLOCK_EMPTY = 19001;
	private static final int MESSAGE_BLOCK_SUCCESS = 19002;
	private static final int MESSAGE_BLOCK_FAILED = 19003;
	private static final int MESSAGE_WEATHER_TRAFFIC_RAINBOW_SUCCESS = 16005;

	private static final int MESSAGE_WEATHER_TRAFFIC_RAINBOW_EMPTY = 16004;

	/**
	 * 汽车实时导航界面布局
	 */
	private NaviCarTopView vTopView;
	/**
	 * Overlay images stacked in the screen centre for CENTER_ICON mode: background and arrow
	 * rotate in north mode, the direction image in heading mode.
	 */
	private ImageView ivLocBg;
	private ImageView ivLocArrow;
	private ImageView ivLocDirection;

	/**
	 * Button that reopens the small map; it is visible only while the small map is hidden.
	 */
	private ImageView ivSmallMap;
	private SmallNavigateMapView mSmall2DMap;
	private ImageView ivClose;
	private TextView tvDistance;
	private TextView tvTime;
	private TextView tvSpeed;

	private TextView tvReal;
	private TextView tvEmulator;
	private TextView tvLoc;
	private TextView tvHighway;
	/**
	 * Holder for the traffic-weather colour legend, hidden until a rainbow result arrives.
	 */
	private LinearLayout llBatchColorsHolder;
	/**
	 * Set by clearData so uiHandler drops messages from work started before the reset; cleared
	 * again when afterShowLocation handles the next first fix.
	 */
	private boolean isClear = false;
	private int mLocType = TYPE_LOC;

	private TextView tvBlock;
	private boolean isOcean = false;

	/**
	 * Consecutive-failure counters compared with MAX_REQUEST_TIMES in uiHandler, one per periodic
	 * request kind; a success or empty result resets the matching counter.
	 */
	private int mCurrentWeatherTimes = 0;
	private int mCurrentDisasterTimes = 0;
	private int mCurrentWeatherFiftyTimes = 0;
	private int mCurrentBlockTime = 0;

	/**
	 * 汽车实时导航数据
	 */
	private Timer mTimer;

	/**
	 * Closure markers in the same order as mBlockRoads, so a tapped marker's index here picks its
	 * BlockRoad. Entries can be null when a closure's coordinates are out of range, which keeps
	 * the indices aligned.
	 */
	private List<Marker> mBlockMarkers = new ArrayList<Marker>();
	private  Marker mDirectionMarker;
	private  Marker mBgMarker;
	private  Marker mArrowMarker;
	/**
	 * Time of the last processed fix or simulated tick; LocationTask divides each step by the time
	 * since it to get speed.
	 */
	private long mLastTime;
	/**
	 * Driven distance in metres, formatted for display by StringUtils.getDistance.
	 */
	private double mDistance;

	/**
	 * Speed text computed by LocationTask for simulated runs; real fixes write tvSpeed directly.
	 */
	private String mSpeed;

	/**
	 * Ends of the latest track step; onCameraChange draws a dashed segment between them.
	 */
	private LatLng from;
	private LatLng to;
	private TTSController mTTSManager;

	private Timer mNTimer;
	private Timer mCTimer;
	private Timer mTestTimer;
	/**
	 * Last non-empty road-closure list from the server; its indices match mBlockMarkers.
	 */
	private List<BlockRoad> mBlockRoads;
	/**
	 * Positions of the closures, used to centre or fit the camera when the closure button is
	 * pressed.
	 */
	private List<LatLng> mBlocks = new ArrayList<LatLng>();

	/**
	 * When true the real/simulated switch buttons are shown; it is false here, so they stay
	 * hidden.
	 */
	private boolean isShowTest = false;

	/**
	 * Request states of the closure and highway requests, starting at STATE_INIT (-1) and written
	 * from the callback threads.
	 */
	private int mBlockState = -1;

	private int mHighState = -1;

	/**
	 * Last speed in km/h accepted from a real fix; reused when a fix reports more than 200 km/h.
	 */
	private float mCarSpeed = 0;

	private int mSmallMapState = STATE_SHOW;

	/**
	 * Set once the track has a step, so onCameraChange starts drawing segments and re-applying the
	 * bearing.
	 */
	private boolean isUpdatePolyline = false;

	/**
	 * Dashed green template that accumulates every track point added; onResume and onCameraChange
	 * redraw the whole track from it as one polyline.
	 */
	private PolylineOptions options;
	/**
	 * Zoom of the last finished camera move; polylines are shown only at 6 or above.
	 */
	private float mLevel;

	/**
	 * Shared by the track segments added in onCameraChange and the road lines added in
	 * showSelectRoad, so clearing it in either place removes both kinds.
	 */
	private List<Polyline> polylines = new ArrayList<Polyline>();
	private Polyline polyline;
	/**
	 * Index of the closure whose info marker was last created, used to toggle that marker on a
	 * repeated tap.
	 */
	private int mCurrentPosition = -1;
	private LatLng mCurrentLatLng;
	/**
	 * Heading in degrees used for camera bearing, image or marker rotation and the angle sent with
	 * requests; set from the GPS bearing and then replaced by the angle between the last two
	 * points.
	 */
	private float mAngle = 0;
	/**
	 * Start time of the navigation; the elapsed time shown in tvTime is now minus this.
	 */
	private long mTime;
	private float mAnimStartAngle = 0;
	private float mAnimEndAngle = 0;
	private int mAnimCurrentTime = 0;
	private PowerManager.WakeLock mWakeLock;
	private Marker mBlockInfoMarker;
	private static final int MAX_ANIM_TIMES = 10;
	/**
	 * Simulation mode, in which LocationTask generates positions instead of GPS fixes. initMapData
	 * sets it to false, so only the test switch turns it on.
	 */
	private boolean isTest = true;
	private int index;
	/**
	 * Step of one simulated move in degrees; 0.0001 degree of latitude is roughly 11 m.
	 */
	private double offset = 0.0001;
	/**
	 * Defaults: mType 0 is TYPE_NORTH, mScheme 0 is SCHEME_SMALL and mCenter 0 is CENTER_MARKER.
	 */
	private int mType = 0;
	private int mScheme = 0;
	public int mCenter = 0;
	/**
	 * Retries for each chained test request. The counter has to exceed 2, so one request is tried
	 * up to four times before the chain moves on.
	 */
	private static final int MAX_TEST_RETRY_TIMES = 2;
	/**
	 * Number of simulated ticks that keep one random direction before a new one is drawn.
	 */
	private static final int MAX_TIMES = 50;
	/**
	 * 汽车实时导航方法
	 */
	@Override
	protected boolean isOpenLoc() {
		return true;
	}

	private Random random = new Random();
	/**
	 * Tick counter for LocationTask, wrapped back to 0 at MAX_TIMES.
	 */
	private int mCurrentTime = 0;

	/**
	 * Looks up every view of the layout; the colour legend is hidden until traffic-weather colours
	 * arrive.
	 */
	@Override
	protected void initMapView() {
		vTopView = (NaviCarTopView) findView(R.id.nt_navigate_car_top);
		ivLocBg = (ImageView) findView(R.id.iv_navi_bg);
		ivLocArrow = (ImageView) findView(R.id.iv_navi_arrow);
		ivLocDirection = (ImageView) findView(R.id.iv_navi_direct);
		ivSmallMap = (ImageView) findView(R.id.iv_small_map);
		mSmall2DMap = (SmallNavigateMapView) findView(R.id.snmv_map);
		ivClose = (ImageView) findView(R.id.iv_navi_exit);
		tvDistance = (TextView) findView(R.id.tv_navi_distance);
		tvTime = (TextView) findView(R.id.tv_navi_time);
		tvSpeed = (TextView) findView(R.id.tv_navi_speed);
		tvReal = (TextView) findView(R.id.tv_navi_real);
		tvEmulator = (TextView) findView(R.id.tv_navi_emulator);
		llBatchColorsHolder = (LinearLayout) findView(R.id.ll_batches);
		llBatchColorsHolder.setVisibility(View.GONE);
		tvLoc = (TextView) findView(R.id.tv_navi_loc);
		tvHighway = (TextView) findView(R.id.tv_navi_highway);
		tvBlock = (TextView) findView(R.id.tv_navi_block);
	}

	/**
	 * Routes every button click to onTClick and the small map's close callback to hideSmallMap;
	 * camera changes drive track drawing through onCameraChange.
	 */
	@Override
	protected void initMapEvent() {
		mAMap.setOnCameraChangeListener(this);
		ivSmallMap.setOnClickListener(this);
		mSmall2DMap
				.setOnViewClickListener(new SmallNavigateMapView.OnViewClickListener() {
					@Override
					public void onClose() {
						hideSmallMap();
					}
				});
		ivClose.setOnClickListener(this);
		tvReal.setOnClickListener(this);
		tvEmulator.setOnClickListener(this);
		tvLoc.setOnClickListener(this);
		tvHighway.setOnClickListener(this);
		tvBlock.setOnClickListener(this);
	}

	/**
	 * Configures the map, loads the custom style, prepares the dashed track template and starts
	 * text-to-speech before any fix arrives. In CENTER_MARKER mode the three car markers are
	 * created here with a null position; afterShowLocation and LocationTask place them. Counters
	 * and times are reset, isTest is forced false, and checkNet then either offers the network
	 * settings or starts the highway and closure requests.
	 */
	@Override
	protected void initMapData() {
		mAMap.getUiSettings().setRotateGesturesEnabled(false);
		mAMap.getUiSettings().setScaleControlsEnabled(true);
		// Starts at street-level zoom 18, the same zoom the locate button returns to.
		mAMap.moveCamera(CameraUpdateFactory.zoomTo(18));
		// CENTER_ICON keeps the car in the screen centre with overlay images, so every gesture but
		// zoom is disabled; CENTER_MARKER keeps gestures and shows zoom buttons.
		if (mCenter == CENTER_ICON) {
			mAMap.getUiSettings().setAllGesturesEnabled(false);
			mAMap.getUiSettings().setZoomGesturesEnabled(true);
		} else if (mCenter == CENTER_MARKER) {
			mAMap.getUiSettings().setZoomControlsEnabled(true);

		}
		mAMap.setOnMarkerClickListener(this);
		setMapCustomStyleFile(this);
		mAMap.setMapCustomEnable(true);

		options = new PolylineOptions().color(Color.GREEN).width(5)
				.setDottedLine(true);
		// The speech controller is a shared instance torn down in onDestroy with clear,
		// stopSpeaking and destroy; its voice callback fills the top banner through onVoice.
		mTTSManager = TTSController.getInstance(getApplicationContext());
		mTTSManager.init();
		mTTSManager.startSpeaking();
		mTTSManager.setOnVoiceListener(this);
		if (mCenter == CENTER_ICON) {
			ivLocBg.setVisibility(View.VISIBLE);
			ivLocArrow.setVisibility(View.VISIBLE);
			ivLocDirection.setVisibility(View.VISIBLE);
		} else if (mCenter == CENTER_MARKER) {
			ivLocBg.setVisibility(View.GONE);
			ivLocArrow.setVisibility(View.GONE);
			ivLocDirection.setVisibility(View.GONE);
			mBgMarker=mAMap.addMarker(new MarkerOptions().anchor(
					(float) 0.5, (float) 0.5)
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.ship_navi_loc_bg))
					.position(null));
			mArrowMarker=mAMap.addMarker(new MarkerOptions().anchor(
					(float) 0.5, (float) 0.5)
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.ship_navi_loc))
					.position(null));
			mDirectionMarker = mAMap.addMarker(new MarkerOptions()
					.anchor((float) 0.5, (float) 0.5)
					 .icon(BitmapDescriptorFactory
								.fromResource(R.drawable.ship_navi_direct))
					.position(null));
		}
		// In SCHEME_BIG neither the small map nor its reopen button ever appears.
		if (mScheme == SCHEME_BIG) {
			ivSmallMap.setVisibility(View.GONE);
			mSmall2DMap.setVisibility(View.GONE);
		}
		if (isShowTest) {
			tvReal.setVisibility(View.VISIBLE);
			tvEmulator.setVisibility(View.VISIBLE);
		} else {
			tvReal.setVisibility(View.GONE);
			tvEmulator.setVisibility(View.GONE);
		}
		tvDistance.setText("0公里");
		tvTime.setText("0分钟");
		tvSpeed.setText("0");
		// mTime and mLastTime start equal, so the first simulated speed is measured from
		// navigation start.
		mTime = Calendar.getInstance().getTimeInMillis();
		mDistance = 0;
		mLastTime = mTime;
		isTest = false;
		checkNet();
	}

	@Override
	protected int getTitleId() {
		return -1;
	}

	@Override
	protected int getContentId() {
		return R.layout.navigate_car_content;
	}

	@Override
	protected int getBottomId() {
		return R.layout.car_navigate_bottom;
	}

	@Override
	protected void initUI() {
	}

	@Override
	protected void initTheme() {
	}

	@Override
	protected int getStatusColor(){
		return getResources().getColor(R.color.search_green);
	}
	/**
	 * Handles the screen's buttons. The real and simulated buttons act only when they change mode
	 * and then call clearData, so the next fix restarts everything. The locate, highway and
	 * closure buttons set mLocType, highlight the chosen button and dim the other two, and move
	 * the camera; highway and closure first report their request state and restart a failed
	 * request instead of moving.
	 */
	@Override
	protected void onTClick(View view) {
		switch (view.getId()) {
		case R.id.iv_small_map:
			showSmallMap();
			break;
		case R.id.iv_navi_exit:
			closeNavi();
			break;
		case R.id.tv_navi_real:
			if (isTest) {
				isTest = false;
				tvReal.setBackgroundResource(R.drawable.round_corner_g);
				tvReal.setTextColor(Color.WHITE);
				tvEmulator.setBackgroundResource(R.drawable.round_corner_g2);
				tvEmulator.setTextColor(Color.parseColor("#99FFFFFF"));
				clearData();
			}
			break;
		case R.id.tv_navi_emulator:
			if (!isTest) {
				isTest = true;
				tvReal.setBackgroundResource(R.drawable.round_corner_g2);
				tvReal.setTextColor(Color.parseColor("#99FFFFFF"));
				tvEmulator.setBackgroundResource(R.drawable.round_corner_g);
				tvEmulator.setTextColor(Color.WHITE);
				clearData();
			}
			break;
		case R.id.tv_navi_loc:
			// Does nothing until a first position exists.
			if (mCurrentLatLng != null) {
				mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
						mCurrentLatLng, 18));
				if (mLocType != TYPE_LOC) {
					mLocType = TYPE_LOC;
					tvHighway
							.setBackgroundResource(R.drawable.round_corner_g2);
					tvHighway.setTextColor(Color.parseColor("#99FFFFFF"));
					tvLoc.setBackgroundResource(R.drawable.round_corner_g);
					tvLoc.setTextColor(Color.WHITE);

					tvBlock.setBackgroundResource(R.drawable.round_corner_g2);
					tvBlock.setTextColor(Color.parseColor("#99FFFFFF"));
					removeInfoMarker();
				}
			}
			break;
		case R.id.tv_navi_highway:
			// STATE_INIT (-1) and STATE_SUCCESS both reach the last branch, which moves the camera
			// only when road lines exist.
			if (mHighState == STATE_REQUEST) {
				ToastUtil.showShort(mContext, "获取高速交通气象等级中，请稍后");
			} else if (mHighState == STATE_EMPTY) {
				ToastUtil.showShort(mContext, "无高速交通气象等级信息");
			} else if (mHighState == STATE_FAILED) {
				ToastUtil.showShort(mContext, "获取高速交通气象等级信息失败，重试中，请稍后");
				requestWeatherTraffic();
			} else {
				if (polylines != null && !polylines.isEmpty()) {
					mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
							ConstLatLng.HANGZHOU,
							HIGHWAY_MAP_LEVEL));
					if (mLocType != TYPE_HIGHWAY) {
						mLocType = TYPE_HIGHWAY;
						tvLoc.setBackgroundResource(R.drawable.round_corner_g2);
						tvLoc.setTextColor(Color.parseColor("#99FFFFFF"));
						tvHighway
								.setBackgroundResource(R.drawable.round_corner_g);
						tvHighway.setTextColor(Color.WHITE);

						tvBlock.setBackgroundResource(R.drawable.round_corner_g2);
						tvBlock.setTextColor(Color.parseColor("#99FFFFFF"));
						removeInfoMarker();
					}
				}

			}
			break;
		case R.id.tv_navi_block:
			if (mBlockState == STATE_REQUEST) {
				ToastUtil.showShort(mContext, "获取封道信息中，请稍后");
			} else if (mBlockState == STATE_EMPTY) {
				ToastUtil.showShort(mContext, "当前无道路封道");
			} else if (mBlockState == STATE_FAILED) {
				ToastUtil.showShort(mContext, "获取封道信息失败，重试中，请稍后");
				requestBlockRoad();
			} else {
				if (mBlocks != null && !mBlocks.isEmpty()) {
					// The camera moves only on the first press after another mode; a repeated
					// press in closure mode does nothing.
					if (mLocType != TYPE_BLOCK) {
						mLocType = TYPE_BLOCK;
						// One closure is centred without changing zoom; several are fitted into a
						// bounds box with 120 px padding left and right and 40 px top and bottom.
						if (mBlocks.size() == 1) {
							mAMap.animateCamera(CameraUpdateFactory
									.changeLatLng(mBlocks.get(0)));
						} else {
							LatLngBounds.Builder builder = new LatLngBounds.Builder();
							for (LatLng latlng : mBlocks) {
								builder.include(latlng);
							}
							mAMap.animateCamera(CameraUpdateFactory
									.newLatLngBoundsRect(builder.build(), 120,
											120, 40, 40));

						}
						tvBlock.setBackgroundResource(R.drawable.round_corner_g);
						tvBlock.setTextColor(Color.WHITE);
						tvHighway.setBackgroundResource(R.drawable.round_corner_g2);
						tvHighway.setTextColor(Color.parseColor("#99FFFFFF"));
						tvLoc.setBackgroundResource(R.drawable.round_corner_g2);
						tvLoc.setTextColor(Color.parseColor("#99FFFFFF"));
					}

				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Removes and frees the closure info marker, if any; called when leaving closure mode.
	 */
	private void removeInfoMarker() {
		if (mBlockInfoMarker != null) {
			mBlockInfoMarker.remove();
			mBlockInfoMarker.destroy();
			mBlockInfoMarker = null;
		}
	}

	/**
	 * Resets a running navigation when switching between real and simulated modes. Setting
	 * mCurrentLatLng to null makes the next fix take the first-fix branch of afterShowLocation,
	 * which restarts the timers cancelled here. isClear is raised first so uiHandler ignores
	 * messages still queued from the old run. The bearing returns to 0 and the overlay images are
	 * unrotated for whichever mType is active.
	 */
	private void clearData() {
		isClear = true;
		mCurrentLatLng = null;
		tvDistance.setText("0公里");
		tvTime.setText("0");
		tvSpeed.setText("0");
		mAngle = 0;
		mTime = Calendar.getInstance().getTimeInMillis();
		mLastTime = mTime;
		mDistance = 0;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		stopRequest();
		if (mNTimer != null) {
			mNTimer.cancel();
			mNTimer = null;
		}
		
		
		if (mCTimer != null) {
			mCTimer.cancel();
			mCTimer = null;
		}
		if (mType == TYPE_CURRENT) {
			CameraUpdate update = CameraUpdateFactory
					.changeBearing(0);
			mAMap.moveCamera(update);
			ivLocDirection.setRotation(0);
		} else if (mType == TYPE_NORTH) {
			CameraUpdate update = CameraUpdateFactory
					.changeBearing(0);
			mAMap.moveCamera(update);
			ivLocArrow.setRotation(0);
			ivLocBg.setRotation(0);
		}
		mSmall2DMap.clearData();

	}

	/**
	 * Asks for confirmation before leaving; confirming calls mApp.back(), cancelling keeps
	 * navigating.
	 */
	private void closeNavi() {
		showInfo("确认要退出实时导航?", new AbstractBaseActivity.OnDialogClicked() {
			@Override
			public void onConfirm() {
				mApp.back();
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * Shows a blocking exit dialog with msg or the ExitDialog default text. Back and outside taps
	 * cannot dismiss it; its close callback both dismisses it and finishes the activity. Used for
	 * the MESSAGE_OCEAN case.
	 */
	private void showCloseDialog(String msg) {
		Logger.d("show close dialog");
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		final ExitDialog view;
		if (!StringUtils.isNullOrEmpty(msg)) {
			view = new ExitDialog(mContext, msg);
		} else {
			view = new ExitDialog(mContext);
		}
		final AlertDialog dialog = builder.create();
		// show() is skipped while finishing, but the content view and flags are still set on the
		// dialog object.
		if (!isFinishing()) {
			dialog.show();
		}
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		view.setOnCloseListener(new ExitDialog.OnCloseListener() {
			@Override
			public void close() {
				dialog.dismiss();
				CarNavigateActivity.this.finish();
			}
		});
	}

	/**
	 * The back key (code 4, KeyEvent.KEYCODE_BACK) opens the exit confirmation instead of leaving
	 * at once; other keys keep their default handling.
	 */
	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		boolean flag;

		if (keyCode == 4) {
			closeNavi();
			flag = true;
		} else {
			flag = super.onKeyUp(keyCode, event);
		}
		return flag;

	}

	/**
	 * Speech callback: each spoken item with a non-empty title is mirrored into the top banner
	 * view.
	 */
	@Override
	public void onVoice(String title, String text) {
		if (!StringUtils.isNullOrEmpty(title)) {
			vTopView.setData(title, text);
		}

	}

	/**
	 * Forwards lifecycle calls to the small map view, which hosts its own map; the same forwarding
	 * happens in onSaveInstanceState, onResume, onPause and onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSmall2DMap.onCreateMap(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mSmall2DMap.onSaveInstanceStateMap(outState);
	}

	/**
	 * Acquires a bright-screen wake lock once so the display stays on while navigating; it is
	 * released only in onDestroy. When a track polyline exists, all segments are dropped and the
	 * whole track is redrawn from options as one polyline.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mSmall2DMap.onResumeMap();
		if (mWakeLock == null) {
			mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
					.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
							"CarNavi");
			mWakeLock.acquire();
		}
		if (polyline != null && polylines != null) {
			for (Polyline pline : polylines) {
				pline.remove();
			}
			polylines.clear();
			polyline.remove();
			polyline = null;
			polyline = mAMap.addPolyline(options);

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSmall2DMap.onPauseMap();
	}

	/**
	 * Request code 10086 is the one checkNet uses to open the settings screen, so coming back from
	 * settings checks the network again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10086) {
			checkNet();
		}

	}

	/**
	 * Without a network, offers the settings screen, whose result returns through
	 * onActivityResult, or finishes the activity on cancel. With a network, starts the one-off
	 * highway traffic-weather and road-closure requests.
	 */
	private void checkNet() {
		if (!NetUtil.isNetworkAvailable(mContext)) {
			showInfo("网络连接不可用,去设置", "返回", "设置", new AbstractBaseActivity.OnDialogClicked() {

				@Override
				public void onConfirm() {
					Intent intent = null;
					// From API level 11 the wireless settings action is used; older versions open
					// the settings component directly.
					if (Build.VERSION.SDK_INT > 10) {
						intent = new Intent(
								Settings.ACTION_WIRELESS_SETTINGS);
					} else {
						intent = new Intent();
						final ComponentName cn = new ComponentName(
								"com.android.settings",
								"com.android.settings.WirelessSettings");
						intent.setComponent(cn);
						intent.setAction(Intent.ACTION_VIEW);
					}
					startActivityForResult(intent, 10086);
				}

				@Override
				public void onCancel() {
					finish();
				}
			});

		} else {
			requestWeatherTraffic();
			requestBlockRoad();
		}
	}

	/**
	 * Shrinks the small map towards its top-left corner while fading the reopen button in. The
	 * state becomes STATE_HIDE and the map GONE only when the scale animation ends, so taps during
	 * the animation are ignored.
	 */
	private void hideSmallMap() {
		if (mSmallMapState == STATE_SHOW) {
			mSmallMapState = STATE_HIDEING;
			ivSmallMap.setVisibility(View.VISIBLE);
			AlphaAnimation aAnim = new AlphaAnimation(0, 1);
			aAnim.setDuration(ANIM_TIME);
			ScaleAnimation sAnim = new ScaleAnimation((float) 1.0, (float) 0.0,
					(float) 1.0, (float) 0.0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0);
			sAnim.setDuration(ANIM_TIME);
			sAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mSmallMapState = STATE_HIDE;
					mSmall2DMap.setVisibility(View.GONE);
					mSmall2DMap.clearAnimation();
					ivSmallMap.clearAnimation();
				}
			});
			ivSmallMap.startAnimation(aAnim);
			mSmall2DMap.startAnimation(sAnim);
		}
	}

	/**
	 * Reverse of hideSmallMap: grows the small map from its top-left corner while fading the
	 * button out, reaching STATE_SHOW when the animation ends.
	 */
	private void showSmallMap() {
		if (mSmallMapState == STATE_HIDE) {
			mSmallMapState = STATE_SHOWING;
			AlphaAnimation aAnim = new AlphaAnimation(1, 0);
			aAnim.setDuration(ANIM_TIME);
			mSmall2DMap.setVisibility(View.VISIBLE);
			ScaleAnimation sAnim = new ScaleAnimation((float) 0.0, (float) 1.0,
					(float) 0.0, (float) 1.0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0);
			sAnim.setDuration(ANIM_TIME);
			sAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mSmallMapState = STATE_SHOW;
					mSmall2DMap.clearAnimation();
					ivSmallMap.setVisibility(View.GONE);
					ivSmallMap.clearAnimation();
				}
			});
			ivSmallMap.startAnimation(aAnim);
			mSmall2DMap.startAnimation(sAnim);
		}
	}

	/**
	 * 地图方法
	 */
	@Override
	public void onCameraChange(CameraPosition pos) {
		// Called on every camera move; while a track exists it adds one dashed segment for the
		// latest from-to step. At 50 segments it removes them all, including any highway road
		// lines held in the same list, and redraws the full track from options as one polyline.
		// The bearing is then re-applied: mAngle in heading mode, 0 otherwise.
		if (isUpdatePolyline) {
			if (polylines.size() >= 50) {
				if (polyline != null) {
					polyline.remove();
					polyline = null;
				}
				for (Polyline pline : polylines) {
					pline.remove();
				}
				polylines.clear();
				polyline = mAMap.addPolyline(options);
			} else {
				polylines.add(mAMap.addPolyline(new PolylineOptions()
						.add(from).add(to).width(5).color(Color.GREEN)
						.setDottedLine(true)));
			}
			if (mType == TYPE_CURRENT) {
				CameraUpdate update = CameraUpdateFactory
						.changeBearing(mAngle);
				mAMap.moveCamera(update);
			} else {
				CameraUpdate update = CameraUpdateFactory
						.changeBearing(0);
				mAMap.moveCamera(update);
			}

		}
	}

	/**
	 * Records the final zoom, hides every stored polyline below zoom 6 and shows them again at 6
	 * or above; showSelectRoad reads mLevel for the same threshold.
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition pos) {
		mLevel = pos.zoom;
		if (mLevel < 6 && polylines != null && !polylines.isEmpty()) {
			for (Polyline pline : polylines) {
				if (pline != null && pline.isVisible()) {
					pline.setVisible(false);
				}
			}

		} else if (mLevel >= 6 && polylines != null && !polylines.isEmpty()) {
			for (Polyline pline : polylines) {
				if (pline != null && !pline.isVisible()) {
					pline.setVisible(true);
				}
			}
		}

	}

	/**
	 * Copies the asset style_json.json into the app's internal files directory, replacing an older
	 * copy, and points the map's custom style at that path. setCustomMapStylePath takes a file
	 * path, which an asset does not have, so the bytes are written to a real file first.
	 */
	private void setMapCustomStyleFile(Context context) {
		String styleName = "style_json.json";
		FileOutputStream outputStream = null;
		String filePath = null;
		InputStream inputStream = null;
		try {
			inputStream = context.getAssets().open(styleName);
			byte[] b = new byte[inputStream.available()];
			inputStream.read(b);

			filePath = context.getFilesDir().getAbsolutePath();
			File file = new File(filePath + "/" + styleName);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			outputStream = new FileOutputStream(file);
			outputStream.write(b);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null)
					outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		mAMap.setCustomMapStylePath(filePath + "/" + styleName);
	}

	/**
	 * Tapping the closure info marker hides it. Tapping a closure marker centres the camera on it;
	 * the same marker again toggles its info marker, while a different one replaces it with a new
	 * info view built from the BlockRoad at the same index. Returning true consumes the tap; other
	 * markers return false and keep the map's default behaviour.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		boolean result = false;
		if (marker.equals(mBlockInfoMarker)) {
			Logger.d("点击info marker");
			mBlockInfoMarker.setVisible(false);
			result = true;
		} else {
			int position = mBlockMarkers.indexOf(marker);
			if (position > -1) {
				Logger.d("点击marker位置：" + position);
				LatLng latlng = marker.getPosition();

				mAMap.animateCamera(CameraUpdateFactory.changeLatLng(latlng));
				// the info marker may have been removed meanwhile; then it is created again
				if (position == mCurrentPosition && mBlockInfoMarker != null) {
					if (mBlockInfoMarker.isVisible()) {
						mBlockInfoMarker.setVisible(false);
					} else {
						mBlockInfoMarker.setVisible(true);
					}
				} else {
					mCurrentPosition = position;
					BlockRoad blockRoad = mBlockRoads.get(position);
					if (mBlockInfoMarker != null) {
						mBlockInfoMarker.remove();
						mBlockInfoMarker.destroy();
						mBlockInfoMarker = null;
					}
					mBlockInfoMarker = addBlockMarkerInfo(blockRoad);
				}
				result = true;
			}
		}
		return result;
	}

	@Override
	protected boolean isShowGpsMarker() {
		return false;
	}

	/**
	 * Applies mAngle to the camera and car images for the current mCenter and mType. In heading
	 * mode the camera bearing becomes mAngle and the direction image or marker turns; in north
	 * mode the bearing is 0 and the arrow and background turn. Negative angles are brought into
	 * 0..360 by adding 360, e.g. -30 gives -30 % 360 + 360 = 330, since Java's % keeps the sign.
	 */
	private void changeDirection() {
		if (mCenter == CENTER_ICON) {
			if (mType == TYPE_CURRENT) {
				CameraUpdate update = CameraUpdateFactory
						.changeBearing(mAngle);
				mAMap.moveCamera(update);
				// For mAngle 90 the overlay image rotation is 360 - 90 % 360 = 270.
				if (mAngle > 0) {
					ivLocDirection.setRotation(360 - mAngle % 360);
				} else if (mAngle < 0) {
					ivLocDirection.setRotation(mAngle % 360 + 360);
				} else {
					ivLocDirection.setRotation(0);
				}
			} else if (mType == TYPE_NORTH) {
				CameraUpdate update = CameraUpdateFactory
						.changeBearing(0);
				mAMap.moveCamera(update);
				if (mAngle >= 0) {
					ivLocArrow.setRotation(mAngle % 360);
					 ivLocBg.setRotation(mAngle % 360);
				} else if (mAngle < 0) {
					ivLocArrow.setRotation(mAngle % 360 + 360);
					 ivLocBg.setRotation(mAngle % 360 + 360);

				}
			}
		} else if (mCenter == CENTER_MARKER) {
			if (mType == TYPE_CURRENT) {
				CameraUpdate update = CameraUpdateFactory
						.changeBearing(mAngle);
				mAMap.moveCamera(update);
				if (mAngle > 0) {
					mDirectionMarker.setRotateAngle(mAngle % 360);
				} else if (mAngle < 0) {
					mDirectionMarker.setRotateAngle(mAngle % 360 + 360);
				} else {
					mDirectionMarker.setRotateAngle(0);
				}
			} else if (mType == TYPE_NORTH) {
				CameraUpdate update = CameraUpdateFactory
						.changeBearing(0);
				mAMap.moveCamera(update);
				if (mAngle >= 0) {
					// In north mode the markers get 360 - mAngle % 360, e.g. 90 gives 270, while
					// negative angles get mAngle % 360 + 360.
					mBgMarker.setRotateAngle(360-mAngle % 360);
					mArrowMarker.setRotateAngle(360-mAngle % 360);
				} else if (mAngle < 0) {
					mBgMarker.setRotateAngle(mAngle % 360 + 360);
					mArrowMarker.setRotateAngle(mAngle % 360 + 360);
				}
			}
		}
	}

	/**
	 * Same steps as changeDirection; it is reached from MESSAGE_LOCATION2 and from heading-mode
	 * fixes in afterShowLocation.
	 */
	private void changeDirection2() {
		if (mCenter == CENTER_ICON) {
			if (mType == TYPE_CURRENT) {
				CameraUpdate update = CameraUpdateFactory
						.changeBearing(mAngle);
				mAMap.moveCamera(update);
				if (mAngle > 0) {
					ivLocDirection.setRotation(360 - mAngle % 360);
				} else if (mAngle < 0) {
					ivLocDirection.setRotation(mAngle % 360 + 360);
				} else {
					ivLocDirection.setRotation(0);
				}
			} else if (mType == TYPE_NORTH) {
				CameraUpdate update = CameraUpdateFactory
						.changeBearing(0);
				mAMap.moveCamera(update);
				if (mAngle >= 0) {
					ivLocArrow.setRotation(mAngle % 360);
					 ivLocBg.setRotation(mAngle % 360);
				} else if (mAngle < 0) {
					ivLocArrow.setRotation(mAngle % 360 + 360);
					 ivLocBg.setRotation(mAngle % 360 + 360);

				}
			}
		} else if (mCenter == CENTER_MARKER) {
			if (mType == TYPE_CURRENT) {
				CameraUpdate update = CameraUpdateFactory
						.changeBearing(mAngle);
				mAMap.moveCamera(update);
				if (mAngle > 0) {
					mDirectionMarker.setRotateAngle(mAngle % 360);
				} else if (mAngle < 0) {
					mDirectionMarker.setRotateAngle(mAngle % 360 + 360);
				} else {
					mDirectionMarker.setRotateAngle(0);
				}
			} else if (mType == TYPE_NORTH) {
				CameraUpdate update = CameraUpdateFactory
						.changeBearing(0);
				mAMap.moveCamera(update);
				if (mAngle >= 0) {
					mBgMarker.setRotateAngle(360-mAngle % 360);
					mArrowMarker.setRotateAngle(360-mAngle % 360);
				} else if (mAngle < 0) {
					mBgMarker.setRotateAngle(mAngle % 360 + 360);
					mArrowMarker.setRotateAngle(mAngle % 360 + 360);
				}
			}
		}
	}

	/**
	 * Replaces the location options with high-accuracy, continuous fixes every 10000 ms, no
	 * address lookup, active Wi-Fi scanning and mock locations disabled; returns true once the
	 * option is installed on mLocationClient.
	 */
	@Override
	protected boolean isResetLocation() {
		mLocationOption = new AMapLocationClientOption();
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationOption.setNeedAddress(false);
		mLocationOption.setOnceLocation(false);
		mLocationOption.setWifiActiveScan(true);
		mLocationOption.setMockEnable(false);
		mLocationOption.setInterval(10000);
		mLocationClient.setLocationOption(mLocationOption);
		return true;
	}

	/**
	 * Handles each location fix. In simulated mode only the first fix is used: it seeds
	 * mCurrentLatLng and starts LocationTask and the request timers, and later positions come from
	 * LocationTask. In real mode the first fix starts the timers and places the car; every later
	 * fix becomes a from-to step that moves the markers, extends the track, recomputes mAngle from
	 * the two points and updates distance, speed and elapsed time.
	 */
	@Override
	protected void afterShowLocation(AMapLocation amapLocation) {
		if (isTest&&amapLocation!=null&&mCurrentLatLng == null) {
			mCurrentLatLng = new LatLng(amapLocation.getLatitude(),
					amapLocation.getLongitude());
			mAMap.moveCamera(CameraUpdateFactory.changeLatLng(mCurrentLatLng));
			if (mScheme == SCHEME_BIG) {
				options.add(mCurrentLatLng);
			} else if (mScheme == SCHEME_SMALL) {
				mSmall2DMap.updateLocation(amapLocation.getLatitude(),
						amapLocation.getLongitude(), isTest);
			}
			startTest();
			startRequest();
			isClear = false;
		} else if (!isTest&&amapLocation!=null) {
			// The GPS bearing is used as is for the first fix only; later fixes overwrite it with
			// the angle between the previous and the new point.
			mAngle = amapLocation.getBearing();
			if (mCurrentLatLng == null) {
				startRequest();
				LatLng currentLatLng = new LatLng(amapLocation.getLatitude(),
						amapLocation.getLongitude());
				options.add(currentLatLng);
				if (mCenter == CENTER_MARKER) {
					mDirectionMarker.setPosition(currentLatLng);
					mBgMarker.setPosition(currentLatLng);
					mArrowMarker.setPosition(currentLatLng);
				}
				changeDirection();
				if (mScheme == SCHEME_SMALL) {
					mSmall2DMap.updateLocation(amapLocation.getLatitude(),
							amapLocation.getLongitude(), isTest);
				}
				isClear = false;
				mCurrentLatLng = currentLatLng;
				if (mLocType == TYPE_LOC) {
					mAMap.moveCamera(CameraUpdateFactory
							.changeLatLng(currentLatLng));
				}

			} else {
				from = mCurrentLatLng;
				to = new LatLng(amapLocation.getLatitude(),
						amapLocation.getLongitude());
				float distance = AMapUtils.calculateLineDistance(
						mCurrentLatLng,
						to);
				// A fix more than 1000 m from the previous one is not drawn or counted. The markers,
				// distance and speed stay as they were; later fixes are measured from it.
				if (distance > 1000) {
					mCurrentLatLng = to;
					return;
				}
				if (mCenter == CENTER_MARKER) {
					mDirectionMarker.setPosition(to);
					mBgMarker.setPosition(to);
					mArrowMarker.setPosition(to);
				}
				if (mScheme == SCHEME_BIG) {
					options.add(to);
					isUpdatePolyline = true;
					mAngle = (float) AngleUtil.getAngle(
							from.latitude,
							from.longitude, to.latitude,
							to.longitude);
					// In north mode the bearing set here is put back to 0 by changeDirection,
					// which turns the arrow images instead.
					if (mType == TYPE_NORTH) {
						CameraUpdate update = CameraUpdateFactory
								.changeBearing(mAngle);
						mAMap.moveCamera(update);
						changeDirection();
					} else if (mType == TYPE_CURRENT) {
						changeDirection2();
					}

				} else if (mScheme == SCHEME_SMALL) {
					mSmall2DMap.updateLocation(amapLocation.getLatitude(),
							amapLocation.getLongitude(), isTest);
					mAngle = (float) AngleUtil.getAngle(
							from.latitude,
							from.longitude, to.latitude,
							to.longitude);
					if (mType == TYPE_NORTH) {
						CameraUpdate update = CameraUpdateFactory
								.changeBearing(mAngle);
						mAMap.moveCamera(update);
						changeDirection();
					} else if (mType == TYPE_CURRENT) {
						changeDirection2();
					}
				}
				// Steps of 10 m or less are left out of the total, e.g. a 6 m drift adds nothing,
				// but they still move the markers and the track.
				if (distance > 10) {
					this.mDistance += distance;
				}
				tvDistance
						.setText(StringUtils.getDistance((int) this.mDistance));
				// getSpeed is metres per second; multiplying by 3600/1000 gives km/h, e.g. 20 m/s
				// gives 72. Readings above 200 km/h are replaced by the last accepted speed in
				// mCarSpeed.
				float speed = amapLocation.getSpeed() * 3600f / 1000;
				if (speed > 200) {
					speed = mCarSpeed;
				} else {
					mCarSpeed = speed;
				}
				tvSpeed.setText((int) speed + "");
				mCurrentLatLng = new LatLng(amapLocation.getLatitude(),
						amapLocation.getLongitude());
				if (mLocType == TYPE_LOC) {
					mAMap.moveCamera(CameraUpdateFactory
							.changeLatLng(mCurrentLatLng));
				}
				mLastTime = Calendar.getInstance().getTimeInMillis();
				Logger.d("当前位置信息:" + mCurrentLatLng.latitude + ":"
						+ mCurrentLatLng.longitude);
				tvTime.setText(StringUtils.getTime2(Calendar.getInstance()
						.getTimeInMillis()
						- this.mTime));

			}
		}
	}

	/**
	 * Starts LocationTask once: first tick after 100 ms, then every second; the null check keeps a
	 * second call from starting another timer.
	 */
	private void startTest() {
		if (mTimer == null) {
			mTimer = new Timer();
			LocationTask task = new LocationTask();
			mTimer.schedule(task, 100, 1000);
		}
	}

	private void stopTest() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Cancels the simulation, heading and request timers, shuts down speech and the small map, and
	 * releases the wake lock taken in onResume.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopTest();
		if (mCTimer != null) {
			mCTimer.cancel();
			mCTimer = null;
		}
		if (mNTimer != null) {
			mNTimer.cancel();
			mNTimer = null;
		}
		mSmall2DMap.onDestroyMap();
		mTTSManager.clear();
		mTTSManager.stopSpeaking();
		mTTSManager.destroy();
		stopRequest();
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	/**
	 * 定时请求
	 */

	private Timer mWeatherTimer;
	/**
	 * Periodic request timers created by startRequest and cancelled by stopRequest; null means not
	 * running.
	 */
	private Timer mWeatherFiveTimer;
	private Timer mWeatherThirtyTimer;
	private Timer mWeatherFiftyTimer;

	/**
	 * Starts the periodic requests once per run: 5 km weather at once and every 3 minutes,
	 * disasters after 30 s and every 5 minutes, 50 km weather after 60 s and every 8 minutes. Each
	 * timer is created only while its field is null, so calls from both first-fix branches of
	 * afterShowLocation cannot double them. The tasks run on the timers' own threads and reach the
	 * UI only through uiHandler.
	 */
	private void startRequest() {

		if (mWeatherFiveTimer == null) {
			mWeatherFiveTimer = new Timer();
			mWeatherFiveTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					requestWeather();
				}
			}, 0, TIME_FIVE_INTERVAL);
		}

		if (mWeatherThirtyTimer == null) {
			mWeatherThirtyTimer = new Timer();
			mWeatherThirtyTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					requestDisaster();
				}
			}, 30 * 1000, TIME_THIRTY_INTERVAL);
		}
		if (mWeatherFiftyTimer == null) {
			mWeatherFiftyTimer = new Timer();
			mWeatherFiftyTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					requestFiftyWeather();
				}
			}, 60 * 1000, TIME_FIFTY_INTERVAL);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {

			}
		}).start();
	}

	/**
	 * Cancels and clears every request timer, including the test chain timer; called by clearData
	 * and onDestroy, after which startRequest can start them again.
	 */
	private void stopRequest() {
		if (mWeatherTimer != null) {
			mWeatherTimer.cancel();
			mWeatherTimer = null;
		}
		if (mWeatherFiveTimer != null) {
			mWeatherFiveTimer.cancel();
			mWeatherFiveTimer = null;
		}
		if (mWeatherFiftyTimer != null) {
			mWeatherFiftyTimer.cancel();
			mWeatherFiftyTimer = null;
		}
		if (mWeatherThirtyTimer != null) {
			mWeatherThirtyTimer.cancel();
			mWeatherThirtyTimer = null;
		}
		if (mTestTimer != null) {
			mTestTimer.cancel();
			mTestTimer = null;
		}
	}

	/**
	 * 获取五公里天气信息
	 * 
	 */
	private void showRemind(String result) {

		// The response is a RequestState whose result is itself JSON holding a Remind; only a
		// successful state with non-empty real text is passed to playText, labelled as 5 km ahead.
		// Malformed JSON is logged and otherwise ignored.
		try {
			RequestState state = JSON.parseObject(result, RequestState.class);
			if (state != null && state.isStatus()) {
				Remind remind = JSON.parseObject(state.getResult(),
						Remind.class);
				if (remind != null && !StringUtils.isNullOrEmpty(remind.getReal())) {
					playText(remind.getReal(), "前方5公里");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取五十公里天气信息
	 * 
	 */
	private void showFiftyRemind(String result) {

		// Same parsing as showRemind, labelled as 50 km ahead.
		try {
			RequestState state = JSON.parseObject(result, RequestState.class);
			if (state != null && state.isStatus()) {
				Remind remind = JSON.parseObject(state.getResult(),
						Remind.class);
				if (remind != null &&! StringUtils.isNullOrEmpty(remind.getReal())) {
					playText(remind.getReal(), "前方50公里");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Asks for the reminder 5 km ahead of the inherited mLocation along the whole-degree heading
	 * (int) mAngle. A non-null result becomes MESSAGE_WEATHER_SUCCESS carrying the response, which
	 * uiHandler treats as a JSON string; null becomes MESSAGE_WEATHER_EMPTY, and a failure
	 * MESSAGE_WEATHER_FAILED with a default text when none is given.
	 */
	private void requestWeather() {
		RemindApi api = new RemindApi();
		api.getRemind(mLocation.getLongitude(), mLocation.getLatitude(),
				(int) mAngle, 5, new ApiCallback() {
					@Override
					public <T> void onSucceed(T t) {
						if (t != null) {
							uiHandler.sendMessage(uiHandler.obtainMessage(
									MESSAGE_WEATHER_SUCCESS, t));
						} else {
							uiHandler.sendEmptyMessage(MESSAGE_WEATHER_EMPTY);

						}
					}

					@Override
					public void onFailed(String msg) {
						if (StringUtils.isNullOrEmpty(msg)) {
							msg = "获取前方5公里天气信息失败";
						}
						uiHandler.sendMessage(uiHandler.obtainMessage(
								MESSAGE_WEATHER_FAILED, msg));

					}
				});
	}

	/**
	 * Same request with a 50 km range; its outcomes map to the MESSAGE_WEATHER_FIFTY codes.
	 */
	private void requestFiftyWeather() {
		RemindApi api = new RemindApi();
		api.getRemind(mLocation.getLongitude(), mLocation.getLatitude(),
				(int) mAngle, 50, new ApiCallback() {
					@Override
					public <T> void onSucceed(T t) {
						if (t != null) {
							uiHandler.sendMessage(uiHandler.obtainMessage(
									MESSAGE_WEATHER_FIFTY_SUCCESS, t));
						} else {
							uiHandler.sendEmptyMessage(MESSAGE_WEATHER_FIFTY_EMPTY);
						}
					}

					@Override
					public void onFailed(String msg) {
						if (StringUtils.isNullOrEmpty(msg)) {
							msg = "获取前方5公里天气信息失败";
						}
						uiHandler.sendMessage(uiHandler.obtainMessage(
								MESSAGE_WEATHER_FIFTY_FAILED, msg));
					}
				});
	}

	/**
	 * Requests disasters ahead of the current position and heading. Forecast text, if any, is
	 * posted for speaking. When disasters are listed, their raw positions go to
	 * MESSAGE_DISASTER_AREA so the small map can fit them; each position is then converted from
	 * GPS to map coordinates, given a new slot in mDisasterPoints and mDisasterImages, and its
	 * icon downloaded. The icon callback stores BitmapUtils.reSize(bitmap, 2f) in the slot and
	 * posts the slot index in arg1, after which uiHandler places the marker.
	 */
	private void requestDisaster() {
		NaviApi api = new NaviApi();
		api.getNearbyDisaster("" + mLocation.getLatitude(),
				"" + mLocation.getLongitude(), "" + (int) mAngle,
				new NearbyCallback() {
					@Override
					public void onSucceed(final Remind remind) {
						if (remind == null) {
							uiHandler.sendMessage(uiHandler
									.obtainMessage(MESSAGE_DISASTER_EMPTY));
						} else {
							if (StringUtils.isNullOrEmpty(remind.getForecast())) {
								uiHandler
										.sendEmptyMessage(MESSAGE_DISASTER_TEXT_EMPTY);
							} else {
								uiHandler.sendMessage(uiHandler
										.obtainMessage(
												MESSAGE_DISASTER_TEXT_SUCCESS,
												remind.getForecast()));

							}
							if (remind.getDisasters() != null
									&& !remind.getDisasters().isEmpty()) {
								List<LatLng> list = new ArrayList<LatLng>();
								for (Disaster disaster : remind.getDisasters()) {
									if (disaster != null) {
										LatLng latlng = new LatLng(disaster
												.getLatitude(), disaster
												.getLongitude());
										list.add(latlng);

									}
								}
								uiHandler.sendMessage(uiHandler.obtainMessage(
										MESSAGE_DISASTER_AREA, list));
								for (int i = 0; i < remind.getDisasters()
										.size(); i++) {
									final Disaster disaster = remind.getDisasters()
											.get(i);
									final LatLngP p = new LatLngP();
									CoordinateConverter converter = new CoordinateConverter(
											mContext);
									converter.from(CoordinateConverter.CoordType.GPS);
									converter.coord(new LatLng(disaster
											.getLatitude(), disaster
											.getLongitude()));
									LatLng latlng = converter.convert();
									Logger.d("转换后经纬度点:(" + latlng.latitude + ","
											+ latlng.longitude + "),"
											+ disaster.getIcon());
									p.lat = latlng.latitude;
									p.lng = latlng.longitude;
									mDisasterPoints.add(p);
									// The null placeholder keeps mDisasterImages the same length
									// as mDisasterPoints, so the icon callback can set its slot by
									// index.
									mDisasterImages.add(null);

									NaviApi api = new NaviApi();
									// the slot just reserved: the lists keep the earlier requests' entries
									api.getImage(mDisasterPoints.size() - 1,
											disaster.getIcon(),
											new NaviApi.ImageCallback() {
												@Override
												public void onFailed(int index,
														String msg) {
													mDisasterImages.set(index,
															null);
													 Message msg2 = Message
													 .obtain();
													 msg2.what =
													 MESSAGE_DISASTER_IMAGE_FAILED;
													 msg2.arg1 = index;
													 uiHandler
													 .sendMessage(msg2);
												}

												@Override
												public void onSuccess(
														int index, Bitmap bitmap) {
													if (bitmap == null) {
														uiHandler
																.sendEmptyMessage(MESSAGE_DISASTER_IMAGE_EMPTY);
													} else {
														Bitmap bitmap2 = BitmapUtils
																.reSize(
																		bitmap,
																		2f);
														mDisasterImages.set(
																index, bitmap2);
														Message msg2 = Message
																.obtain();
														msg2.what = MESSAGE_DISASTER_IMAGE_SUCCESS;
														msg2.arg1 = index;
														uiHandler
																.sendMessage(msg2);
													}
												}
											});
								}
							} else {
								uiHandler
										.sendMessage(uiHandler
												.obtainMessage(MESSAGE_DISASTER_IMAGE_EMPTY));

							}

						}

					}

					@Override
					public void onFailed(String msg1) {
						String msg = msg1;
						if (StringUtils.isNullOrEmpty(msg)) {
							msg = "获取前方30公里灾害性天气失败";
						}
						Message mes = Message.obtain();
						mes.what = MESSAGE_DISASTER_FAILED;
						mes.obj = msg;
						uiHandler.sendMessage(mes);
					}
				});
	}

	/**
	 * Fetches highway traffic-weather data on a new thread unless a request is already running.
	 * Road lines set STATE_SUCCESS and reach showSelectRoad through uiHandler, and a colour legend
	 * is posted separately. A null or empty road list sets STATE_EMPTY and an error STATE_FAILED,
	 * which the highway button uses to retry.
	 */
	private void requestWeatherTraffic() {
		if (mHighState != STATE_REQUEST) {
			mHighState = STATE_REQUEST;
			new Thread() {
				@Override
				public void run() {
					WeatherService.getInstance().getWeatherTraffic(
							new WeatherTrafficCallback() {
								@Override
								public void onWeatherTraffic(int code,
										String msg, String detail,
										List<RoadInfo> roads) {

									if (roads != null && !roads.isEmpty()) {
										mHighState = STATE_SUCCESS;
										uiHandler
												.sendMessage(uiHandler
														.obtainMessage(
																MESSAGE_WEATHER_TRAFFIC_SUCCESS,
																roads));
									} else {
										mHighState = STATE_EMPTY;
										uiHandler
												.sendEmptyMessage(MESSAGE_WEATHER_TRAFFIC_EMPTY);

									}
								}

								@Override
								public void onRainbow(int code, String msg,
										String detail,
										List<ColorBatch> batches) {
									if (batches != null && !batches.isEmpty()) {
										uiHandler
												.sendMessage(uiHandler
														.obtainMessage(
																MESSAGE_WEATHER_TRAFFIC_RAINBOW_SUCCESS,
																batches));
									} else {
										uiHandler
												.sendEmptyMessage(MESSAGE_WEATHER_TRAFFIC_RAINBOW_EMPTY);
									}
								}

								@Override
								public void onFailed(int code, String msg,
										String detail) {
									mHighState = STATE_FAILED;
									uiHandler
											.sendMessage(uiHandler
													.obtainMessage(
															MESSAGE_WEATHER_TRAFFIC_FAILED,
															msg));
								}
							});
				}

			}.start();
		}
	}

	/**
	 * Shows the legend holder and lets RainbowUtil fill it with the colour batches.
	 */
	private void showBatchColors(List<ColorBatch> batches) {
		llBatchColorsHolder.setVisibility(View.VISIBLE);
		Logger.d("显色色标");
		RainbowUtil.showColorBatch(llBatchColorsHolder, batches);

	}

	/**
	 * Redraws the highway road lines on the UI thread. Each RoadInfo holds arrays of points; each
	 * point is converted from Mercator through BaseAppMothod.mercatroToLocation and a new polyline
	 * begins whenever the point level changes, the boundary point starting the next piece so the
	 * pieces join. For levels 1,1,2,2 the first piece is p0..p2 and the second p2..p3. selectRoad
	 * records the middle point of the first array only to signal that something was drawn.
	 */
	public void showSelectRoad(List<RoadInfo> roads) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
                 RoadPoint selectRoad = null;
				// Lines already held, including track segments, are taken off the map before the
				// new road lines are added.
				if (polylines != null && !polylines.isEmpty()) {
					for (Polyline line : polylines) {
						line.remove();
					}
				} else {
					polylines = new ArrayList<Polyline>();
				}

				for (int i = 0; i < roads.size(); i++) {
					Location latlng = new Location("");
					RoadInfo info = roads.get(i);
					for (int j = 0; j < info.getList().size(); j++) {
						RoadPoint[] points = info.getList().get(j);
				
						List<LatLng> list = new ArrayList<LatLng>();
						PolylineOptions options = new PolylineOptions();
						int level = 0;
						for (int k = 0; k < points.length; k++) {
							if (k == 0) {
								level = points[k].getiLevel();
							}
							latlng.setLatitude(points[k].getLatitude());
							latlng.setLongitude(points[k].getLongitude());
							latlng = BaseAppMothod.mercatroToLocation(latlng);
							list.add(new LatLng(latlng.getLatitude(), latlng
									.getLongitude()));
							if (level != points[k].getiLevel()) {
								options.addAll(list);
								polylines.add(mAMap.addPolyline(options));
								options = new PolylineOptions();
								list = new ArrayList<LatLng>();
								list.add(new LatLng(latlng.getLatitude(), latlng
										.getLongitude()));
								level = points[k].getiLevel();
							}
							// The colour is set at every point, so a piece takes the colour of the
							// last point set before it is drawn; at a level change that is the
							// previous point's colour.
							options.color(points[k].getColor());
							if (k == (points.length / 2) && selectRoad == null) {
								selectRoad = new RoadPoint();
								selectRoad.setLatitude(latlng.getLatitude());
								selectRoad.setLongitude(latlng.getLongitude());
							}
							if (k == (points.length - 1)) {
								options.addAll(list);
								// The final piece of each array is added hidden when the last zoom
								// was below 6, matching onCameraChangeFinish.
								if (mLevel>=6){
									polylines.add(mAMap.addPolyline(options));
								}else{
									polylines.add(mAMap.addPolyline(options.visible(false)));
								}
							}
						}
					}
				}
				// Zooms to 8 only when the user is already in highway mode and something was
				// drawn.
				if (selectRoad != null && mLocType == TYPE_HIGHWAY) {
					CameraUpdate update = CameraUpdateFactory.zoomTo(8);
					mAMap.moveCamera(update);
				}
			}
		});
	}

	/**
	 * Fetches road closures unless a request is running. A non-empty list is stored in mBlockRoads
	 * before STATE_SUCCESS and MESSAGE_BLOCK_SUCCESS are set, so showBlockRoad sees it; empty and
	 * failed results set the states the closure button reports.
	 */
	private void requestBlockRoad() {
		if (mBlockState != STATE_REQUEST) {
			mBlockState = STATE_REQUEST;
			WeatherService.getInstance().getBlockRoads(new BlockRoadCallback() {
				@Override
				public void onSuccess(int code, String msg, String detail,
						List<BlockRoad> blockRoads) {
					if (blockRoads != null && !blockRoads.isEmpty()) {
						mBlockRoads = blockRoads;
						mBlockState = STATE_SUCCESS;
						uiHandler.sendEmptyMessage(MESSAGE_BLOCK_SUCCESS);

					} else {
						mBlockState = STATE_EMPTY;
						uiHandler.sendEmptyMessage(MESSAGE_BLOCK_EMPTY);
					}
				}

				@Override
				public void onFailed(int code, String msg, String detail) {
					if (StringUtils.isNullOrEmpty(msg)) {
						msg = "获取封道信息失败";
					}
					mBlockState = STATE_FAILED;
					uiHandler
							.sendMessage(uiHandler.obtainMessage(
									MESSAGE_BLOCK_FAILED, msg));
				}
			});
		}
	}

	/**
	 * Replaces all closure markers: old ones are removed and destroyed, then one marker and one
	 * position are added per BlockRoad in list order, keeping mBlockMarkers, mBlocks and
	 * mBlockRoads index-aligned.
	 */
	private void showBlockRoad() {
		if (mBlockMarkers != null && !mBlockMarkers.isEmpty()) {
			for (Marker marker : mBlockMarkers) {
				marker.remove();
				marker.destroy();
			}
			mBlockMarkers.clear();
		}
		if (mBlockRoads != null && !mBlockRoads.isEmpty()) {
			mBlocks.clear();
			for (BlockRoad blockRoad : mBlockRoads) {
				mBlockMarkers.add(addBlockMarker(blockRoad));
				mBlocks.add(new LatLng(blockRoad.getLat(), blockRoad.getLon()));
			}
		}

	}

	/**
	 * Creates a closure icon marker anchored at its bottom centre. Returns null for a null road or
	 * for coordinates outside ±90 latitude or ±180 longitude; showBlockRoad still stores that null
	 * so indices stay aligned.
	 */
	private Marker addBlockMarker(BlockRoad blockRoad) {
		Marker marker = null;
		if (blockRoad != null) {
			double latitude = blockRoad.getLat();
			double longitude = blockRoad.getLon();
			if (latitude > 90 || latitude < -90 || longitude > 180
					|| longitude < -180) {
				return marker;
			}
			BlockIconView view = new BlockIconView(mContext);

			marker = mAMap.addMarker(new MarkerOptions().anchor(
					(float) 0.5, (float) 1.0)
					.icon(BitmapDescriptorFactory.fromView(view))
					.position(new LatLng(latitude, longitude)));
		}
		return marker;

	}

	/**
	 * Builds the info marker for one closure from a BlockRoadView; a tap inside the view removes
	 * and destroys mBlockInfoMarker. Same range check and anchor as addBlockMarker.
	 */
	private Marker addBlockMarkerInfo(BlockRoad blockRoad) {
		Marker marker = null;
		if (blockRoad != null) {
			double latitude = blockRoad.getLat();
			double longitude = blockRoad.getLon();
			if (latitude > 90 || latitude < -90 || longitude > 180
					|| longitude < -180) {
				return marker;
			}
			BlockRoadView view = new BlockRoadView(mContext);
			view.setData(blockRoad);
			view.setOnViewClickListener(new BaseLinearLayout.OnViewClickListener() {
				@Override
				public void onViewClick(int position) {
					if (mBlockInfoMarker != null) {
						mBlockInfoMarker.remove();
						mBlockInfoMarker.destroy();
						mBlockInfoMarker = null;
					}
				}
			});
			marker = mAMap.addMarker(new MarkerOptions().anchor(
					(float) 0.5, (float) 1.0)
					.icon(BitmapDescriptorFactory.fromView(view))
					.position(new LatLng(latitude, longitude)));
		}
		return marker;

	}

	/**
	 * Simulated GPS, run on the timer thread each second. It steps mCurrentLatLng by offset in one
	 * of seven directions, redrawn at random every MAX_TIMES ticks, adds the step to mDistance,
	 * extends the track in SCHEME_BIG and recomputes mAngle, then posts MESSAGE_LOCATION in
	 * heading mode or MESSAGE_LOCATION2 in north mode so uiHandler updates texts and images. It
	 * needs mCurrentLatLng set, which afterShowLocation does before startTest.
	 */
	private class LocationTask extends TimerTask {
		@Override
		public void run() {
			LatLng oldLatlng = mCurrentLatLng;
			LatLng newLatlng = mCurrentLatLng;
			from = new LatLng(mCurrentLatLng.latitude,
					mCurrentLatLng.longitude);
			if (mCurrentTime >= MAX_TIMES) {
				mCurrentTime = 0;
			}
			if (mCurrentTime==0){
				// nextInt(7) gives 0..6: 0 north-east, 1 north-west, 2 south-east, 3 south, 4
				// north, 5 east, 6 west.
				index = random.nextInt(7);
			}
			if (index == 0) {
				newLatlng = new LatLng(mCurrentLatLng.latitude + offset,
						mCurrentLatLng.longitude + offset);
			} else if (index == 1) {
				newLatlng = new LatLng(mCurrentLatLng.latitude + offset,
						mCurrentLatLng.longitude - offset);
			} else if (index == 2) {
				newLatlng = new LatLng(mCurrentLatLng.latitude - offset,
						mCurrentLatLng.longitude + offset);
			} else if (index == 3) {
				newLatlng = new LatLng(mCurrentLatLng.latitude - offset,
						mCurrentLatLng.longitude);
			} else if (index == 4) {
				newLatlng = new LatLng(mCurrentLatLng.latitude + offset,
						mCurrentLatLng.longitude);
			} else if (index == 5) {
				newLatlng = new LatLng(mCurrentLatLng.latitude,
						mCurrentLatLng.longitude + offset);
			} else if (index == 6) {
				newLatlng = new LatLng(mCurrentLatLng.latitude,
						mCurrentLatLng.longitude - offset);
			}
			
			to = newLatlng;
			mDistance += AMapUtils.calculateLineDistance(
					from,
					to);
			if (mScheme == SCHEME_BIG) {
				if (mType == TYPE_CURRENT) {
					isUpdatePolyline = true;
					if (mLocType == TYPE_LOC) {
						mAMap.moveCamera(CameraUpdateFactory
								.changeLatLng(newLatlng));
					}
					options.add(newLatlng);
					mAngle = (float) AngleUtil.getAngle(oldLatlng.latitude,
							oldLatlng.longitude, newLatlng.latitude,
							newLatlng.longitude);
					if (mCenter == CENTER_MARKER) {
						// The markers are placed at the previous point, one tick behind the
						// camera, which moves to the new point.
						mBgMarker.setPosition(oldLatlng);
						mArrowMarker.setPosition(oldLatlng);
						mDirectionMarker.setPosition(oldLatlng);	
					}
                    mCurrentLatLng=newLatlng;
					uiHandler.sendEmptyMessage(MESSAGE_LOCATION);
					mCurrentTime++;

				} else if (mType == TYPE_NORTH) {
					isUpdatePolyline = true;
					if (mLocType == TYPE_LOC) {
						mAMap.moveCamera(CameraUpdateFactory
								.changeLatLng(newLatlng));
					}
					if (mCenter == CENTER_MARKER) {
						mBgMarker.setPosition(oldLatlng);
						mArrowMarker.setPosition(oldLatlng);
						mDirectionMarker.setPosition(oldLatlng);
					}
					options.add(newLatlng);
					mAngle = (float) AngleUtil.getAngle(oldLatlng.latitude,
							oldLatlng.longitude, newLatlng.latitude,
							newLatlng.longitude);
					mCurrentLatLng = newLatlng;
					uiHandler.sendEmptyMessage(MESSAGE_LOCATION2);
					mCurrentTime++;
				}
			} else if (mScheme == SCHEME_SMALL) {
				if (mLocType == TYPE_LOC) {
					mAMap.moveCamera(CameraUpdateFactory
							.changeLatLng(newLatlng));
				}
				mAngle = (float) AngleUtil.getAngle(oldLatlng.latitude,
						oldLatlng.longitude, newLatlng.latitude,
						newLatlng.longitude);
				mCurrentLatLng=newLatlng;
				if (mCenter == CENTER_MARKER) {
					mBgMarker.setPosition(oldLatlng);
					mArrowMarker.setPosition(oldLatlng);
					mDirectionMarker.setPosition(oldLatlng);
				}
				if (mType == TYPE_CURRENT) {
					uiHandler.sendEmptyMessage(MESSAGE_LOCATION);
				} else if (mType == TYPE_NORTH) {
					uiHandler.sendEmptyMessage(MESSAGE_LOCATION2);
				}
				mCurrentTime++;
			}
			// Speed in km/h is metres times 3600 divided by elapsed milliseconds, e.g. 10 m in
			// 1000 ms gives 36, shown as "36.0" from the whole part and the first decimal.
			long current = Calendar.getInstance().getTimeInMillis();
			if (current > mLastTime) {
				float speed = AMapUtils.calculateLineDistance(
						from,
						to)
						* 60
						* 60
						/ (current - mLastTime);
				
				if (speed > 0) {
					mSpeed = (int) speed + "." + (int) (speed * 10 % 10);
				} else {
					// A zero speed is shown as "0.00".
					mSpeed = "0." + (int) ((10*speed) % 10)+""+(int)((100f*speed) % 100);
				}
			}
			mLastTime = current;

		}
	}

	/**
	 * Runs on the main thread and applies every result posted by timers and callbacks. All
	 * messages are dropped while the activity is finishing or isClear is set, so work from before
	 * clearData cannot touch the reset screen.
	 */
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (isFinishing() || isClear) {
				return;
			}

			switch (msg.what) {
			case MESSAGE_WEATHER_TRAFFIC_RAINBOW_SUCCESS:
				showBatchColors((List<ColorBatch>) msg.obj);
				break;
			case MESSAGE_WEATHER_TRAFFIC_RAINBOW_EMPTY:
				ToastUtil.showShort(mContext, "无交通气象等级分布色标信息");
				break;
			case MESSAGE_WEATHER_TRAFFIC_EMPTY:
				ToastUtil.showShort(mContext, "无交通气象等级分布信息");
				break;
			case MESSAGE_WEATHER_TRAFFIC_SUCCESS:
				showSelectRoad((List<RoadInfo>) msg.obj);
				break;
			case MESSAGE_WEATHER_TRAFFIC_FAILED:
				ToastUtil.showShort(mContext, (String) msg.obj);
				Logger.d("交通气象等级分布失败:" + msg.obj);
				break;
			case MESSAGE_OCEAN:
				showCloseDialog("当前为海洋,退出实时导航");
				break;
			case MESSAGE_LOCATION:
				tvDistance.setText(StringUtils
						.getDistance((int) CarNavigateActivity.this.mDistance));
				tvTime.setText(StringUtils.getTime2(Calendar.getInstance()
						.getTimeInMillis()
						- CarNavigateActivity.this.mTime));
				tvSpeed.setText(CarNavigateActivity.this.mSpeed);
				if (CarNavigateActivity.this.mScheme == SCHEME_SMALL) {
					mSmall2DMap
							.updateLocation(
									CarNavigateActivity.this.mCurrentLatLng.latitude,
									CarNavigateActivity.this.mCurrentLatLng.longitude,
									isTest);
				}
				changeDirection();
				break;
			case MESSAGE_LOCATION2:
				tvDistance.setText(StringUtils
						.getDistance((int) CarNavigateActivity.this.mDistance));
				tvTime.setText(StringUtils.getTime2(Calendar.getInstance()
						.getTimeInMillis()
						- CarNavigateActivity.this.mTime));
				tvSpeed.setText(CarNavigateActivity.this.mSpeed);
				if (CarNavigateActivity.this.mScheme == SCHEME_SMALL) {
					mSmall2DMap
							.updateLocation(
									CarNavigateActivity.this.mCurrentLatLng.latitude,
									CarNavigateActivity.this.mCurrentLatLng.longitude,
									isTest);
				}
				changeDirection2();
				break;
			case MESSAGE_WEATHER_SUCCESS:
				mCurrentWeatherTimes = 0;
				showRemind((String) msg.obj);
				break;
			case MESSAGE_WEATHER_FAILED:
				mCurrentWeatherTimes++;
				if (mCurrentWeatherTimes > MAX_REQUEST_TIMES) {
					ToastUtil.showShort(mContext, (String) msg.obj);
					mCurrentWeatherTimes = 0;
				} else {
					requestWeather();
				}
				break;

			case MESSAGE_WEATHER_FIFTY_SUCCESS:
				mCurrentWeatherFiftyTimes = 0;
				showFiftyRemind((String) msg.obj);
				break;
			case MESSAGE_WEATHER_FIFTY_EMPTY:
				mCurrentWeatherFiftyTimes = 0;
				break;
			case MESSAGE_WEATHER_FIFTY_FAILED:
				mCurrentWeatherFiftyTimes++;
				if (mCurrentWeatherFiftyTimes > MAX_REQUEST_TIMES) {
					ToastUtil.showShort(mContext, (String) msg.obj);
					mCurrentWeatherFiftyTimes = 0;
				} else {
					requestFiftyWeather();
				}
				break;
			case MESSAGE_WEATHER_EMPTY:
				mCurrentWeatherTimes = 0;
				break;
			// A disaster failure that is reported also removes the small map's disaster markers.
			case MESSAGE_DISASTER_FAILED:
				mCurrentDisasterTimes++;
				if (mCurrentDisasterTimes > MAX_REQUEST_TIMES) {
					ToastUtil.showShort(mContext, (String) msg.obj);
					mCurrentDisasterTimes = 0;
					mSmall2DMap.clearDisasterMarker();
				} else {
					requestDisaster();
				}
				break;
			case MESSAGE_DISASTER_EMPTY:
				mCurrentDisasterTimes = 0;
				mSmall2DMap.clearDisasterMarker();
				break;
			case MESSAGE_DISASTER_IMAGE_EMPTY:
				break;
			// arg1 is the slot index from the icon callback; position and bitmap are read from
			// that same slot, and the marker goes to the main map in SCHEME_BIG or to the small
			// map in SCHEME_SMALL.
			case MESSAGE_DISASTER_IMAGE_SUCCESS:
				mCurrentDisasterTimes = 0;
				int position = msg.arg1;
				LatLngP latLng = mDisasterPoints.get(position);
				Bitmap bitmap = mDisasterImages.get(position);
				if (latLng != null && bitmap != null) {
					if (mScheme == SCHEME_BIG) {
						mAMap.addMarker(new MarkerOptions().anchor(0.5f, 1.0f)
								.position(new LatLng(latLng.lat, latLng.lng))
								.icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
					} else if (mScheme == SCHEME_SMALL) {
						mSmall2DMap.updateDisasterMarker(latLng.lat,
								latLng.lng, bitmap);
					}
				}
				break;
			case MESSAGE_DISASTER_IMAGE_FAILED:
				break;
			case MESSAGE_N_ANGLE:
				ivLocDirection.setRotation(mAnimStartAngle % 360);
				break;
			case MESSAGE_C_ANGLE:
				ivLocArrow.setRotation(mAnimStartAngle % 360);
				 ivLocBg.setRotation(mAnimStartAngle % 360);
				break;
			case MESSAGE_DISASTER_TEXT_SUCCESS:
				playText((String) msg.obj, "前方30公里");
				break;
			// The small map clears old disaster markers and fits the unconverted disaster
			// positions before the icons arrive one by one.
			case MESSAGE_DISASTER_AREA:
				mSmall2DMap.clearDisasterMarker();
				mSmall2DMap.scaleMap((List<LatLng>) msg.obj);
				break;
			case MESSAGE_BLOCK_EMPTY:
				ToastUtil.showShort(mContext, "无封道信息");
				mCurrentBlockTime = 0;
				break;
			case MESSAGE_BLOCK_SUCCESS:
				showBlockRoad();
				break;
			case MESSAGE_BLOCK_FAILED:
				mCurrentBlockTime++;
				if (mCurrentBlockTime > MAX_REQUEST_TIMES) {
					ToastUtil.showShort(mContext, (String) msg.obj);
					mCurrentBlockTime = 0;
				} else {
					requestBlockRoad();
				}
				break;
			}
		}
	};
	/**
	 * Parallel lists filled by the disaster requests; each index pairs a converted position with
	 * its icon, null until the download succeeds.
	 */
	private List<LatLngP> mDisasterPoints = new ArrayList<LatLngP>();
	private List<Bitmap> mDisasterImages = new ArrayList<Bitmap>();
	/**
	 * Retry counter shared by the chained test requests; each success resets it.
	 */
	private int mTestRetryTime =0;

	/**
	 * Starts the test chain once: after 1 s and then every 2 minutes it runs the 5 km request,
	 * whose completion leads to the disaster request and then the 50 km request.
	 */
	private void startTestRequest() {
		if (mTestTimer == null) {
			mTestTimer = new Timer();
			mTestTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					requestTestFive();
				}
			}, 1000, 2 * 60 * 1000);
		}

	}

	/**
	 * Same request and messages as requestWeather, but on failure it calls itself again until
	 * mTestRetryTime exceeds MAX_TEST_RETRY_TIMES, then moves on to requestTestThirty, as it also
	 * does after a success.
	 */
	private void requestTestFive() {
		RemindApi api = new RemindApi();
		api.getRemind(mLocation.getLongitude(), mLocation.getLatitude(),
				(int) mAngle, 5, new ApiCallback() {
					@Override
					public <T> void onSucceed(T t) {
						if (t != null) {
							uiHandler.sendMessage(uiHandler.obtainMessage(
									MESSAGE_WEATHER_SUCCESS, t));
						} else {
							uiHandler.sendEmptyMessage(MESSAGE_WEATHER_EMPTY);

						}
						mTestRetryTime = 0;
						requestTestThirty();
					}

					@Override
					public void onFailed(String msg) {
						if(mTestRetryTime > MAX_TEST_RETRY_TIMES){
							mTestRetryTime = 0;
							requestTestThirty();	
						}else{
							mTestRetryTime++;
							requestTestFive();
						}
					}
				});
	}

	/**
	 * Disaster request of the test chain with the same handling as requestDisaster; a success
	 * starts requestTestFifty, and failures retry under the shared counter before moving on. Icon
	 * slots are indexed by the loop position i.
	 */
	private void requestTestThirty() {
		NaviApi api = new NaviApi();
		api.getNearbyDisaster("" + mLocation.getLatitude(),
				"" + mLocation.getLongitude(), "" + (int) mAngle,
				new NearbyCallback() {
					@Override
					public void onSucceed(final Remind remind) {
						mTestRetryTime = 0;
						requestTestFifty();
						if (remind == null) {
							uiHandler.sendMessage(uiHandler
									.obtainMessage(MESSAGE_DISASTER_EMPTY));
						} else {
							if (StringUtils.isNullOrEmpty(remind.getForecast())) {
								uiHandler
										.sendEmptyMessage(MESSAGE_DISASTER_TEXT_EMPTY);
								mTestRetryTime = 0;
								requestTestFifty();
							} else {
								uiHandler.sendMessage(uiHandler
										.obtainMessage(
												MESSAGE_DISASTER_TEXT_SUCCESS,
												remind.getForecast()));

							}
							if (remind.getDisasters() != null
									&& !remind.getDisasters().isEmpty()) {
								List<LatLng> list = new ArrayList<LatLng>();
								for (Disaster disaster : remind.getDisasters()) {
									if (disaster != null) {
										LatLng latlng = new LatLng(disaster
												.getLatitude(), disaster
												.getLongitude());
										list.add(latlng);

									}
								}
								uiHandler.sendMessage(uiHandler.obtainMessage(
										MESSAGE_DISASTER_AREA, list));
								for (int i = 0; i < remind.getDisasters()
										.size(); i++) {
									final Disaster disaster = remind.getDisasters()
											.get(i);
									final LatLngP p = new LatLngP();
									CoordinateConverter converter = new CoordinateConverter(
											mContext);
									converter.from(CoordinateConverter.CoordType.GPS);
									converter.coord(new LatLng(disaster
											.getLatitude(), disaster
											.getLongitude()));
									LatLng latlng = converter.convert();
									Logger.d("转换后经纬度点:(" + latlng.latitude + ","
											+ latlng.longitude + "),"
											+ disaster.getIcon());
									p.lat = latlng.latitude;
									p.lng = latlng.longitude;
									mDisasterPoints.add(p);
									mDisasterImages.add(null);

									NaviApi api = new NaviApi();
									api.getImage(i,
											disaster.getIcon(),
											new NaviApi.ImageCallback() {
												@Override
												public void onFailed(int index,
														String msg) {
													mDisasterImages.set(index,
															null);
													 Message msg2 = Message
													 .obtain();
													 msg2.what =
													 MESSAGE_DISASTER_IMAGE_FAILED;
													 msg2.arg1 = index;
													 uiHandler
													 .sendMessage(msg2);
												}

												@Override
												public void onSuccess(
														int index, Bitmap bitmap) {
													if (bitmap == null) {
														uiHandler
																.sendEmptyMessage(MESSAGE_DISASTER_IMAGE_EMPTY);
													} else {
														Bitmap bitmap2 = BitmapUtils
																.reSize(
																		bitmap,
																		2f);
														mDisasterImages.set(
																index, bitmap2);
														Message msg2 = Message
																.obtain();
														msg2.what = MESSAGE_DISASTER_IMAGE_SUCCESS;
														msg2.arg1 = index;
														uiHandler
																.sendMessage(msg2);
													}
												}
											});
								}
							} else {
								uiHandler
										.sendMessage(uiHandler
												.obtainMessage(MESSAGE_DISASTER_IMAGE_EMPTY));

							}

						}

					}

					@Override
					public void onFailed(String msg1) {
						if (mTestRetryTime > MAX_TEST_RETRY_TIMES) {
							mTestRetryTime = 0;
							requestTestFifty();
						} else {
							mTestRetryTime++;
							requestTestThirty();
						}
					}
				});
	}

	/**
	 * Last request of the test chain, the 50 km reminder; failures are retried under the shared
	 * counter and the chain ends here.
	 */
	private void requestTestFifty() {
		RemindApi api = new RemindApi();
		api.getRemind(mLocation.getLongitude(), mLocation.getLatitude(),
				(int) mAngle, 50, new ApiCallback() {
					@Override
					public <T> void onSucceed(T t) {
						if (t != null) {
							uiHandler.sendMessage(uiHandler.obtainMessage(
									MESSAGE_WEATHER_FIFTY_SUCCESS, t));
						} else {
							uiHandler
									.sendEmptyMessage(MESSAGE_WEATHER_FIFTY_EMPTY);
						}
						mTestRetryTime = 0;

					}

					@Override
					public void onFailed(String msg1) {
						if (mTestRetryTime > MAX_TEST_RETRY_TIMES) {
							mTestRetryTime = 0;
						} else {
							mTestRetryTime++;
							requestTestFifty();
						}
					}
				});
	}

}
