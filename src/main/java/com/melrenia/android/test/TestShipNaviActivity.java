/*
 * Simulates a ship voyage on an AMap map along the course line from NaviDataEngine. The start,
 * pass and end points become markers, and the course becomes a green polyline on both the main map
 * and the small map. After the map loads, it speaks the total distance and time and starts a Timer
 * running LocationTask. Each tick adds mSpeed to the distance travelled, finds the course segment
 * that distance falls in, interpolates a position and sends it to mHandler. The handler moves the
 * camera and the direction marker and asks SeaEngine for the weather ahead. LocationTask never
 * touches views; onPause cancels the timer, onResume recreates it through mResumeTimer, and
 * reaching the end shows a close dialog.
 */
package com.melrenia.android.test;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.model.NaviLatLng;
import com.melrenia.android.activity.base.AbstractBaseActivity;
import com.melrenia.android.activity.base.BaseMapActivity;
import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.bean.vo.CourseLine;
import com.melrenia.android.bean.vo.SeaPathValue;
import com.melrenia.android.bean.vo.ShipStep;
import com.melrenia.android.engine.NaviDataEngine;
import com.melrenia.android.engine.SeaEngine;
import com.melrenia.android.safenavi.R;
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
import com.melrenia.android.view.dialog.CloseDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnCameraChangeListener only so that onCameraChangeFinish can refresh the scale bar
 * after each zoom.
 */
public class TestShipNaviActivity extends BaseMapActivity implements AMap.OnCameraChangeListener{

	/**
	 * Distance advanced per timer tick, in the same units as the step ranges. It is computed once,
	 * when the activity is constructed, so later speed changes have no effect. Example: a ship
	 * speed of 10 gives 10 * 10 * 1.852 * 1000 / 60 ≈ 3086.7 per tick.
	 */
	private float mSpeed = NaviDataEngine.getShipSpeed() * 10 * 1.852F * 1000.0F / 60.0F;// 模拟导航时，船的速度
	/**
	 * Runs LocationTask on its own thread. It is null whenever no simulation timer exists, and
	 * onResume and the delayed start runnable both test this before creating one.
	 */
	private Timer mTimer;
	/**
	 * Set in onPause and cleared in onResume, so the delayed start runnable can defer creating the
	 * timer while the activity is not in front.
	 */
	private boolean isPaused = false;
	/**
	 * Set when onPause cancels a running timer or when the start runnable finds the activity
	 * paused. onResume then builds a new timer and clears the flag.
	 */
	private boolean mResumeTimer = false;
	/**
	 * Built lazily on the first timer tick. Each step covers a cumulative distance range [start,
	 * end) along mPlanPoints and holds the bearing of its segment.
	 */
	private List<ShipStep> mStep;// 地理信息分段
	/**
	 * Bearing in degrees shared by the marker icon, the camera bearing and the weather request.
	 * LocationTask writes it on the timer thread; the main thread reads it when handling messages.
	 */
	private float mAngle;// 当前旋转角度
	private Marker mLocMarker;
	/**
	 * Set as a side effect of getDistance in onMapLoaded. LocationTask compares the travelled
	 * distance against it to detect the end.
	 */
	private int mTotalDistance;// 总距离
	private String mTimeAndDistance;// 最初播放的语音内容
	/**
	 * Filled by initPath from the course line, taking latitude from Y and longitude from X. The
	 * whole simulation walks these points, and fewer than two mean no timer is ever started.
	 */
	private List<LatLng> mPlanPoints = new ArrayList<LatLng>();// 得到模拟航线上的点集
	/**
	 * Used only by initPoints and showMarker for the pass and end markers. It plays no part in the
	 * simulated track.
	 */
	private List<LatLng> mPoints = new ArrayList<LatLng>();// 起点，途经点，终点三种点集合
	// 图层
	private NaviShipTopView nvTop;
	private TextView tvSpeed;
	private TextView tvUnit;
	private NaviBottomView nvBottom;
	private ScaleView svScale;//比例尺
	// 配置
	private TextView tvScaleAdd;
	private TextView tvScaleSub;
	private View vMask;
	private NaviSettingView nvSetting;
	// small map
	private ImageView ivSmallMap;
	private SmallMapView mSmall2DMap;// 小地图
	/**
	 * Small map state machine: hideSmallMap goes SHOW to HIDEING to HIDE, and showSmallMap goes
	 * HIDE to SHOWING to SHOW. Clicks that arrive while in an animating state are ignored.
	 */
	private static final int STATE_SHOW = 1;// 显示
	private static final int STATE_SHOWING = 2;// 显示动画
	private static final int STATE_HIDE = 3;// 隐藏
	private static final int STATE_HIDEING = 4;// 隐藏动画

