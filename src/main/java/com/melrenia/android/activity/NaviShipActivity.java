/*
 * Runs live sea-route navigation on an AMap view. On creation it reads the start, pass and end
 * points and the planned course from NaviDataEngine, draws the markers and a green course line,
 * and sets up a small overview map. Each location fix goes through afterShowLocation, which stops
 * once the ship is within 1000 m of the course end and waits until the ship has moved 200 m before
 * tracking heading; it then asks SeaService whether the fix is at sea, and the answer reaches
 * mHandler, which switches between the heading marker and the plain GPS marker. The first accepted
 * fix starts a Timer that every five minutes requests the weather 10 and 50 nautical miles ahead
 * along mAngle; the results are spoken through TTSController and shown in the top view.
 */
package com.melrenia.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.model.NaviLatLng;
import com.melrenia.android.activity.base.AbstractBaseActivity;
import com.melrenia.android.activity.base.BaseSeaMapActivity;
import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.bean.vo.CourseLine;
import com.melrenia.android.bean.vo.SeaPathValue;
import com.melrenia.android.engine.NaviDataEngine;
import com.melrenia.android.engine.SeaEngine;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.SeaService;
import com.melrenia.android.serve.callback.IsOceanCallback;
import com.melrenia.android.server.callback.ShipStringCallback;
import com.melrenia.android.util.AngleUtil;
import com.melrenia.android.util.AppUtils;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.MapUtil;
import com.melrenia.android.util.ScreenUtils;
import com.melrenia.android.util.StringUtils;
import com.melrenia.android.util.TTSController;
import com.melrenia.android.util.ToastUtil;
import com.melrenia.android.view.LocDirection;
import com.melrenia.android.view.NaviBottomView;
import com.melrenia.android.view.NaviSettingView;
import com.melrenia.android.view.NaviShipTopView;
import com.melrenia.android.view.ScaleView;
import com.melrenia.android.view.SmallMapView;
import com.melrenia.android.view.dialog.ExitDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NaviShipActivity extends BaseSeaMapActivity implements AMap.OnCameraChangeListener {
	/**
	 * Last accepted ship position. It is created on the first fix and then updated only when a fix
	 * passes the movement test in afterShowLocation, so it can lag behind the raw fix held in
	 * mLocation.
	 */
	private Location mCurrentLocation;
	/**
	 * Accepted position just before mCurrentLocation; showSeaLocMarker takes the heading from this
	 * pair. It stays null until the first accepted move.
	 */
	private Location mLastLocation;
	/**
	 * States of the small-map show/hide animation, kept in mSmallMapState so that taps made while
	 * an animation runs are ignored.
	 */
	private static final int STATE_SHOW = 1; // 已经显示
	private static final int STATE_SHOWING = 2; // 正在显示
	private static final int STATE_HIDE = 3; // 已经隐藏
	private static final int STATE_HIDEING = 4; // 正在隐藏
	private static final int ANIM_TIME = 200;// 动画时长
	private static final int AHEAR_TIMES = 5 * 60 * 1000; // 向前请求天气时长，默认5分钟
	/**
	 * A failed weather request is retried at once from mHandler. Because the count must exceed
	 * this value, the sixth straight failure shows a toast and resets the counter instead of
	 * retrying.
	 */
	private static final int MAX_REQUEST_TIMES = 5;
	/**
	 * Period of the weather Timer in milliseconds: 5 × 60 × 1000 = 300000, i.e. five minutes.
	 */
	private static final int TIME_INTERVAL = 5 * 60 * 1000;

	/**
	 * Both counters are reset on a success or an empty reply and grow only on failure, so they
	 * count consecutive failures.
	 */
	private int mCurrentWeatherTimes = 0; // 当前十海里请求天气次数
	private int mCurrentWeatherFiftyTimes = 0; // 当前五十海里请求天气次数

	private LatLng mLastLatLng; // 最近一次定位点
	/**
	 * Current heading as returned by AngleUtil.getAngle. It rotates the location marker, sets the
	 * first camera bearing and is sent as the direction of both ahead-weather requests.
	 */
	private float mAngle = 0;

	private Marker mLocMarker; // 位置标记

	private static final int ANIMATION_TIME = 400;
	/**
	 * Message codes for mHandler; each only has to differ from the others. MESSAGE_TIME and
	 * MESSAGE_DISTANCE carry a String for the bottom view.
	 */
	private static final int MESSAGE_TIME = 1008610016;
	private static final int MESSAGE_DISTANCE = 1008610017;

	/**
	 * Results of the 10-ahead weather request: success carries the reply text, failed carries an
	 * error text, and empty carries nothing.
	 */
	private static final int MESSAGE_WEATHER_SUCCESS = 1008620001;
	private static final int MESSAGE_WEATHER_FAILED = 1008620002;
	private static final int MESSAGE_WEATHER_EMPTY = 1008620003;

	private static final int MESSAGE_WEATHER_FIFTY_SUCCESS = 1008620004;
	private static final int MESSAGE_WEATHER_FIFTY_FAILED = 1008620005;
	private static final int MESSAGE_WEATHER_FIFTY_EMPTY = 1008620006;

	/**
	 * Outcome of isOcean; the sea and land messages carry the service's message text.
	 */
	private static final int MESSAGE_LATLNG_SEA = 1008610018;
	private static final int MESSAGE_LATLNG_LAND = 1008610019;
	private static final int MESSAGE_LATLNG_FAILED = 1008610020;

	/**
	 * Zoom × 100 as an int, last passed to the scale view; starting at -1 makes the first camera
	 * change always update it.
	 */
	private int mPreScale = -1;
	private ImageView ivSmallMap;
	private SmallMapView mSmall2DMap;// 2d小地图
	/**
	 * Set in onDestroy; mHandler and the delayed speech check it so that no UI work runs after
	 * teardown.
	 */
	private boolean isFinished = false;

	/**
	 * Last point of the planned course polyline, used by checkArrive.
	 */
	private LatLng mEndLatlng;
	/**
	 * Planned course points in drawing order; they also feed the total time and distance. mPoints
	 * holds the start, any pass points and the end, used for markers.
	 */
	private List<LatLng> mPlanPoints = new ArrayList<LatLng>();
	private List<LatLng> mPoints = new ArrayList<LatLng>();
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Summary text built in onMapLoaded and spoken five seconds later.
	 */
	private String mTimeAndDistance;
	/**
	 * Created lazily by startRequest and cancelled in onDestroy; null means no weather polling is
	 * running.
	 */
	private Timer mWeatherTimer;
	private TTSController mTTSManager;// 海事导航播报

	private NaviShipTopView nvTop;
	private TextView tvSpeed;
	private TextView tvUnit;
	private NaviBottomView nvBottom;
	private ScaleView svScale;
	private View vMask;

	private TextView tvScaleAdd;
	private TextView tvScaleSub;
	private NaviSettingView nvSetting;
	private TextView tvDemo;

	@Override
	protected int getStatusColor() {
		return Color.parseColor("#FC4547");
	}

	@Override
	protected boolean isOpenLoc() {
		return true;
	}

	@Override
	protected void initMapView() {
		// Only looks up views. llBottom is not declared in this class, so it comes from a base
		// class.
		nvTop = (NaviShipTopView) findView(R.id.nt_navi_ship_top);
		tvSpeed = (TextView) findView(R.id.tv_navi_speed);
		tvUnit = (TextView) findView(R.id.tv_navi_unit);
		llBottom = (LinearLayout) findView(R.id.ll_navi_bottom);
		nvBottom = (NaviBottomView) findView(R.id.nv_navi_bottom);
		svScale = (ScaleView) findView(R.id.sv_navi_scale);
		vMask = findView(R.id.v_navi_mask);
		nvSetting = (NaviSettingView) findView(R.id.nv_navi_setting);
		tvScaleAdd = (TextView) findView(R.id.tv_navi_scale_add);
		tvScaleSub = (TextView) findView(R.id.tv_navi_scale_sub);
		mSmall2DMap = (SmallMapView) findView(R.id.smv_map);
		ivSmallMap = (ImageView) findView(R.id.iv_small_map);
		tvDemo = (TextView) findView(R.id.tv_navi_demo);
	}

	@Override
	protected void initMapEvent() {
		tvScaleAdd.setOnClickListener(this);
		tvScaleSub.setOnClickListener(this);
		tvDemo.setOnClickListener(this);

		// Map-loaded and camera callbacks drive the first camera placement in onMapLoaded and the
		// scale bar in onCameraChangeFinish.
		mAMap.setOnMapLoadedListener(this);
		mAMap.setOnCameraChangeListener(this);
		ivSmallMap.setOnClickListener(this);
		// Closing the small map collapses it down to the ivSmallMap icon.
		mSmall2DMap.setOnViewClickListener(new SmallMapView.OnViewClickListener() {

			@Override
			public void onClose() {
				hideSmallMap();
			}
		});
	}

	@Override
	protected void initMapData() {
		// Speech is started here so that the route summary queued from onMapLoaded can be spoken.
		mContext = this;
		tvUnit.setText("节");
		mTTSManager = TTSController.getInstance(getApplicationContext());
		mTTSManager.init();
		mTTSManager.startSpeaking();
		vMask.setVisibility(View.GONE);
		nvSetting.setVisibility(View.GONE);
		// Zoom, rotate and scroll gestures are off, so the camera moves only through location
		// updates and the scale buttons.
		mAMap.getUiSettings().setZoomControlsEnabled(false);
		mAMap.getUiSettings().setRotateGesturesEnabled(false);
		mAMap.getUiSettings().setScrollGesturesEnabled(false);
		tvSpeed.setText("0");
		nvBottom.setOnViewClickListener(getNaviBottomViewClickListener());
		nvSetting.setOnViewClickListener(getSettingViewClickListener());
		initSetting();
		int bottomBg = getResources().getColor(R.color.navi_ship_bottom_bg);
		int btnBg = getResources().getColor(R.color.white);
		int textColor = getResources().getColor(R.color.navi_ship_bottom_text);
		nvBottom.changeTheme(bottomBg, textColor);
		nvBottom.clear();
		tvSpeed.setText(NaviDataEngine.getShipSpeed() + "");
	}

	@Override
	protected int getTitleId() {
		return -1;
	}

	@Override
	protected int getContentId() {
		return R.layout.navi_ship_content;
	}

	@Override
	protected int getBottomId() {
		return -1;
	}

	@Override
	protected void initUI() {
	}

	@Override
	protected void initTheme() {
	}

	@Override
	protected void onTClick(View view) {
		// The demo button replaces this screen with ShipDemoActivity; finish() lets onDestroy
		// release the wake lock and cancel the timer.
		switch (view.getId()) {
		case R.id.iv_small_map:
			showSmallMap();
			break;
		case R.id.tv_navi_demo:
			startActivity(new Intent(mContext, ShipDemoActivity.class));
			finish();
			break;
		case R.id.tv_navi_scale_add:
			// Each tap zooms by one level with no animation.
			CameraUpdate zoomInCameraUpdate = CameraUpdateFactory.zoomIn();
			mAMap.moveCamera(zoomInCameraUpdate);
			break;
		case R.id.tv_navi_scale_sub:
			CameraUpdate zoomOutCameraUpdate = CameraUpdateFactory.zoomOut();
			mAMap.moveCamera(zoomOutCameraUpdate);
			break;
		}
	}

	@Override
	protected boolean isShowGpsMarker() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mSmall2DMap is assigned in initMapView and is used right after this call, so the base
		// onCreate must have run that setup before returning.
		super.onCreate(savedInstanceState);
		mSmall2DMap.onCreateMap(savedInstanceState);
		// Path points from NaviDataEngine become the markers on the small map.
		List<PoiItem> pathPoint = NaviDataEngine.getPathPoint();
		List<LatLng> mMarkPoints = new ArrayList<LatLng>();
		for (int i = 0; i < pathPoint.size(); i++) {
			mMarkPoints.add(new LatLng(pathPoint.get(i).getLat(), pathPoint
					.get(i).getLng()));
		}
		mSmall2DMap.initMarker(mMarkPoints);
		// initShipLine fills mPlanPoints and mEndLatlng, which onMapLoaded and checkArrive read
		// later.
		initShipLine();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mSmall2DMap.onSaveInstanceStateMap(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSmall2DMap.onResumeMap();
		// The lock is acquired once. onStop or onDestroy release it and set the field to null, so
		// a later onResume takes a fresh one.
		if (mWakeLock == null) { // 导航期间保持CPU运行
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm
					.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
							"NaviWakeLock");
			mWakeLock.acquire();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSmall2DMap.onPauseMap();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSmall2DMap.onDestroyMap();
		mTTSManager.clear();
		mTTSManager.stopSpeaking();
		mTTSManager.destroy();
		isFinished = true;
		stopRequest();
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// When AppUtils.isTopBackground returns false, the lock is released and the field set to
		// null; otherwise it is kept.
		if (!AppUtils.isTopBackground(this)) {
			if (mWakeLock != null) {
				mWakeLock.release();
				mWakeLock = null;
			}
		}
	}

	// 显示退出确认框
	private void showCloseDialog(String msg) {
		Logger.d("show close dialog");
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		ExitDialog dialog = null;
		// A null or empty msg uses the ExitDialog constructor that takes no text.
		if (!StringUtils.isNullOrEmpty(msg)) {
			dialog = new ExitDialog(mContext, msg);
		} else {
			dialog = new ExitDialog(mContext);
		}
		final AlertDialog dialog2 = builder.create();
		// 页面未关闭时才显示对话框
		if (!isFinishing()) {
			dialog2.show();
		}
		dialog2.setContentView(dialog);
		dialog2.setCancelable(false);
		dialog2.setCanceledOnTouchOutside(false);
		// Closing the dialog also finishes this activity.
		dialog.setOnCloseListener(new ExitDialog.OnCloseListener() {

			@Override
			public void close() {
				dialog2.dismiss();
				NaviShipActivity.this.finish();
			}
		});
	}

	/**
	 * Gives the setting panel the measured height of the top view.
	 */
	private void initSetting() {
		int topHeight = ScreenUtils.getMeasureHeight(nvTop);
		nvSetting.setTopHeight(topHeight);
	}

	/**
	 * Order matters: initPoints fills mPoints for showMarker, and initPath then fills mPlanPoints
	 * and mEndLatlng.
	 */
	private void initShipLine() {
		initPoints();
		showMarker();
		initPath();
	}

	/**
	 * Uses only the first entry of the starts and ends lists, so both must be non-empty or get(0)
	 * throws; passes may be null or empty. For example, one start, two passes and one end give
	 * four points at indices 0 to 3.
	 */
	private void initPoints() {
		mPoints.clear();
		List<NaviLatLng> starts = NaviDataEngine.getStarts();
		NaviLatLng start = starts.get(0);
		mPoints.add(new LatLng(start.getLatitude(), start.getLongitude()));
		List<NaviLatLng> passes = NaviDataEngine.getPasses();
		if (passes != null && !passes.isEmpty()) {
			for (NaviLatLng pass : passes) {
				mPoints.add(new LatLng(pass.getLatitude(), pass.getLongitude()));
			}
		}
		List<NaviLatLng> ends = NaviDataEngine.getEnds();
		NaviLatLng end = ends.get(0);
		mPoints.add(new LatLng(end.getLatitude(), end.getLongitude()));
	}

	private void showMarker() {
		// Pass markers are drawn only for the inner points and titled by their index, 1 to size-2.
		// With only a start and an end, none are drawn, and the start never gets a marker here.
		if (mPoints.size() > 2) {
			LatLng lng;
			for (int i = 1; i < mPoints.size() - 1; i++) {
				lng = mPoints.get(i);
				mAMap.addMarker(new MarkerOptions()
						.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
								.decodeResource(getResources(),
										R.drawable.pass))).title(i + "")
						.draggable(false).position(lng));
			}
		}

		// The end marker is always added, at the last point.
		LatLng lng = mPoints.get(mPoints.size() - 1);
		mAMap.addMarker(new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
						.decodeResource(getResources(), R.drawable.end)))
				.draggable(false).title("end").position(lng));
	}

	/**
	 * 绘制航线
	 */
	private void initPath() {
		// Each SeaPathValue holds x as longitude and y as latitude, so LatLng takes y first.
		CourseLine shipLine = NaviDataEngine.getShipLine();
		PolylineOptions polylineOptions = null;
		if (shipLine.getPath() != null) {
			polylineOptions = new PolylineOptions();
			for (SeaPathValue sea : shipLine.getPath()) {
				LatLng lng = new LatLng(sea.getY(), sea.getX());
				polylineOptions.add(lng);
				mPlanPoints.add(lng);
			}
		}
		// This runs even when the path is null, so mPlanPoints must already hold at least one
		// point: with an empty list the index is -1 and get throws.
		mEndLatlng = mPlanPoints.get(mPlanPoints.size() - 1);
		if (polylineOptions != null) {
			// Green line, 10 px wide, with zIndex 1000 so it draws above overlays that have a
			// lower zIndex.
			polylineOptions.color(0xff0dbb63).width(10).zIndex(1000);
			Polyline polyLine = mAMap.addPolyline(polylineOptions);
			polyLine.setColor(0xff0dbb63);
		}
		mSmall2DMap.drawShipLine();
	}

	/**
	 * The marker is rebuilt every time because the heading is baked into an icon made from a
	 * LocDirection view. The old marker is destroyed first so only one stays on the map, and the
	 * 0.5/0.5 anchor centres the icon on the position.
	 */
	private void changeLocMarker(LatLng lng) {
		if (mLocMarker != null) {
			mLocMarker.destroy();
			mLocMarker = null;
		}
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.anchor(0.5f, 0.5f);
		markerOptions.draggable(false);
		markerOptions.position(lng);
		LocDirection markView = new LocDirection(mContext);
		markView.changDirectionAngle(mAngle);
		markerOptions.icon(BitmapDescriptorFactory.fromView(markView));
		mLocMarker = mAMap.addMarker(markerOptions);
	}

	private void changeLocLocation(LatLng lng) {
		// Animated pan to lng that keeps the current zoom and bearing.
		mAMap.animateCamera(CameraUpdateFactory.changeLatLng(lng));
	}

	private NaviBottomView.OnViewClickListener getNaviBottomViewClickListener() {
		return new NaviBottomView.OnViewClickListener() {

			@Override
			public void onViewClick(int flag) {
				// Flag 1 asks to quit and flag 2 only shows a toast; any other flag is ignored.
				switch (flag) {
				case 1: // 关闭导航
					closeNavi();
					break;
				case 2: // 设置
					ToastUtil.showShort(mContext, "建设中，请稍后...");
					break;
				}
			}
		};
	}

	private NaviSettingView.OnViewClickListener getSettingViewClickListener() {
		return new NaviSettingView.OnViewClickListener() {

			@Override
			public void onViewClick(int flag) {
				// Only flag 0 is handled; it slides the panel away.
				switch (flag) {
				case 0: // 关闭设置
					hideSetting();
					break;
				}
			}
		};
	}

	@Override
	public void onMapLoaded() {
		// The camera first jumps to the first start point at zoom 19.
		super.onMapLoaded();
		List<NaviLatLng> starts = NaviDataEngine.getStarts();
		NaviLatLng start = starts.get(0);
		CameraUpdate move = CameraUpdateFactory.newLatLngZoom(new LatLng(
				start.getLatitude(), start.getLongitude()), 19);
		mAMap.moveCamera(move);
		LatLng endLatlng = null;
		// The first two planned points give the starting heading, so mPlanPoints needs at least
		// two entries. The heading marker is placed on the first point, and the camera bearing is
		// set to the same angle.
		if (mPlanPoints != null) {
			LatLng startLatlng = mPlanPoints.get(0);
			endLatlng = mPlanPoints.get(1);
			float angle = (float) getAngle(startLatlng.latitude,
					startLatlng.longitude, endLatlng.latitude,
					endLatlng.longitude);
			Logger.d("angle:" + angle);
			mAngle = angle;
			changeLocMarker(startLatlng);
			CameraUpdate rotateUpdate = CameraUpdateFactory
					.changeBearing(angle);
			mAMap.moveCamera(rotateUpdate);
		}
		// Time and distance are computed over the whole planned polyline. Both go into the bottom
		// view and into the spoken summary.
		String time = getTime(mPlanPoints);
		String distance = getDistance(mPlanPoints);
		nvBottom.setTime(time);
		nvBottom.setDistance(distance);
		mTimeAndDistance = "导航开始。全程" + distance + "大约需要" + time;
		// Speech is delayed 5000 ms; the check inside skips it if the activity is already going
		// away.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isFinished || isFinishing()) {
					return;
				}
				mTTSManager.playText(mTimeAndDistance);
			}
		}, 5000);
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition arg0) {
		// Zoom is compared at two decimals. For example, 15.237 becomes 1523, so a move to 15.239
		// (still 1523) is ignored, but 15.25 (1525) updates the scale view.
		int currentScale = (int) (arg0.zoom * 100);
		if (currentScale != mPreScale) {
			mPreScale = currentScale;
			svScale.setData(arg0.zoom, mAMap.getScalePerPixel());
		}
	}

	private void closeNavi() {
		// Confirming calls mApp.back(); cancelling leaves navigation running.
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

	private void showSetting() {
		nvSetting.setVisibility(View.VISIBLE);
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 1.1f, Animation.RELATIVE_TO_SELF,
				0f);
		anim.setDuration(ANIMATION_TIME);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				nvSetting.clearAnimation();
			}
		});
		this.nvSetting.startAnimation(anim);

		vMask.setVisibility(View.VISIBLE);
		AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
		alpha.setDuration(ANIMATION_TIME);
		alpha.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				vMask.clearAnimation();
			}
		});
		vMask.startAnimation(alpha);
	}

	private void hideSetting() {
		// Slides the panel down by 110% of its own height while the mask fades out. Each view is
		// set to GONE only in its onAnimationEnd, so it stays visible while animating.
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				1.1f);
		anim.setDuration(ANIMATION_TIME);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				nvSetting.clearAnimation();
				nvSetting.setVisibility(View.GONE);
			}
		});
		nvSetting.startAnimation(anim);
		nvSetting.setVisibility(View.VISIBLE);

		AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
		alpha.setDuration(ANIMATION_TIME);
		alpha.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				vMask.clearAnimation();
				vMask.setVisibility(View.GONE);
			}
		});
		vMask.startAnimation(alpha);
	}

	/**
	 * Starts as shown. The methods act only in STATE_SHOW or STATE_HIDE, so taps during the 200 ms
	 * animation do nothing.
	 */
	private int mSmallMapState = STATE_SHOW;

	/**
	 * Shrinks the small map toward its top-left corner (pivot 0,0 relative to itself) while the
	 * ivSmallMap icon fades in. The state becomes STATE_HIDE only when the scale animation ends.
	 */
	private void hideSmallMap() {
		if (mSmallMapState == STATE_SHOW) {
			mSmallMapState = STATE_HIDEING;
			ivSmallMap.setVisibility(View.VISIBLE);
			AlphaAnimation alphaAni = new AlphaAnimation(0f, 1f);
			alphaAni.setDuration(ANIM_TIME);
			ScaleAnimation scaleAni = new ScaleAnimation(1f, 0f, 1f, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					0f);
			scaleAni.setDuration(ANIM_TIME);
			scaleAni.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					mSmallMapState = STATE_HIDE;
					mSmall2DMap.setVisibility(View.GONE);
					mSmall2DMap.clearAnimation();
					ivSmallMap.clearAnimation();
				}
			});

			ivSmallMap.startAnimation(alphaAni);
			mSmall2DMap.startAnimation(scaleAni);
		}
	}

	/**
	 * Reverse of hideSmallMap: the map grows from its top-left corner while the icon fades out,
	 * and the icon is set to GONE when the animation is done.
	 */
	private void showSmallMap() {
		if (mSmallMapState == STATE_HIDE) {
			mSmallMapState = STATE_SHOWING;
			AlphaAnimation alphaAni = new AlphaAnimation(1f, 0f);
			alphaAni.setDuration(ANIM_TIME);
			mSmall2DMap.setVisibility(View.VISIBLE);
			ScaleAnimation scaleAni = new ScaleAnimation(0f, 1f, 0f, 1f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					0f);
			scaleAni.setDuration(ANIM_TIME);
			scaleAni.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					mSmallMapState = STATE_SHOW;
					mSmall2DMap.clearAnimation();
					ivSmallMap.setVisibility(View.GONE);
					ivSmallMap.clearAnimation();
				}
			});

			ivSmallMap.startAnimation(alphaAni);
			mSmall2DMap.startAnimation(scaleAni);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeNavi();
			flag = true;
		} else {
			flag = super.onKeyUp(keyCode, event);
		}
		return flag;
	}

	private double getAngle(double fromLatitude, double fromLongitude,
			double toLatitude, double toLongitude) {
		return AngleUtil.getAngle(fromLatitude, fromLongitude, toLatitude,
				toLongitude);
	}

	/**
	 * The inner MapUtil.getDistance call reduces the point list to one value, which the outer call
	 * formats; getTime formats the same value as a duration.
	 */
	private String getDistance(List<LatLng> mLatlngs) {
		return MapUtil.getDistance(MapUtil.getDistance(mLatlngs));
	}

	private String getTime(List<LatLng> mLatlngs) {
		return MapUtil.getTime(MapUtil.getDistance(mLatlngs));
	}

	@Override
	protected void afterShowLocation(AMapLocation mLocation) {
		// Null fixes are ignored.
		if (mLocation != null) {
			Logger.d("海上路径导航,定位成功!");
			// After arrival every later fix is dropped, so weather and markers stop updating.
			if(isArrive){
				return;
			} else {
				// Arrival is tested against mCurrentLocation, the last accepted position, not
				// against this fix. On arrival the plain GPS marker replaces the heading marker.
				if(mCurrentLocation!=null&&checkArrive()){
					isArrive=true;
					mGPSMarker.setVisible(true);
					mLocMarker.setVisible(false);	
					return;
				} 
			}
			
			// mLocation is stored before startRequest because the weather requests read its
			// coordinates.
			this.mLocation = mLocation;
			Logger.d("current location:" + mLocation.getLatitude() + ","
					+ mLocation.getLongitude());
			// After the first call, startRequest does nothing while the timer exists.
			startRequest();
			mSmall2DMap.setGpsLocation(mLocation.getLatitude(),
					mLocation.getLongitude());
			// The first fix only seeds mCurrentLocation; no heading or sea check is done yet.
			if (isFirst) {
				isFirst = false;
				mCurrentLocation = new Location("");
				mCurrentLocation.setLatitude(mLocation.getLatitude());
				mCurrentLocation.setLongitude(mLocation.getLongitude());
			} else {
				LatLng currentLatLng = new LatLng(mLocation.getLatitude(),
						mLocation.getLongitude());
				// Until the ship is more than 200 m from the seeded position, fixes only update
				// mLocation, so small drift near the start sets no heading. After that, any change
				// in position counts.
				if (isMove) {// 移动之后开始计算，
					if (AMapUtils.calculateLineDistance(new LatLng(
							mCurrentLocation.getLatitude(),
							mCurrentLocation.getLongitude()), currentLatLng) > 0) {// 位置有变化即更新
						if (mLastLocation == null) {
							mLastLocation = new Location("");
						}
						// Heading runs from the previous accepted point to this fix. Then the
						// previous point moves into mLastLocation and the fix into
						// mCurrentLocation, the pair that showSeaLocMarker reads.
						mAngle = (float) getAngle(mCurrentLocation.getLatitude(),mCurrentLocation.getLongitude(), currentLatLng.latitude,
								currentLatLng.longitude);
						mLastLocation.setLatitude(mCurrentLocation.getLatitude());
						mLastLocation.setLongitude(mCurrentLocation.getLongitude());
						mCurrentLocation
								.setLatitude(mLocation.getLatitude());
						mCurrentLocation.setLongitude(mLocation
								.getLongitude());
						// The marker is not moved here; it moves only when the isOcean answer
						// reaches mHandler.
						isOcean(mLocation.getLatitude(), mLocation.getLongitude());
					}
				} else {
					if (AMapUtils.calculateLineDistance(new LatLng(
							mCurrentLocation.getLatitude(),
							mCurrentLocation.getLongitude()), currentLatLng) > 200) {// 距离相差200米，算开始移动
						if (mLastLocation == null) {
							mLastLocation = new Location("");
						}
						mAngle = (float) getAngle(mCurrentLocation.getLatitude(),mCurrentLocation.getLongitude(), currentLatLng.latitude,
								currentLatLng.longitude);
						mLastLocation.setLatitude(mCurrentLocation.getLatitude());
						mLastLocation.setLongitude(mCurrentLocation.getLongitude());
						mCurrentLocation
								.setLatitude(mLocation.getLatitude());
						mCurrentLocation.setLongitude(mLocation
								.getLongitude());
						// From now on, every moved fix is handled by the branch above.
						isMove = true;
						isOcean(mLocation.getLatitude(), mLocation.getLongitude());
					}
				}
			}
		}
	}
	
	/**
	 * Both locations are set before any isOcean call that leads here. A NaN angle leaves the
	 * marker and camera as they were.
	 */
	private void showSeaLocMarker(){
		float angle = (float) getAngle(mLastLocation.getLatitude(),
				mLastLocation.getLongitude(),
				mCurrentLocation.getLatitude(),
				mCurrentLocation.getLongitude());
		Logger.d("新的角度：" + angle);
		if (!Float.isNaN(angle)) {
			mAngle = angle;
			LatLng mCurrentLatlng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
			changeLocMarker(mCurrentLatlng);
			changeLocLocation(mCurrentLatlng);
		}
	}
	
	/**
	 * Straight-line distance in metres from AMapUtils; within 1000 m of the course end counts as
	 * arrived. For example, 950 m gives true and 1001 m gives false.
	 */
	private boolean checkArrive(){
		LatLng currentLatLng = new LatLng(mCurrentLocation.getLatitude(),
				mCurrentLocation.getLongitude());
		float distance = AMapUtils.calculateLineDistance(mEndLatlng, currentLatLng);
		if(distance<=1000){
			return true;
		}
		return false;
	}

	/**
	 * Results are posted to mHandler, created with the activity, so marker changes run on the main
	 * thread.
	 */
	private void isOcean(double lat, double lon) {
		SeaService.getInstance().isOcean(lat, lon,
				new IsOceanCallback() {

					@Override
					public void onSuccess(int code, String message,
							String msg, Boolean data) {
						// true posts MESSAGE_LATLNG_SEA; false posts MESSAGE_LATLNG_LAND.
						if (data) {
							mHandler.sendMessage(mHandler.obtainMessage(
									MESSAGE_LATLNG_SEA, message));
						} else {
							mHandler.sendMessage(mHandler.obtainMessage(
									MESSAGE_LATLNG_LAND, message));
						}
					}

					@Override
					public void onFailed(int code, String message,
							String msg) {
						// Empty failure text is replaced by a default message.
						if (StringUtils.isNullOrEmpty(message)) {
							message = "获取信息失败";
						}
						mHandler.sendMessage(mHandler.obtainMessage(
								MESSAGE_LATLNG_FAILED, message));
					}
				});
	}

	/**
	 * run executes on the Timer's own thread: first after 100 ms, then every TIME_INTERVAL. The
	 * 30000 ms sleep blocks only that thread and spaces the 10 and 50 requests 30 s apart.
	 */
	private void startRequest() {
		if (mWeatherTimer == null) {
			mWeatherTimer = new Timer();
			mWeatherTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					requestWeather();
					SystemClock.sleep(30000);
					requestFiftyWeather();
				}
			}, 100, TIME_INTERVAL);
		}
	}

	/**
	 * The field is set to null so that a later startRequest would create a new timer.
	 */
	private void stopRequest() {
		if (mWeatherTimer != null) {
			mWeatherTimer.cancel();
			mWeatherTimer = null;
		}
	}

	/**
	 * playText is not declared in this class, so it comes from a base class. Empty text is skipped
	 * and not spoken.
	 */
	private void showRemind(String msg) {
		if (!StringUtils.isNullOrEmpty(msg)) {
			playText(msg, "前方10海里");
		}
	}

	private void showFiftyRemind(String msg) {
		if (!StringUtils.isNullOrEmpty(msg)) {
			playText(msg, "前方50海里");
		}
	}

	/**
	 * Applies all results from location and weather callbacks. The isFinished check drops messages
	 * that arrive after onDestroy.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinished || isFinishing()) {
				return;
			}

			switch (msg.what) {
			case MESSAGE_TIME:
				String time = (String) msg.obj;
				if (time != null) {
					nvBottom.setTime(time);
				}
				break;
			case MESSAGE_DISTANCE:
				String distance = (String) msg.obj;
				if (distance != null) {
					nvBottom.setDistance(distance);
				}
				break;
			// A success resets the failure count, speaks the text and shows it in the top view.
			case MESSAGE_WEATHER_SUCCESS:
				mCurrentWeatherTimes = 0;
				String msg1 = (String) msg.obj;
				showRemind(msg1);
				nvTop.setData("前方10海里", (String) msg.obj);
				break;
			// A failure retries at once with the current mLocation and mAngle. The sixth straight
			// failure shows a toast and stops retrying until the next timer run.
			case MESSAGE_WEATHER_FAILED:
				mCurrentWeatherTimes++;
				if (mCurrentWeatherTimes > MAX_REQUEST_TIMES) {
					ToastUtil.showShort(mContext, (String) msg.obj);
					mCurrentWeatherTimes = 0;
					return;
				}
				requestWeather();
				break;
			// An empty reply has nothing to show; it only resets the counter.
			case MESSAGE_WEATHER_EMPTY:
				mCurrentWeatherTimes = 0;
				break;
			case MESSAGE_WEATHER_FIFTY_SUCCESS:
				mCurrentWeatherFiftyTimes = 0;
				msg1 = (String) msg.obj;
				showFiftyRemind(msg1);
				nvTop.setData("前方50海里", (String) msg.obj);
				break;
			case MESSAGE_WEATHER_FIFTY_FAILED:
				mCurrentWeatherFiftyTimes++;
				if (mCurrentWeatherFiftyTimes > MAX_REQUEST_TIMES) {
					ToastUtil.showShort(mContext, (String) msg.obj);
					mCurrentWeatherFiftyTimes = 0;
					return;
				}
				requestFiftyWeather();
				break;
			case MESSAGE_WEATHER_FIFTY_EMPTY:
				mCurrentWeatherFiftyTimes = 0;
				break;
			// At sea, the plain GPS marker is hidden while the heading marker and camera follow
			// mCurrentLocation.
			case MESSAGE_LATLNG_SEA:
				mGPSMarker.setVisible(false);
				showSeaLocMarker();
				mLastLatLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
				break;
			// On land, the GPS marker is shown at mCurrentLocation, and the heading marker and
			// camera stay where they were.
			case MESSAGE_LATLNG_LAND:
				mGPSMarker.setVisible(true);
				mGPSMarker.setPosition(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
				break;
			}
		}
	};

	/**
	 * Flags for afterShowLocation: isFirst until the first fix seeds mCurrentLocation, isMove once
	 * the ship has moved more than 200 m, and isArrive once it is within 1000 m of the end.
	 */
	private boolean isFirst = true;
	private boolean isArrive = false;
	private boolean isMove = false;

	private void requestWeather() {
		// Called from the timer thread and from the handler's retry. The angle and coordinates are
		// sent as strings with 10 as the ahead distance, and mLocation must already be set, which
		// afterShowLocation does before starting the timer.
		SeaEngine.getInstance().getAheadWeather("" + mAngle,
				"" + mLocation.getLatitude(),
				"" + mLocation.getLongitude(), 10,
				new ShipStringCallback() {

					@Override
					public void onSucceed(String data) {
						if (StringUtils.isNullOrEmpty(data)) {
							mHandler.sendEmptyMessage(MESSAGE_WEATHER_EMPTY);
						} else {
							mHandler.sendMessage(mHandler
									.obtainMessage(MESSAGE_WEATHER_SUCCESS, data));
						}

					}

					@Override
					public void onFailed(String data) {
						if (StringUtils.isNullOrEmpty(data)) {
							data = "获取前方10海里天气信息失败";
						}
						mHandler.sendMessage(mHandler.obtainMessage(
								MESSAGE_WEATHER_FAILED, data));
					}
				});
	}

	private void requestFiftyWeather() {
		// Same as requestWeather, but with distance 50 and its own message codes and failure
		// counter.
		SeaEngine.getInstance().getAheadWeather("" + mAngle,
				"" + mLocation.getLatitude(),
				"" + mLocation.getLongitude(), 50,
				new ShipStringCallback() {

					@Override
					public void onSucceed(String data) {
						if (StringUtils.isNullOrEmpty(data)) {
							mHandler.sendEmptyMessage(MESSAGE_WEATHER_FIFTY_EMPTY);
						} else {
							mHandler.sendMessage(mHandler.obtainMessage(
									MESSAGE_WEATHER_FIFTY_SUCCESS, data));
						}
					}

					@Override
					public void onFailed(String data) {
						if (StringUtils.isNullOrEmpty(data)) {
							data = "获取前方50海里天气信息失败";
						}
						mHandler.sendMessage(mHandler.obtainMessage(
								MESSAGE_WEATHER_FIFTY_FAILED, data));
					}
				});
	}
}