	private int mSmallMapState = STATE_SHOW;// 小地图的显示隐藏状态
	private static final int ANIM_TIME = 200;// 缩小放大的动画时间
	private static final int ANIMATION_TIME = 400;// 动画时间
	/**
	 * Delay before the first LocationTask run and the period between runs, in milliseconds. Each
	 * run advances the simulated ship by mSpeed.
	 */
	private static final int UPDATE_TIME_INTERVAL = 10000;// 10秒
	private static final int AHEAR_TIMES = 300000;// 5分钟

	/**
	 * Number of timer ticks so far; the travelled distance is mSpeed * mTimes. It is never reset,
	 * so a timer recreated after a pause carries on from where the ship stopped.
	 */
	private int mTimes;
	/**
	 * Last zoom times 100 as an int. The initial -1 matches no real zoom, so the first camera
	 * change always updates the scale bar.
	 */
	private int mPreScale = -1;

	/**
	 * Set in onDestroy. It makes mHandler and the delayed start runnable return early, so no map,
	 * view or speech work runs after destruction.
	 */
	private boolean isFinished = false;

	/**
	 * Created in onMapLoaded at the start point. changeLocation keeps it updated, and
	 * requestAheadWeather reads its coordinates.
	 */
	private Location mCurrentLocation;// 当前模拟导航的点
	
	/**
	 * Message codes for mHandler. LocationTask sends the update and end codes; the weather
	 * callbacks send the ahead codes.
	 */
	private static final int MESSAGE_UPDATE_TD = 1008610010;
	private static final int MESSAGE_UPDATE_LOCATION = 1008610011;
	private static final int MESSAGE_END = 1008610012;
	private static final int MESSAGE_AHEAD_SUCCESS = 1008610014;
	private static final int MESSAGE_AHEAD_FAILED = 1008610015;

	/**
	 * The close dialog shown at the end. Its listener dismisses it and sets it back to null.
	 */
	private AlertDialog dialog;

	// 语音播报
	private TTSController mTTSManager;// 语音
	/**
	 * Acquired once in onResume while null. It is released in onDestroy, or in onStop when
	 * AppUtils.isTopBackground is false; a later onResume then acquires a fresh one.
	 */
	private PowerManager.WakeLock mWakeLock;// 电源管理

	@Override
	protected int getStatusColor() {
		return Color.parseColor("#FC4547");
	}

	@Override
	protected boolean isOpenLoc() {
		return false;
	}

	@Override
	protected void initMapView() {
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
	}

	@Override
	protected void initMapEvent() {
		tvScaleAdd.setOnClickListener(this);
		tvScaleSub.setOnClickListener(this);
		// onMapLoaded is where camera placement, the spoken summary and the delayed timer start
		// all happen.
		mAMap.setOnMapLoadedListener(this);
		mAMap.setOnCameraChangeListener(this);
		ivSmallMap.setOnClickListener(this);
		mSmall2DMap.setOnViewClickListener(new SmallMapView.OnViewClickListener() {
			
			@Override
			public void onClose() {
				hideSmallMap();
			}
		});
	}

	@Override
	protected void initMapData() {
		mContext = this;
		tvUnit.setText("节");
		mTTSManager = TTSController.getInstance(getApplicationContext());// 初始化语音模块
		mTTSManager.init();
		mTTSManager.startSpeaking();// 开始语音
		vMask.setVisibility(View.GONE);
		nvSetting.setVisibility(View.GONE);
		// 不显示缩放按钮,关闭手势旋转和拖动
		mAMap.getUiSettings().setZoomControlsEnabled(false);
		mAMap.getUiSettings().setRotateGesturesEnabled(false);
		mAMap.getUiSettings().setScrollGesturesEnabled(false);
		tvSpeed.setText("0");
		nvBottom.setOnViewClickListener(getNaviBottomViewClickListener());
		nvSetting.setOnViewClickListener(getSettingViewClickListener());

		// 初始化配置里的控件大小
		initSetting();


		int colorBackground = getResources()
				.getColor(R.color.navi_ship_bottom_bg);
		int colorWhite = getResources().getColor(R.color.white);
		int colorText = getResources().getColor(R.color.navi_ship_bottom_text);

		nvBottom.changeTheme(colorBackground, colorText);
		nvBottom.clear();
		// 船舶导航的速度
		float shipSpeed = NaviDataEngine.getShipSpeed();
		tvSpeed.setText("" + shipSpeed);
	}

	@Override
	protected int getTitleId() {
		return -1;
	}

	@Override
	protected int getContentId() {
		return R.layout.test_ship_navi_content;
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
	protected void onTClick(View v) {
		// The zoom buttons move the camera one level. onCameraChangeFinish then sees the new zoom
		// and redraws the scale bar.
		switch (v.getId()) {
		case R.id.iv_small_map:
			showSmallMap();
			break;
		case R.id.tv_navi_scale_add:
			CameraUpdate zoomIn = CameraUpdateFactory.zoomIn();
			mAMap.moveCamera(zoomIn);
			break;
		case R.id.tv_navi_scale_sub:
			CameraUpdate zoomOut = CameraUpdateFactory.zoomOut();
			mAMap.moveCamera(zoomOut);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstance) {
		// mSmall2DMap must already be bound by initMapView here, because it is used right after
		// super.onCreate.
		super.onCreate(savedInstance);
		mSmall2DMap.onCreateMap(savedInstance);// 小地图创建
		// 初始化小地图中的maker
		List<PoiItem> pathPoint = NaviDataEngine.getPathPoint();
		List<LatLng> points = new ArrayList<LatLng>();
		for (int i = 0; i < pathPoint.size(); i++) {
			points.add(new LatLng(pathPoint.get(i).getLat(), pathPoint.get(i)
					.getLng()));
		}
		mSmall2DMap.initMarker(points);
		mSmall2DMap.setIsEmulator(true);// 设置模拟路径
		// 画航线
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
		isPaused = false;
		// A new timer is created only if onPause cancelled one or the start was deferred. This
		// avoids a second concurrent LocationTask.
		if (mResumeTimer && mTimer == null) {
			mResumeTimer = false;
			mTimer = new Timer();
			mTimer.schedule(new LocationTask(), UPDATE_TIME_INTERVAL,
					UPDATE_TIME_INTERVAL);
		}
		// 获取电源管理器对象
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
					"NaviWakeLock");
			mWakeLock.acquire();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSmall2DMap.onPauseMap();
		isPaused = true;
		// Cancelling sets mTimer to null and raises mResumeTimer. That pair is exactly what
		// onResume checks to restart the ticks.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
			mResumeTimer = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSmall2DMap.onDestroyMap();
		// Raised after super.onDestroy, so any handler messages still queued, or the pending
		// 5-second runnable, return without touching the map.
		isFinished = true;
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// When isTopBackground is true, a spoken notice plays and the wake lock is kept. Otherwise
		// the lock is released and set to null so onResume can acquire a new one.
		if (AppUtils.isTopBackground(this)) {
			if (mTTSManager != null) {
				mTTSManager.playText("安全导航将持续为您服务");
			}
		} else {
			if (mWakeLock != null) {
				mWakeLock.release();
				mWakeLock = null;
			}
		}
	}


	private void initSetting() {
		// 配置界面初始化的高度
		int topHeight = ScreenUtils.getMeasureHeight(nvTop);
		// The settings view is sized from the measured height of the top navigation bar.
		nvSetting.setTopHeight(topHeight);
	}

	private void initShipLine() {
		initPoints();

		// 显示终点，途经点
		showMarker();

		initPath();

	}

	private void initPoints() {
		// 航线
		mPoints.clear();

		// 起点航线
		NaviLatLng naviStart = NaviDataEngine.getStarts().get(0);
		LatLng startLatLng = new LatLng(naviStart.getLatitude(),
				naviStart.getLongitude());
		mPoints.add(startLatLng);

		// 途经点航线
		List<NaviLatLng> naviPasses = NaviDataEngine.getPasses();
		if (naviPasses != null && !naviPasses.isEmpty()) {
			LatLng passLatLng;
			for (NaviLatLng naviPass : naviPasses) {
				passLatLng = new LatLng(naviPass.getLatitude(),
						naviPass.getLongitude());
				mPoints.add(passLatLng);
			}
		}

		// 终点航线
		NaviLatLng naviEnd = NaviDataEngine.getEnds().get(0);
		LatLng endLatLng = new LatLng(naviEnd.getLatitude(),
				naviEnd.getLongitude());
		mPoints.add(endLatLng);
	}

	/**
	 * 显示终点，途经点
	 */
	private void showMarker() {
		// Pass markers go on the inner indices only, titled by their index starting at 1. The
		// start point gets no marker here.
		if (mPoints.size() > 2) {
			// 途经点
			for (int i = 1; i < mPoints.size() - 1; i++) {
				LatLng latLng = mPoints.get(i);
				mAMap.addMarker(new MarkerOptions()
						.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
								.decodeResource(getResources(),
										R.drawable.pass)))
						.title(i + "").draggable(false).position(latLng));
			}
		}

		// 终点
		LatLng latLng = mPoints.get(mPoints.size() - 1);
		mAMap.addMarker(new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
						.decodeResource(getResources(), R.drawable.end)))
				.draggable(false).title("end").position(latLng));

	}

	/**
	 * 初始化航线
	 */
	private void initPath() {
		// If the course line has no path, no polyline is drawn and mPlanPoints stays empty.
		// onMapLoaded then skips the bearing and the timer never starts.
		CourseLine courseLine = NaviDataEngine.getShipLine();
		PolylineOptions options2 = null;
		if (courseLine.getPath() != null) {
			options2 = new PolylineOptions();
			List<SeaPathValue> path = courseLine.getPath();
			LatLng point;
			for (SeaPathValue value : path) {
				point = new LatLng(value.getY(), value.getX());
				options2.add(point);
				mPlanPoints.add(point);// 保存航线上的点
			}
		}
		if (options2 != null) {
			// Opaque green at width 10; the colour is applied again on the returned polyline.
			options2.color(0xFF0DBB63).width(10);
			mAMap.addPolyline(options2).setColor(0xFF0DBB63);
		}
		// The small map draws its own copy of the simulated course.
		mSmall2DMap.drawShipLine();//画小地图的模拟航线
	}

	private void changeLocMarker(LatLng mapPointer) {
		// The old marker is destroyed first so only one direction marker exists.
		if (mLocMarker != null) {
			mLocMarker.destroy();
			mLocMarker = null;
		}
		MarkerOptions markerOption = new MarkerOptions();

		// Centre anchor keeps the arrow icon on the position while it rotates.
		markerOption.anchor(0.5f, 0.5f);

		markerOption.draggable(false);
		markerOption.position(mapPointer);

		// The icon is rebuilt from a LocDirection view turned to mAngle, so the marker must be
		// recreated each time the bearing changes.
		LocDirection locDirection = new LocDirection(mContext);
		locDirection.changDirectionAngle(mAngle);

		markerOption.icon(BitmapDescriptorFactory.fromView(locDirection));
		mLocMarker = mAMap.addMarker(markerOption);
	}

	private void changeLocLocation(LatLng latLng) {
		// Two camera moves run in order: centre on the point, then apply mAngle as the bearing, so
		// the map turns with the ship.
		mAMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
		mSmall2DMap.setEmulatorLocation(latLng);// 设置小地图中的模拟导航位置点

		// 旋转
		CameraUpdate cu = CameraUpdateFactory.changeBearing(mAngle);
		mAMap.moveCamera(cu);
	}

	/**
	 * 底部navi监听器
	 */
	private NaviBottomView.OnViewClickListener getNaviBottomViewClickListener() {
		return new NaviBottomView.OnViewClickListener() {

			@Override
			public void onViewClick(int onclick) {
				// Code 1 asks to leave the navigation after confirmation. Code 2 only shows a
				// toast.
				switch (onclick) {
				case 1:
					closeNavi();
					break;
				case 2:
					ToastUtil.showShort(mContext, "建设中，请稍后...");
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 配置监听器
	 */
	private NaviSettingView.OnViewClickListener getSettingViewClickListener() {
		return new NaviSettingView.OnViewClickListener() {

			@Override
			public void onViewClick(int onclick) {
				// Code 0 is the settings close action, which slides the panel away.
				switch (onclick) {
				case 0:
					hideSetting();
					break;

				default:
					break;
				}
			}
		};
	}

	@Override
	public void onMapLoaded() {
		super.onMapLoaded();
		// 1.移动至起始点;2.显示旋转方向;3.显示比例尺和时间距离信息
		NaviLatLng start = NaviDataEngine.getStarts().get(0);
		LatLng latLng = new LatLng(start.getLatitude(), start.getLongitude());
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng,
				19f);

		mAMap.moveCamera(cameraUpdate);
		if (mPlanPoints.size() > 1) {
			// 默认第一个点,第二个点
			LatLng preLatLng = mPlanPoints.get(0);
			LatLng latLng2 = mPlanPoints.get(1);
			double angleToNorth1 = getAngle(preLatLng.latitude,
					preLatLng.longitude, latLng2.latitude, latLng2.longitude);
			Logger.d("angle:"+angleToNorth1);
			mAngle = (float) angleToNorth1;
			// 第一个方向
			changeLocMarker(preLatLng);
			CameraUpdate cameraUpdate2 = CameraUpdateFactory
					.changeBearing((float) angleToNorth1);
			mAMap.moveCamera(cameraUpdate2);

		}

		// 距离,时间
		String time = getTime(mPlanPoints);
		String distance = getDistance(mPlanPoints);
		nvBottom.setTime(time);
		nvBottom.setDistance(distance);

		// 开始语音
		mTimeAndDistance = "导航开始。全程" + distance + "大约需要" + time;
		// 设置定位点为第一个点
		mCurrentLocation = new Location("");
		mCurrentLocation.setLatitude(start.getLatitude());
		mCurrentLocation.setLongitude(start.getLongitude());

		// After 5 seconds it speaks the summary, then starts the timer unless the activity is
		// finished or paused. The first position update follows UPDATE_TIME_INTERVAL later.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isFinished) {
					return;
				}
				mTTSManager.playText(mTimeAndDistance);
				// The simulation walks the planned segments; fewer than two points give none.
				if (mPlanPoints.size() < 2) {
					return;
				}
				if (isPaused) {
					mResumeTimer = true;
					return;
				}

				mTimer = new Timer();
				mTimer.schedule(new LocationTask(), UPDATE_TIME_INTERVAL,
						UPDATE_TIME_INTERVAL);
			}
		}, 5000);// 5000=5s

	}

	@Override
	public void onCameraChange(CameraPosition position) {
		
	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		// Zoom is compared at 0.01 resolution. Example: 17.456 and 17.459 both give 1745, so the
		// scale bar is not redrawn.
		int currentScale = (int) (position.zoom * 100);
		if (currentScale != mPreScale) {
			mPreScale = currentScale;
			svScale.setData(position.zoom, mAMap.getScalePerPixel());
		}
	}

	/**
	 * 关闭导航
	 */
	private void closeNavi() {
		// Confirming calls mApp.back(); cancelling leaves the simulation running.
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
	 * The panel slides up from 1.1 times its own height below its place while the mask fades in.
	 * Each view's animation is cleared when it ends.
	 */
	private void showSetting() {
		nvSetting.setVisibility(View.VISIBLE);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1.1f, Animation.RELATIVE_TO_SELF, 0);
		translateAnimation.setDuration(ANIMATION_TIME);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				nvSetting.clearAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		nvSetting.startAnimation(translateAnimation);

		vMask.setVisibility(View.VISIBLE);

		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		alphaAnimation.setDuration(ANIMATION_TIME);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				vMask.clearAnimation();
			}
		});

		vMask.startAnimation(alphaAnimation);

	}

	private void hideSetting() {
		// The panel stays VISIBLE during the slide-out so the animation can be seen. It and the
		// mask become GONE only in onAnimationEnd.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.1f);
		translateAnimation.setDuration(ANIMATION_TIME);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				nvSetting.clearAnimation();
				nvSetting.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		nvSetting.startAnimation(translateAnimation);
		nvSetting.setVisibility(View.VISIBLE);

		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
		alphaAnimation.setDuration(ANIMATION_TIME);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				vMask.clearAnimation();
				vMask.setVisibility(View.GONE);
			}
		});

		vMask.startAnimation(alphaAnimation);

	}

	/**
	 * 缩小
	 */
	private void hideSmallMap() {
		// Hiding scales the map to zero towards its top-left corner while the small map icon fades
		// in. The state becomes HIDE and the map GONE only when the scale animation ends.
		if (mSmallMapState == STATE_SHOW) {
			mSmallMapState = STATE_HIDEING;
			ivSmallMap.setVisibility(View.VISIBLE);

			AlphaAnimation imageAnimation = new AlphaAnimation(0f, 1f);
			imageAnimation.setDuration(ANIM_TIME);
			
			ScaleAnimation mapAnimation = new ScaleAnimation(1, 0, 1, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					0);
			mapAnimation.setDuration(ANIM_TIME);
			mapAnimation.setAnimationListener(new Animation.AnimationListener() {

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

			ivSmallMap.startAnimation(imageAnimation);
			mSmall2DMap.startAnimation(mapAnimation);

		}
	}

	/**
	 * 放大
	 */
	private void showSmallMap() {
		// The reverse of hideSmallMap: the map is made visible before growing from its top-left
		// corner. The icon fades out and becomes GONE when the map animation ends.
		if (mSmallMapState == STATE_HIDE) {
			mSmallMapState = STATE_SHOWING;

			AlphaAnimation ivAnimation = new AlphaAnimation(1f, 0f);
			ivAnimation.setDuration(ANIM_TIME);
			
			mSmall2DMap.setVisibility(View.VISIBLE);

			ScaleAnimation mapAnimation = new ScaleAnimation(0, 1f, 0, 1f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					0f);

			mapAnimation.setDuration(ANIM_TIME);
			mapAnimation.setAnimationListener(new Animation.AnimationListener() {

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

			ivSmallMap.startAnimation(ivAnimation);
			mSmall2DMap.startAnimation(mapAnimation);

		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is consumed on key up and routed to the exit confirmation instead of leaving at
		// once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeNavi();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Runs on the Timer thread every UPDATE_TIME_INTERVAL. It computes the position and remaining
	 * time and distance, and passes all UI work to mHandler as messages.
	 */
	private class LocationTask extends TimerTask {

		@Override
		public void run() {
			mTimes++;
			// Steps are built on the first tick. Example: points A, B, C with AB 1000 m and BC 500
			// m give steps [0, 1000) and [1000, 1500). It needs at least two planned points, which
			// the start runnable guarantees.
			if (mStep == null) {
				mStep = new ArrayList<ShipStep>();
				// 第一段路线
				ShipStep first = new ShipStep();
				first.setStart(0);
				LatLng startLatLng = mPlanPoints.get(0);
				LatLng endLatLng = mPlanPoints.get(1);
				first.setStartLatLng(startLatLng);
				first.setEndLatLng(endLatLng);
				// calculateLineDistance gives metres as a float. Each step end is truncated to an
				// int and accumulated from the previous end.
				first.setEnd((int) AMapUtils.calculateLineDistance(startLatLng,
						endLatLng));
				float angle = (float) getAngle(startLatLng.latitude,
						startLatLng.longitude, endLatLng.latitude,
						endLatLng.longitude);
				first.setAngle(angle);
				mStep.add(first);

				int pointsSize = mPlanPoints.size() - 1;
				// For n points the loop builds steps for segments 1 to n-2. Together with the
				// first step, that gives n-1 steps.
				if (mPlanPoints.size() > 2) {// 从第二个点开始，到最后一个点之前
					for (int i = 1; i < pointsSize; i++) {
						ShipStep step = new ShipStep();
						step.setStart(mStep.get(i - 1).getEnd());
						LatLng mStartLatLng = mPlanPoints.get(i);
						LatLng mEndLatLng = mPlanPoints.get(i + 1);
						step.setEnd(step.getStart()
								+ (int) AMapUtils.calculateLineDistance(
										mStartLatLng, mEndLatLng));
						float mAngle = (float) getAngle(mStartLatLng.latitude,
								mStartLatLng.longitude, mEndLatLng.latitude,
								mEndLatLng.longitude);
						if (Float.isNaN(mAngle)) {
							mAngle = 0f;
						}
						step.setAngle(mAngle);
						step.setStartLatLng(mStartLatLng);
						step.setEndLatLng(mEndLatLng);
						mStep.add(step);
					}
				}
			}

			// 当前总距离
			float value = mSpeed * mTimes;
			String distance;
			String time;
			int currentDistance;
			if (value >= mTotalDistance) {// 到终点
				currentDistance = mTotalDistance;
				distance = "0海里";
				time = "0分钟";
			} else {// 未到终点
				currentDistance = (int) (mTotalDistance - value);// 剩余距离
				distance = MapUtil.getDistance(currentDistance);
				time = MapUtil.getTime(currentDistance);
			}
			Message message = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putString("TIME", time);
			bundle.putString("DISTANCE", distance);
			message.setData(bundle);
			message.what = MESSAGE_UPDATE_TD;
			mHandler.sendMessage(message);// 修改距离和时间

			// At or past the end, the ship is placed on the last step's end point with its
			// bearing. The timer cancels itself so no further ticks run.
			if (value >= mTotalDistance) {// 到终点了,设置定位点,改变角度,停止定时器
				ShipStep shipStep = mStep.get(mStep.size() - 1);
				LatLng latLng = shipStep.getEndLatLng();
				mAngle = shipStep.getAngle();
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
				mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_END, latLng));
				return;
			}

			// 在哪段航线
			ShipStep currentStep = null;
			for (ShipStep shipStep : mStep) {
				if (shipStep.getStart() <= value && shipStep.getEnd() > value) {
					currentStep = shipStep;
					break;
				}
			}
			LatLng mLocatePoint = null;
			if (currentStep != null) {
				mAngle = currentStep.getAngle();
				// Position is linear interpolation in latitude and longitude. Example: a step
				// [1000, 1500) and value 1200 give walken 200, so the ship sits 0.4 of the way
				// from the step's start to its end.
				double lat = currentStep.getEndLatLng().latitude
						- currentStep.getStartLatLng().latitude;
				double lng = currentStep.getEndLatLng().longitude
						- currentStep.getStartLatLng().longitude;
				// 分成等同的分段
				int sectionLength = currentStep.getEnd()
						- currentStep.getStart();
				// 当前所走的距离
				float walken = value - currentStep.getStart();
				// A zero-length step would divide by zero, so its start point is used as it
				// stands.
				if (sectionLength > 0) {
					mLocatePoint = new LatLng(lat * walken / sectionLength
							+ currentStep.getStartLatLng().latitude,
							currentStep.getStartLatLng().longitude + lng
									* walken / sectionLength);
				} else {
					mLocatePoint = currentStep.getStartLatLng();
				}
			}
			if (mLocatePoint != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						MESSAGE_UPDATE_LOCATION, mLocatePoint));
			}

		}

	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinished || isFinishing()) {
				return;
			}
			switch (msg.what) {
			case MESSAGE_UPDATE_LOCATION:// 更新定位点
				LatLng latLng = (LatLng) msg.obj;
				changeLocation(latLng);
				break;
			// The end message repeats the timer cancel, because the main thread may reach this
			// point after onResume has made a new timer.
			case MESSAGE_END:
				LatLng latLng2 = (LatLng) msg.obj;
				changeLocation(latLng2);
				mTTSManager.playText("到达目的地附近");

				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
				showCloseDialog("模拟导航结束,退出模拟导航");
				break;
			case MESSAGE_UPDATE_TD:// 更新时间和距离
				// Missing time or distance strings blank the bottom view instead of passing null.
				Bundle data = msg.getData();
				String time = data.getString("TIME");
				if (time != null) {
					nvBottom.setTime(time);
				} else {
					nvBottom.setTime("");
				}
				String distance = data.getString("DISTANCE");
				if (distance != null) {
					nvBottom.setDistance(distance);
				} else {
					nvBottom.setDistance("");
				}
				break;
			
			// A successful weather result is both shown in the top view and spoken. A failure is
			// only toasted.
			case MESSAGE_AHEAD_SUCCESS:// 获取前方的天气成功
				String msg_string = (String) msg.obj;
				nvTop.setAheadMsg(msg_string);
				mTTSManager.playText(msg_string);
				break;

			case MESSAGE_AHEAD_FAILED:// 获取前方的天气失败
				String msg_failed = (String) msg.obj;
				ToastUtil.showShort(mContext, msg_failed);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 获取方向
	 * 
	 * @param lat1
	 *            第一个点纬度
	 * @param lng1
	 *            第一个点经度
	 * @param lat2
	 *            第二个点纬度
	 * @param lng2
	 *            第二个点经度
	 */
	private double getAngle(double lat1, double lng1, double lat2, double lng2) {
		// Bearing between two points from AngleUtil. The result is stored as the marker, camera
		// and step angle.
		return AngleUtil.getAngle(lat1, lng1, lat2, lng2);
	}

	/**
	 * 计算总距离并转化为显示文字
	 * 
	 * @param points
	 *            航线上的点
	 */
	private String getDistance(List<LatLng> points) {
		// Sums the distance over all points and keeps it in mTotalDistance before formatting it
		// for display.
		mTotalDistance = MapUtil.getDistance(points);
		String distance = MapUtil.getDistance(mTotalDistance);
		return distance;
	}

	/**
	 * @param points
	 *            航线上的点
	 */
	private String getTime(List<LatLng> points) {
		// Recomputes the route length rather than reading mTotalDistance, so it gives the same
		// value whatever order it is called in.
		int distance = MapUtil.getDistance(points);
		return MapUtil.getTime(distance);
	}

	private void showCloseDialog(String tip) {
		Logger.d("show close dialog");
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		CloseDialog llTip = null;
		// A null or empty tip falls back to the CloseDialog constructor without text.
		if (!StringUtils.isNullOrEmpty(tip)) {
			llTip = new CloseDialog(mContext, tip);
		} else {
			llTip = new CloseDialog(mContext);
		}
		dialog = builder.create();
		if (!isFinishing()) {
			dialog.show();
		}
		// The custom view is set after show(), so it replaces the layout the AlertDialog builds
		// when first shown. The dialog cannot be dismissed by back or an outside touch.
		dialog.setContentView(llTip);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		llTip.setOnCloseListener(new CloseDialog.OnCloseListener() {

			// Close dismisses the dialog and finishes the activity; cancel only dismisses it and
			// leaves the map in place.
			@Override
			public void close() {
				dialog.dismiss();
				dialog = null;
				finish();
			}

			@Override
			public void cancel() {
				dialog.dismiss();
				dialog = null;
			}
		});
	}

	/**
	 * 改变当前定位信息
	 * 
	 * @param latLng
	 */
	private void changeLocation(LatLng latLng) {
		// A null point is ignored. Otherwise each accepted update moves the camera and marker and
		// sends one weather request, so there is one request per tick.
		if (latLng != null) {
			mCurrentLocation.setLatitude(latLng.latitude);
			mCurrentLocation.setLongitude(latLng.longitude);
			changeLocLocation(latLng);
			// 旋转
			changeLocMarker(latLng);
			requestAheadWeather();
		}
	}

	/**
	 * 获取前方天气信息
	 */
	private void requestAheadWeather() {
		// Sends the current bearing and coordinates as strings along with the value 5. Both
		// callbacks go through mHandler, so view and speech work runs on the handler's thread
		// whatever thread the callback uses.
		SeaEngine.getInstance().getAheadWeather("" + mAngle,
				"" + mCurrentLocation.getLatitude(),
				"" + mCurrentLocation.getLongitude(), 5,
				new ShipStringCallback() {

					@Override
					public void onSucceed(String result) {
						mHandler.sendMessage(mHandler.obtainMessage(
								MESSAGE_AHEAD_SUCCESS, result));
					}

					@Override
					public void onFailed(String result) {
						mHandler.sendMessage(mHandler.obtainMessage(
								MESSAGE_AHEAD_FAILED, result));
					}
				});
	}
}
