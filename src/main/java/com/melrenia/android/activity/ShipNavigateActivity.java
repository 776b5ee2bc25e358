/*
 * Runs a live ship-navigation screen on an AMap map. Location fixes, or in emulator mode a
 * simulated step from LocationTask once per second, update a shared current position, heading,
 * distance, elapsed time and speed. These drive the ship icons, the camera bearing, the dotted
 * track polylines and the optional inset map. Timers and service callbacks fetch weather ahead of
 * the ship at 10 and 50 nautical miles, the port list and a sea-or-land check, then post results
 * to mHandler, which updates views, hands reminders to playText and retries on the main thread.
 * Lifecycle methods hold a screen wake lock and forward calls to the inset map and the
 * text-to-speech controller.
 */
package com.melrenia.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.melrenia.android.activity.base.AbstractBaseActivity;
import com.melrenia.android.activity.base.BaseSeaMapActivity;
import com.melrenia.android.engine.NaviDataEngine;
import com.melrenia.android.engine.SeaEngine;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.SeaService;
import com.melrenia.android.serve.callback.IsOceanCallback;
import com.melrenia.android.serve.callback.PortsCallback;
import com.melrenia.android.serve.vo.Port;
import com.melrenia.android.server.callback.ShipStringCallback;
import com.melrenia.android.util.AngleUtil;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.MarkerVisibleHelper;
import com.melrenia.android.util.NetUtil;
import com.melrenia.android.util.ScreenUtils;
import com.melrenia.android.util.StringUtils;
import com.melrenia.android.util.TTSController;
import com.melrenia.android.util.ToastUtil;
import com.melrenia.android.view.NaviShipTopView;
import com.melrenia.android.view.PortMarkerView;
import com.melrenia.android.view.SmallNavigateMapView;
import com.melrenia.android.view.dialog.CloseDialog;
import com.melrenia.android.view.dialog.DemoDialog;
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
 * Registered with the map in initMapEvent as camera-change and marker-click listener, and with
 * TTSController in initMapData as voice listener, so these three callbacks feed the same shared
 * navigation state as the location hooks of the base class.
 */
public class ShipNavigateActivity extends BaseSeaMapActivity implements AMap.OnCameraChangeListener, AMap.OnMarkerClickListener, TTSController.OnVoiceListener {

    /**
     * Posted by LocationTask after each simulated step: MESSAGE_LOCATION when mType equals
     * TYPE_PORT and MESSAGE_LOCATION2 when it equals TYPE_LOC, so the matching changeDirection
     * variant runs on the main thread.
     */
    private static final int MESSAGE_LOCATION = 20000;
    private static final int MESSAGE_LOCATION2 = 20001;

    /**
     * Results of the 10-nautical-mile weather request, sent by requestWeather and requestTestFive
     * and handled in mHandler.
     */
    private static final int MESSAGE_WEATHER_SUCCESS = 21000;
    private static final int MESSAGE_WEATHER_FAILED = 21001;
    private static final int MESSAGE_WEATHER_EMPTY = 21002;

    /**
     * Results of the 50-nautical-mile weather request, sent by requestFiftyWeather and
     * requestTestFifty.
     */
    private static final int MESSAGE_WEATHER_FIFTY_SUCCESS = 22000;
    private static final int MESSAGE_WEATHER_FIFTY_FAILED = 22001;
    private static final int MESSAGE_WEATHER_FIFTY_EMPTY = 22002;

    /**
     * Outcome of requestPorts; the success case makes mHandler build the port markers on the main
     * thread.
     */
    private static final int MESSAGE_PORT_SUCCESS = 26001;
    private static final int MESSAGE_PORT_FAILED = 26002;
    private static final int MESSAGE_PORT_EMPTY = 26003;

    /**
     * Outcome of requestIsOcean; both answers reset the retry counter and only the land answer
     * shows a toast.
     */
    private static final int MESSAGE_IS_OCEAN = 27001;
    private static final int MESSAGE_IS_LAND = 27002;
    private static final int MESSAGE_IS_OCEAN_FAILED = 27003;

    /**
     * When handled, these apply mAnimStartAngle to the direction icon or to the arrow and
     * background icons respectively.
     */
    private static final int MESSAGE_C_ANGLE = 24002;
    private static final int MESSAGE_N_ANGLE = 24001;

    /**
     * Each opens a different exit dialog with the same text: MESSAGE_LAND uses showDemoDialog and
     * MESSAGE_ALERT_LAND uses showAlertDialog.
     */
    private static final int MESSAGE_LAND = 25001;
    private static final int MESSAGE_ALERT_LAND = 25002;

    private static final int MAX_TIMES = 50;

    /**
     * SCHEME_SMALL keeps the SmallNavigateMapView inset and feeds it positions; SCHEME_BIG hides
     * the inset and its toggle icon in initMapData and grows the track on the main map instead.
     */
    private static final int SCHEME_SMALL = 0;
    private static final int SCHEME_BIG = 1;

    /**
     * Port label footprint of 40 dp converted to pixels; multiplying it by the map's metres per
     * pixel gives the spacing in metres passed to MarkerVisibleHelper.
     */
    private static final int DEFAULT_SIZE = ScreenUtils.convertDip2Px(40);

    private ImageView ivLocBg, ivLocArrow, ivLocDirection;
    /**
     * Last accepted position; null means no position yet, which afterShowLocation treats as the
     * first fix and clearData restores to restart a trip.
     */
    private LatLng mCurrentLatLng;
    private NaviShipTopView vTopView;

    /**
     * Timestamp in milliseconds of the last accepted step; LocationTask divides the step length by
     * the time since it to get speed.
     */
    private long mLastTime;
    /**
     * Collects every accepted track point; onResume and onCameraChange redraw the whole track from
     * it as one dotted green line.
     */
    private PolylineOptions options;
    private Polyline polyline;

    /**
     * Map markers for the ship, used when mCenter is 0; they share one position and are rotated by
     * changeDirection.
     */
    private Marker mBgMarker, mArrowMarker, mDirectionMarker;

    private int mLocType = 0;//0:当前位置，1：港口

    /**
     * Cancelled and cleared in clearData together with the other trip timers.
     */
    private Timer mNTimer;
    private boolean isShowTest = false;
    private ImageView ivClose;
    private TextView tvTime, tvDistance, tvSpeed;
    private ImageView ivSmallMap;
    private SmallNavigateMapView mSmall2DMap;
    private PowerManager.WakeLock mWakeLock;
    private Timer mWeatherFiftyTimer, mWeatherFiveTimer;


    /**
     * With a limit of 0, the first weather or sea-land failure raises the counter to 1, which is
     * greater than 0, so the toast is shown at once without a retry; requestPorts checks before
     * incrementing and so gets one retry.
     */
    private final static int MAX_REQUEST_TIMES = 0;
    private int mCurrentWeatherTimes = 0;
    private int mCurrentWeatherFiftyTimes = 0;
    /**
     * Port list from the last successful request; its indices line up with mPortMarkers and
     * mVisibles, which onMarkerClick and showMarker rely on.
     */
    private List<Port> mPorts;
    private int mCurrentPortTimes = 0;
    private TextView tvReal;
    private TextView tvEmulator;
    private TextView tvLoc, tvPort;
    /**
     * Bounds of all non-null ports, built in requestPorts and used by the port button to fit every
     * port on screen with 10 px padding.
     */
    private LatLngBounds.Builder builder;
    private List<Marker> mPortMarkers = new ArrayList<>();
    private float mZoomLevel = 0;

    private int mCurrentIsOceanTime = 0;

    private static final int TYPE_LOC = 0;
    private static final int TYPE_PORT = 1;
    /**
     * Holds STATE_INIT (-1), STATE_REQUEST (1), STATE_SUCCESS (0), STATE_EMPTY (2) or STATE_FAILED
     * (3); requestPorts skips a new call while the state is STATE_REQUEST.
     */
    private int mPortState = -1;
    private static final int STATE_INIT = -1;
    private static final int STATE_REQUEST = TYPE_PORT;
    private static final int STATE_SUCCESS = TYPE_LOC;
    private static final int STATE_EMPTY = 2;
    private static final int STATE_FAILED = 3;

    /**
     * Last accepted fix speed in knots; a reading above 40 knots is replaced by this value instead
     * of being shown.
     */
    private float mShipSpeed = 0;
    /**
     * State machine for the inset map: STATE_SHOW goes through STATE_HIDEING to STATE_HIDE and
     * back through STATE_SHOWING, and calls made during a transition are ignored.
     */
    private int mSmallMapState = STATE_SHOW;
    private static final int STATE_HIDE = 3;
    private static final int STATE_HIDEING = 4;
    private static final int STATE_SHOW = 1;
    private static final int STATE_SHOWING = 2;

    /**
     * Once true, every camera change in onCameraChange adds the latest from-to segment and
     * re-applies the bearing.
     */
    private boolean isUpdatePolyline = false;

    /**
     * Short segment polylines added one per camera change; at 50 they are all removed and replaced
     * by one polyline built from options.
     */
    private List<Polyline> polylines = new ArrayList<>();

    /**
     * Heading in degrees: the fix bearing in real mode, or the angle from the previous to the new
     * point in emulator mode; it is also sent as the direction in the weather requests.
     */
    private float mAngle = 0;
    private float mAnimStartAngle = 0;
    private float mAnimEndAngle = 0;
    private static final int ANIM_TIME = 200;
    private static final int MAX_ANIM_TIMES = 10;
    private int mAnimCurrentTime = 0;

    /**
     * Emulator flag; declared true but initMapData sets it false, so the screen starts in real
     * mode until the emulator button is pressed.
     */
    private boolean isTest = true;
    /**
     * Distance travelled in metres, shown through StringUtils.getDistance2 after truncation to
     * int.
     */
    private double mDistance;
    /**
     * Trip start in milliseconds; elapsed time shown on screen is the current time minus this.
     */
    private long mTime;
    private Timer mTimer;
    private Timer mTestTimer;
    private static final int TYPE_CURRENT = 1;
    private String mSpeed;

    /**
     * Step size in degrees for each simulated move; 0.0001 degrees of latitude is about 11 m.
     */
    private double offset = 0.0001;
    private int mTestRetryTime = 0;
    private static final int MAX_TEST_RETRY_TIMES = 2;

    /**
     * Shared TTS controller obtained in initMapData and torn down in onDestroy.
     */
    private TTSController mTTSManager;
    private int mType = 0;//0:正北，1：船首

    public int mCenter = 0;//0:用地图标记显示当前位置，1：用固定图标显示当前位置

    /**
     * Simulated direction 0 to 6 chosen by LocationTask, kept for 50 ticks before a new random
     * pick.
     */
    private int index;
    private Random random = new Random();

    /**
     * TIME_FIVE_INTERVAL and TIME_FIFTY_INTERVAL equal the periods written as literals in
     * startRequest.
     */
    private static final int TIME_INTERVAL = 5 * 60 * 1000;
    private static final int TIME_FIFTY_INTERVAL = 8 * 60 * 1000;
    private static final int TIME_FIVE_INTERVAL = 3 * 60 * 1000;

    /**
     * Created on the main thread, so timer tasks and service callbacks on other threads post here
     * and the view updates, toasts, retries and dialogs run on the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after finish() are dropped so no view or dialog is touched on a
            // closing activity.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_LOCATION:
                    // Refreshes distance, elapsed time and the speed string that LocationTask
                    // formatted, then applies the heading with changeDirection.
                    tvDistance.setText(StringUtils.getDistance2((int) mDistance));
                    tvTime.setText(StringUtils.getTime2(Calendar.getInstance().getTimeInMillis() - mTime));
                    tvSpeed.setText(mSpeed);
                    if (mScheme == SCHEME_SMALL) {
                        mSmall2DMap.updateLocation(mCurrentLatLng.latitude, mCurrentLatLng.longitude, isTest);
                    }
                    changeDirection();
                    break;
                case MESSAGE_LOCATION2:
                    tvDistance.setText(StringUtils.getDistance2((int) mDistance));
                    tvTime.setText(StringUtils.getTime2(Calendar.getInstance().getTimeInMillis() - mTime));
                    tvSpeed.setText(mSpeed);
                    if (mScheme == SCHEME_SMALL) {
                        // This variant checks mCurrentLatLng before updating the inset map and
                        // then applies the heading with changeDirection2.
                        if (mCurrentLatLng != null) {
                            mSmall2DMap.updateLocation(mCurrentLatLng.latitude, mCurrentLatLng.longitude, isTest);
                        }
                    }

                    changeDirection2();
                    break;
                case MESSAGE_WEATHER_SUCCESS:
                    // A success resets the failure counter so a later failure starts counting from
                    // 0 again.
                    mCurrentWeatherTimes = 0;
                    String success = (String) msg.obj;
                    showRemind(success);
                    break;
                case MESSAGE_WEATHER_FIFTY_SUCCESS:
                    mCurrentWeatherFiftyTimes = 0;
                    String fiftySuccess = (String) msg.obj;
                    showFiftyRemind(fiftySuccess);
                    break;
                case MESSAGE_WEATHER_FAILED:
                    String failedInfo = (String) msg.obj;
                    // Counter goes to 1, which exceeds MAX_REQUEST_TIMES of 0, so the error text
                    // is toasted and the counter reset; the retry branch is reached only with a
                    // larger limit.
                    mCurrentWeatherTimes++;
                    if (mCurrentWeatherTimes > MAX_REQUEST_TIMES) {
                        ToastUtil.showShort(mContext, failedInfo);
                        mCurrentWeatherTimes = 0;
                    } else {
                        requestWeather();
                    }

                    break;
                case MESSAGE_WEATHER_EMPTY:
                    mCurrentWeatherTimes = 0;
                    break;
                case MESSAGE_WEATHER_FIFTY_EMPTY:
                    mCurrentWeatherFiftyTimes = 0;
                    break;
                case MESSAGE_WEATHER_FIFTY_FAILED:
                    String fiftyMsg = (String) msg.obj;
                    mCurrentWeatherFiftyTimes++;
                    if (mCurrentWeatherFiftyTimes > MAX_REQUEST_TIMES) {
                        ToastUtil.showShort(mContext, fiftyMsg);
                        mCurrentWeatherFiftyTimes = 0;
                    } else {
                        requestFiftyWeather();
                    }
                    break;
                case MESSAGE_PORT_SUCCESS:
                    // Markers are built here rather than in the service callback so the map is
                    // changed on the main thread.
                    showPorts();
                    break;
                case MESSAGE_PORT_FAILED:
                    String portFailed = (String) msg.obj;
                    ToastUtil.showShort(mContext, portFailed);
                    break;
                case MESSAGE_PORT_EMPTY:
                    ToastUtil.showShort(mContext, "无港口信息");
                    break;
                case MESSAGE_IS_OCEAN:
                    mCurrentIsOceanTime = 0;
                    break;
                case MESSAGE_IS_LAND:
                    mCurrentIsOceanTime = 0;
                    ToastUtil.showShort(mContext, "进入内河导航模式");
                    break;
                case MESSAGE_IS_OCEAN_FAILED:
                    mCurrentIsOceanTime++;
                    if (mCurrentIsOceanTime > MAX_REQUEST_TIMES) {
                        // requestIsOcean posts empty messages, so obj is null for them and the
                        // default failure text is shown.
                        String isOceanFailed = msg.obj != null ? (String) msg.obj : "判断海陆信息失败";
                        ToastUtil.showShort(mContext, isOceanFailed);
                        mCurrentIsOceanTime = 0;
                    } else {
                        requestIsOcean();
                    }
                    break;
                case MESSAGE_N_ANGLE:
                    // Rotation is taken from mAnimStartAngle at handling time, not carried in the
                    // message.
                    ivLocDirection.setRotation(mAnimStartAngle);
                    break;
                case MESSAGE_C_ANGLE:
                    ivLocArrow.setRotation(mAnimStartAngle);
                    ivLocBg.setRotation(mAnimStartAngle);
                    break;
                case MESSAGE_LAND:
                    // Offers a choice between closing and opening ShipDemoActivity, while
                    // MESSAGE_ALERT_LAND allows closing or just dismissing.
                    showDemoDialog("当前为陆地,退出实时导航");
                    break;
                case MESSAGE_ALERT_LAND:
                    showAlertDialog("当前为陆地,退出实时导航");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Endpoints of the latest track step, written by afterShowLocation and LocationTask and read
     * by onCameraChange to draw the next segment.
     */
    private LatLng from;
    private LatLng to;
    private int mScheme = SCHEME_SMALL;

    @Override
    protected int getStatusColor() {
        // Status-bar colour supplied to the base activity.
        return Color.parseColor("#FC4547");
    }

    @Override
    protected boolean isOpenLoc() {
        return true;
    }


    @Override
    protected void initMapView() {
        // Views must be bound here before initMapEvent attaches listeners and initMapData
        // configures them.
        vTopView = (NaviShipTopView) findView(R.id.nt_navi_ship_top);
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
        tvLoc = (TextView) findView(R.id.tv_navi_loc);
        tvPort = (TextView) findView(R.id.tv_navi_port);
    }

    @Override
    protected void initMapEvent() {
        // Camera changes drive track drawing and port visibility; marker clicks open port details.
        mAMap.setOnCameraChangeListener(this);
        mAMap.setOnMarkerClickListener(this);
        ivSmallMap.setOnClickListener(this);

        // The inset's own close control collapses it into the ivSmallMap icon through
        // hideSmallMap.
        mSmall2DMap.setOnViewClickListener(new SmallNavigateMapView.OnViewClickListener() {
            @Override
            public void onClose() {
                hideSmallMap();
            }
        });
        ivClose.setOnClickListener(this);

        tvReal.setOnClickListener(this);
        tvEmulator.setOnClickListener(this);
        tvLoc.setOnClickListener(this);
        tvPort.setOnClickListener(this);
    }

    @Override
    protected void initMapData() {
        // Rotation gestures are turned off so only the code sets the map bearing through
        // changeDirection and onCameraChange.
        mAMap.getUiSettings().setRotateGesturesEnabled(false);
        mAMap.getUiSettings().setScaleControlsEnabled(true);
        // Starts at zoom 18, the same level the location button returns to.
        mAMap.moveCamera(CameraUpdateFactory.zoomTo(18));
        // With a fixed on-screen ship icon (mCenter 1) every gesture except zoom is disabled so
        // the map cannot be dragged away from the icon.
        if (mCenter == 1) {
            mAMap.getUiSettings().setAllGesturesEnabled(false);
            mAMap.getUiSettings().setZoomGesturesEnabled(true);
        } else if (mCenter == 0) {
            mAMap.getUiSettings().setZoomControlsEnabled(true);
        }

        // The style file must be copied and its path set before custom style is switched on.
        setMapCustomStyleFile(this);
        mAMap.setMapCustomEnable(true);

        // Shared template for the full track; points are added to it as the ship moves.
        options = new PolylineOptions().color(Color.GREEN).width(5).setDottedLine(true);

        // init and startSpeaking come before the listener is set; onVoice then receives each
        // spoken title and text.
        mTTSManager = TTSController.getInstance(getApplicationContext());
        mTTSManager.init();
        mTTSManager.startSpeaking();
        mTTSManager.setOnVoiceListener(this);

        if (mCenter == 1) {
            ivLocBg.setVisibility(View.VISIBLE);
            ivLocArrow.setVisibility(View.VISIBLE);
            ivLocDirection.setVisibility(View.VISIBLE);
        } else if (mCenter == 0) {
            ivLocBg.setVisibility(View.GONE);
            ivLocArrow.setVisibility(View.GONE);
            ivLocDirection.setVisibility(View.GONE);

            // Markers start without a position and are placed on the first real fix or first
            // simulated step; zIndex 1000 keeps them above the track.
            mBgMarker = mAMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.ship_navi_loc_bg)).position(null).zIndex(1000));
            mArrowMarker = mAMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.ship_navi_loc)).position(null).zIndex(1000));
            mDirectionMarker = mAMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.ship_navi_direct)).position(null).zIndex(1000));
        }

        // The big scheme hides both the inset and the icon that opens it, so showSmallMap cannot
        // be reached.
        if (mScheme == SCHEME_BIG) {
            ivSmallMap.setVisibility(View.GONE);
            mSmall2DMap.setVisibility(View.GONE);
        }

        // Real and emulator buttons only appear when isShowTest is true; it is false at
        // declaration and is not changed in this class.
        if (isShowTest) {
            tvReal.setVisibility(View.VISIBLE);
            tvEmulator.setVisibility(View.VISIBLE);
        } else {
            tvReal.setVisibility(View.GONE);
            tvEmulator.setVisibility(View.GONE);
        }

        // Initial readouts before the first fix.
        tvDistance.setText("0海里");
        tvTime.setText("0分钟");
        tvSpeed.setText("0");

        // mTime and mLastTime share one start value so the first speed and elapsed-time readings
        // measure from launch.
        mTime = Calendar.getInstance().getTimeInMillis();
        mDistance = 0;
        mLastTime = mTime;
        isTest = false;
        // Network check comes last; if the network is up it starts the port request.
        checkNet();
    }


    @Override
    protected int getTitleId() {
        // Returns -1 for the title layout id.
        return -1;
    }

    @Override
    protected int getContentId() {
        return R.layout.navigate_ship_content;
    }

    @Override
    protected int getBottomId() {
        return R.layout.ship_navigate_bottom;
    }

    @Override
    protected void initUI() {

    }


    @Override
    protected void initTheme() {

    }

    @Override
    protected void onTClick(View v) {
        // Dispatches the bottom-bar buttons; the real, emulator, location and port buttons also
        // restyle the pair they belong to as selected and unselected.
        switch (v.getId()) {
            case R.id.iv_small_map:
                showSmallMap();
                break;
            case R.id.iv_navi_exit:
                closeNavi();
                break;
            case R.id.tv_navi_real:
                // Leaving emulator mode stops LocationTask and clears the trip so the next real
                // fix is treated as the first one.
                if (isTest) {
                    isTest = false;
                    stopTest();
                    tvReal.setBackgroundResource(R.drawable.round_corner_g);
                    tvReal.setTextColor(Color.WHITE);
                    tvEmulator.setBackgroundResource(R.drawable.round_corner_g2);
                    tvEmulator.setTextColor(Color.parseColor("#99FFFFFF"));
                    clearData();
                }
                break;
            case R.id.tv_navi_emulator:
                // clearData sets mCurrentLatLng to null, so the next location callback seeds the
                // simulation and starts LocationTask through afterShowLocation.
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
                // Without a current position the button does nothing; otherwise it recentres at
                // zoom 18 and makes the camera follow the ship again.
                if (mCurrentLatLng != null) {
                    mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mCurrentLatLng, 18));
                    if (mLocType != TYPE_LOC) {
                        mLocType = TYPE_LOC;
                        tvPort.setBackgroundResource(R.drawable.round_corner_g2);
                        tvPort.setTextColor(Color.parseColor("#99FFFFFF"));
                        tvLoc.setBackgroundResource(R.drawable.round_corner_g);
                        tvLoc.setTextColor(Color.WHITE);
                    }
                }
                break;
            case R.id.tv_navi_port:
                // Empty, in-progress and failed states stop here; a failed state also starts a new
                // request, and STATE_INIT falls through with builder still null.
                if (mPortState == STATE_EMPTY) {
                    ToastUtil.showShort(mContext, "无港口信息");
                    return;
                }
                if (mPortState == STATE_REQUEST) {
                    ToastUtil.showShort(mContext, "获取港口信息中，请稍后");
                    return;
                }

                if (mPortState == STATE_FAILED) {
                    ToastUtil.showShort(mContext, "获取港口信息失败，重试中，请稍后");
                    requestPorts();
                    return;
                }

                // Viewing ports ends emulator mode first, as onMarkerClick does.
                if (isTest) {
                    isTest = false;
                    stopTest();
                    tvReal.setBackgroundResource(R.drawable.round_corner_g);
                    tvReal.setTextColor(Color.WHITE);
                    tvEmulator.setBackgroundResource(R.drawable.round_corner_g2);
                    tvEmulator.setTextColor(Color.parseColor("#99FFFFFF"));
                    clearData();
                }

                // builder is only set after a non-empty port list, so this fits all ports and
                // stops the camera following the ship.
                if (builder != null) {
                    mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));
                    if (mLocType != TYPE_PORT) {
                        mLocType = TYPE_PORT;
                        tvLoc.setBackgroundResource(R.drawable.round_corner_g2);
                        tvLoc.setTextColor(Color.parseColor("#99FFFFFF"));
                        tvPort.setBackgroundResource(R.drawable.round_corner_g);
                        tvPort.setTextColor(Color.WHITE);
                    }
                }
                break;
        }
    }

    /**
     * Resets the trip: position, readouts, heading, timers and the inset map, so the next fix
     * starts a fresh trip from zero distance and time.
     */
    private void clearData() {
        mCurrentLatLng = null;
        tvDistance.setText("0.0海里");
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

        // stopRequest cancels the weather timers; startRequest recreates them once the next first
        // fix arrives.
        stopRequest();
        if (mNTimer != null) {
            mNTimer.cancel();
            mNTimer = null;
        }

        if (mCTimer != null) {
            mCTimer.cancel();
            mCTimer = null;
        }
        // Heading-up mode (mType 1) rotates the map, so the bearing is reset; north-up mode
        // rotates the ship icons, so those are reset.
        if (mType == 1) {
            CameraUpdate update = CameraUpdateFactory.changeBearing(0);
            mAMap.moveCamera(update);
            ivLocDirection.setRotation(0);
        } else if (mType == 0) {
            ivLocArrow.setRotation(0);
            ivLocBg.setRotation(0);
        }
        mSmall2DMap.clearData();
    }

    /**
     * Asks for confirmation and on confirm calls mApp.back(); cancelling leaves navigation
     * running.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mSmall2DMap is used right after the base onCreate, so it must already be bound when that
        // call returns.
        super.onCreate(savedInstanceState);
        mSmall2DMap.onCreateMap(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwarded so the inset map can save its own state alongside the activity.
        mSmall2DMap.onSaveInstanceStateMap(outState);
    }


    @Override
    protected void onResume() {
        super.onResume();
        mSmall2DMap.onResumeMap();
        // Screen-bright wake lock is taken once and kept until onDestroy releases it.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "CarNavi");
            mWakeLock.acquire();
        }
        // On resume the short segments and the main track line are removed and the whole track is
        // redrawn once from options; inside the loop polyline is the loop variable, after it the
        // field.
        if (polyline != null) {
            if (polylines != null) {
                for (Polyline polyline : polylines) {
                    polyline.remove();
                }
                polylines.clear();
                polyline.remove();
                polyline = null;
                polyline = mAMap.addPolyline(options);
                polyline.setZIndex(1000);
            }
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10086 is the request code used when checkNet opens the network settings, so returning
        // from settings repeats the check.
        if (requestCode == 10086) {
            checkNet();
        }
    }

    private void checkNet() {
        // Without a network the user may open settings or leave; with a network the port list is
        // requested.
        if (!NetUtil.isNetworkAvailable(mContext)) {
            showInfo("网络连接不可用,去设置", "返回", "设置", new AbstractBaseActivity.OnDialogClicked() {
                @Override
                public void onConfirm() {
                    Intent intent;
                    // API levels above 10 use the public wireless-settings action; older ones
                    // target the settings component directly.
                    if (Build.VERSION.SDK_INT > 10) {
                        intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                    } else {
                        intent = new Intent();
                        ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                        intent.setComponent(component);
                        intent.setAction("android.intent.action.VIEW");
                    }
                    startActivityForResult(intent, 10086);
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
        } else {
            requestPorts();
        }
    }

    /**
     * Builds a non-cancellable dialog around an ExitDialog view; an empty or null content uses the
     * ExitDialog default text.
     */
    private void showCloseDialog(String content) {
        Logger.d("show close dialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final AlertDialog dialog;

        ExitDialog cd;
        if (!StringUtils.isNullOrEmpty(content)) {
            cd = new ExitDialog(mContext, content);
        } else {
            cd = new ExitDialog(mContext);
        }

        // The custom view is set after show() so it replaces the layout that AlertDialog installs
        // when first shown.
        dialog = builder.create();
        if (!isFinishing()) {
            dialog.show();
        }
        dialog.setContentView(cd);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Closing both dismisses the dialog and ends the activity.
        cd.setOnCloseListener(new ExitDialog.OnCloseListener() {
            @Override
            public void close() {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Same construction as showCloseDialog with a DemoDialog view; close ends the activity and
     * cancel switches to ShipDemoActivity.
     */
    private void showDemoDialog(String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final AlertDialog dialog;

        DemoDialog cd;
        if (!StringUtils.isNullOrEmpty(content)) {
            cd = new DemoDialog(mContext, content);
        } else {
            cd = new DemoDialog(mContext);
        }

        dialog = builder.create();
        if (!isFinishing()) {
            dialog.show();
        }
        dialog.setContentView(cd);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        cd.setOnCloseListener(new DemoDialog.OnCloseListener() {
            @Override
            public void close() {
                dialog.dismiss();
                finish();

            }

            @Override
            public void cancel() {
                dialog.dismiss();
                Intent intent = new Intent(mContext, ShipDemoActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Same construction with a CloseDialog view; close ends the activity while cancel only
     * dismisses and navigation continues.
     */
    private void showAlertDialog(String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final AlertDialog dialog;

        CloseDialog cd;
        if (!StringUtils.isNullOrEmpty(content)) {
            cd = new CloseDialog(mContext, content);
        } else {
            cd = new CloseDialog(mContext);
        }

        dialog = builder.create();
        if (!isFinishing()) {
            dialog.show();
        }
        dialog.setContentView(cd);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        cd.setOnCloseListener(new CloseDialog.OnCloseListener() {
            @Override
            public void close() {
                dialog.dismiss();
                finish();
            }

            @Override
            public void cancel() {
                dialog.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean b;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeNavi();
            b = true;
        } else {
            b = super.onKeyUp(keyCode, event);
        }
        return b;
    }

    @Override
    public void onVoice(String title, String voiceContent) {
        if (!StringUtils.isNullOrEmpty(title)) {
            vTopView.setData(title, voiceContent);
        }
    }

    private void hideSmallMap() {
        // Runs only from STATE_SHOW: the icon fades in while the inset shrinks towards its
        // top-left corner, and the inset is set GONE when the shrink ends.
        if (mSmallMapState == STATE_SHOW) {
            mSmallMapState = STATE_HIDEING;
            ivSmallMap.setVisibility(View.VISIBLE);
            final AlphaAnimation animation = new AlphaAnimation(0, 1.0f);
            animation.setDuration(ANIM_TIME);
            // Pivot 0,0 relative to the view makes the scale run from or to the top-left corner.
            final ScaleAnimation animation2 = new ScaleAnimation(1.0f, 0, 1.0f, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            animation2.setDuration(ANIM_TIME);
            animation2.setAnimationListener(new Animation.AnimationListener() {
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
            ivSmallMap.startAnimation(animation);
            mSmall2DMap.startAnimation(animation2);
        }
    }

    private void showSmallMap() {
        // Runs only from STATE_HIDE: the inset is made visible before growing from its top-left
        // corner, and the icon fades out and is set GONE at the end.
        if (mSmallMapState == STATE_HIDE) {
            mSmallMapState = STATE_SHOWING;

            final AlphaAnimation animation = new AlphaAnimation(1.0f, 0f);
            animation.setDuration(ANIM_TIME);

            mSmall2DMap.setVisibility(View.VISIBLE);
            final ScaleAnimation animation2 = new ScaleAnimation(0f, 1.0f, 0f, 1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            animation2.setDuration(ANIM_TIME);
            animation2.setAnimationListener(new Animation.AnimationListener() {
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
            ivSmallMap.startAnimation(animation);
            mSmall2DMap.startAnimation(animation2);
        }
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        if (isUpdatePolyline) {
            // Example: with 50 short segments on screen, all 50 are removed and one polyline
            // carrying every point replaces them.
            if (polylines.size() >= 50) { //清空轨迹
                if (polyline != null) {
                    polyline.remove();
                    polyline = null;
                }
                for (Polyline polyline : polylines) {
                    polyline.remove();
                }
                polylines.clear();
                polyline = mAMap.addPolyline(options);
            } else { //轨迹递增
                polylines.add(mAMap.addPolyline(new PolylineOptions().add(from).add(to).width(5).color(Color.GREEN).setDottedLine(true)));
            }

            if (mType == 1) {
                CameraUpdate update = CameraUpdateFactory.changeBearing(mAngle);
                mAMap.moveCamera(update);
            } else {
                CameraUpdate update = CameraUpdateFactory.changeBearing(0);
                mAMap.moveCamera(update);
            }
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {

        if (mPorts != null && !mPorts.isEmpty()) {
            float scale = mAMap.getScalePerPixel();
            int size = (int) (DEFAULT_SIZE * scale);
            mVisibles = MarkerVisibleHelper.getPortVisible(mPorts, size);
            showMarker();
        }
    }

    /**
     * Copies the style asset from the APK into internal storage, because the map loads its custom
     * style from a file path.
     */
    private void setMapCustomStyleFile(Context context) {
        String styleName = "style_water_json.json";
        FileOutputStream outputStream = null;
        String filePath = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(styleName);
            byte[] b = new byte[inputStream.available()];
            inputStream.read(b);

            filePath = context.getFilesDir().getAbsolutePath();
            File file = new File(filePath + "/" + styleName);
            // Any existing copy is deleted first so the file holds exactly the asset bytes.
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
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Runs after the finally block, so the path is set even when the copy threw.
        mAMap.setCustomMapStylePath(filePath + "/" + styleName);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Position in mPortMarkers equals position in mPorts because showPorts adds a null entry
        // for each null port.
        if (mPortMarkers.contains(marker)) {
            int index = mPortMarkers.indexOf(marker);
            if (mPorts == null) {
                return true;
            }

            if (index < 0 || index >= mPorts.size()) {
                return true;
            }

            Port port = mPorts.get(index);
            if (port == null) {
                return true;
            }

            // Latitude and longitude extras come from getRy and getRx, while markers are placed
            // with getLatitude and getLongitude.
            Intent intent = new Intent(mContext, PortInfoActivity.class);
            intent.putExtra("port_name", port.getPortName());
            intent.putExtra("port_desp", port.getDescription());
            intent.putExtra("port_channel", port.getChannel());
            intent.putExtra("port_lat", port.getRy());
            intent.putExtra("port_lng", port.getRx());
            startActivity(intent);

            // Opening port details also leaves emulator mode and clears the trip.
            if (isTest) {
                isTest = false;
                stopTest();
                tvReal.setBackgroundResource(R.drawable.round_corner_g);
                tvReal.setTextColor(Color.WHITE);
                tvEmulator.setBackgroundResource(R.drawable.round_corner_g2);
                tvEmulator.setTextColor(Color.parseColor("#99FFFFFF"));
                clearData();
            }

            return true;
        }

        return false;
    }

    @Override
    protected boolean isShowGpsMarker() {
        return false;
    }

    /**
     * Applies mAngle to either the fixed icons (mCenter 1) or the map markers (mCenter 0);
     * heading-up mode also turns the camera, north-up mode keeps bearing 0.
     */
    private void changeDirection() {
        if (mCenter == 1) {
            if (mType == TYPE_PORT) {
                CameraUpdate update = CameraUpdateFactory.changeBearing(mAngle);
                mAMap.moveCamera(update);

                // Java's % keeps the sign: mAngle 90 gives 270, mAngle -90 gives -90 + 360 = 270,
                // and 0 gives 0.
                if (mAngle > 0) {
                    ivLocDirection.setRotation(360 - (mAngle % 360));
                } else if (mAngle < 0) {
                    ivLocDirection.setRotation((mAngle % 360) + 360);
                } else {
                    ivLocDirection.setRotation(0);
                }
            } else if (mType == TYPE_LOC) {
                CameraUpdate update = CameraUpdateFactory.changeBearing(0);
                mAMap.moveCamera(update);
                // North-up turns the icons by the heading itself: 450 gives 90 and -30 gives 330.
                if (mAngle >= 0) {
                    ivLocArrow.setRotation(mAngle % 360);
                    ivLocBg.setRotation(mAngle % 360);
                } else if (mAngle < 0) {
                    ivLocArrow.setRotation((mAngle % 360) + 360);
                    ivLocBg.setRotation((mAngle % 360) + 360);
                }
            }
        } else if (mCenter == 0) {
            // Marker rotation uses the heading directly: 90 stays 90 and -30 gives 330.
            if (mType == TYPE_PORT) {

                CameraUpdate update = CameraUpdateFactory.changeBearing(mAngle);
                mAMap.moveCamera(update);

                if (mAngle > 0) {
                    mDirectionMarker.setRotateAngle(mAngle % 360);
                } else if (mAngle < 0) {
                    mDirectionMarker.setRotateAngle((mAngle % 360) + 360);
                } else {
                    mDirectionMarker.setRotateAngle(0);
                }
            } else if (mType == TYPE_LOC) {
                CameraUpdate update = CameraUpdateFactory.changeBearing(0);
                mAMap.moveCamera(update);

                // Here the markers are turned by 360 minus the heading, so 90 gives 270 and 0
                // gives 360.
                if (mAngle >= 0) {
                    mBgMarker.setRotateAngle(360 - (mAngle % 360));
                    mArrowMarker.setRotateAngle(360 - (mAngle % 360));
                } else if (mAngle < 0) {
                    mBgMarker.setRotateAngle((mAngle % 360) + 360);
                    mArrowMarker.setRotateAngle((mAngle % 360) + 360);
                }
            }
        }
    }

    /**
     * Same steps as changeDirection; mHandler calls it for MESSAGE_LOCATION2 and afterShowLocation
     * calls it in heading-up mode.
     */
    private void changeDirection2() {
        if (mCenter == 1) {
            if (mType == TYPE_PORT) {
                CameraUpdate update = CameraUpdateFactory.changeBearing(mAngle);
                mAMap.moveCamera(update);

                if (mAngle > 0) {
                    ivLocDirection.setRotation(360 - (mAngle % 360));
                } else if (mAngle < 0) {
                    ivLocDirection.setRotation((mAngle % 360) + 360);
                } else {
                    ivLocDirection.setRotation(0);
                }
            } else if (mType == TYPE_LOC) {
                CameraUpdate update = CameraUpdateFactory.changeBearing(0);
                mAMap.moveCamera(update);
                if (mAngle >= 0) {
                    ivLocArrow.setRotation(mAngle % 360);
                    ivLocBg.setRotation(mAngle % 360);
                } else if (mAngle < 0) {
                    ivLocArrow.setRotation((mAngle % 360) + 360);
                    ivLocBg.setRotation((mAngle % 360) + 360);
                }
            }
        } else if (mCenter == 0) {
            if (mType == TYPE_PORT) {

                CameraUpdate update = CameraUpdateFactory.changeBearing(mAngle);
                mAMap.moveCamera(update);

                if (mAngle > 0) {
                    mDirectionMarker.setRotateAngle(mAngle % 360);
                } else if (mAngle < 0) {
                    mDirectionMarker.setRotateAngle((mAngle % 360) + 360);
                } else {
                    mDirectionMarker.setRotateAngle(0);
                }
            } else if (mType == TYPE_LOC) {
                CameraUpdate update = CameraUpdateFactory.changeBearing(0);
                mAMap.moveCamera(update);

                if (mAngle >= 0) {
                    mBgMarker.setRotateAngle(360 - (mAngle % 360));
                    mArrowMarker.setRotateAngle(360 - (mAngle % 360));
                } else if (mAngle < 0) {
                    mBgMarker.setRotateAngle((mAngle % 360) + 360);
                    mArrowMarker.setRotateAngle((mAngle % 360) + 360);
                }
            }
        }
    }

    @Override
    protected boolean isResetLocation() {
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        mLocationOption.setNeedAddress(false);//不返回逆地理地址信息
        mLocationOption.setOnceLocation(false);//连续定位
        mLocationOption.setWifiActiveScan(true);//开启wifi扫描
        mLocationOption.setMockEnable(false);//不使用模拟位置
        mLocationOption.setInterval(10000);//定位间隔10秒
        mLocationClient.setLocationOption(mLocationOption);
        return true;
    }

    @Override
    protected void afterShowLocation(AMapLocation mapLocation) {
        // Emulator start needs a fix and no current position, which is the case after clearData.
        if (isTest && mapLocation != null && mCurrentLatLng == null) {
            // Trip mode 1 starts the simulation at the real fix; any other mode starts at a fixed
            // coordinate in both the main and inset maps.
            if (NaviDataEngine.getTripMode() == 1) {
                mCurrentLatLng = new LatLng(mapLocation.getLatitude(), mapLocation.getLongitude());
            } else {
                mCurrentLatLng = new LatLng(29.7094766257, 122.7497981346);
            }
            mAMap.moveCamera(CameraUpdateFactory.changeLatLng(mCurrentLatLng));
            if (mScheme == SCHEME_BIG) {
                options.add(mCurrentLatLng);
            } else if (mScheme == SCHEME_SMALL) {
                if (NaviDataEngine.getTripMode() == 1) {
                    mSmall2DMap.updateLocation(mapLocation.getLatitude(), mapLocation.getLongitude(), isTest);
                } else {
                    mSmall2DMap.updateLocation(29.7094766257, 122.7497981346, isTest);
                }
            }
            // LocationTask then moves the ship every second, and the weather timers run from the
            // simulated heading.
            startTest();

            startRequest();
        } else {
            if (!isTest && mapLocation != null) {
                // Real mode takes the heading straight from the fix bearing.
                mAngle = mapLocation.getBearing();

                Logger.d("船舶实时导航，当前方向角度:" + mAngle);
                // First real fix starts the weather timers and the sea-land check, places the
                // markers and starts the track.
                if (mCurrentLatLng == null) {
                    Logger.d("船舶实时导航，首次定位");
                    startRequest();
                    requestIsOcean();

                    LatLng latLng = new LatLng(mapLocation.getLatitude(), mapLocation.getLongitude());
                    options.add(latLng);
                    Logger.d("船舶实时导航，当前位置图标类型0:" + mCenter);
                    if (mCenter == 0) {
                        Logger.d("显示船舶实时导航marker");
                        mDirectionMarker.setPosition(latLng);
                        mBgMarker.setPosition(latLng);
                        mArrowMarker.setPosition(latLng);
                    }
                    changeDirection();
                    Logger.d("船舶实时导航，当前小地图0:" + mScheme);
                    if (mScheme == SCHEME_SMALL) {
                        Logger.d("船舶实时导航，小地图显示当前位置");
                        mSmall2DMap.updateLocation(mapLocation.getLatitude(), mapLocation.getLongitude(), isTest);
                    }
                    mCurrentLatLng = new LatLng(mapLocation.getLatitude(), mapLocation.getLongitude());
                    if (mLocType == TYPE_LOC) {
                        mAMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
                    }
                } else {
                    // from and to are kept for onCameraChange to draw this step as a segment.
                    from = mCurrentLatLng;

                    LatLng latLng = new LatLng(mapLocation.getLatitude(), mapLocation.getLongitude());
                    to = latLng;
                    // A fix more than 1000 m from the last point is not drawn or counted.
                    // Markers, distance, speed and time stay as they were, and mCurrentLatLng
                    // takes the new point, so later fixes are measured from it.
                    float distance = AMapUtils.calculateLineDistance(mCurrentLatLng, latLng);
                    // 跳变超过1000米的定位点忽略
                    if (distance > 1000) {
                        mCurrentLatLng = latLng;
                    } else {
                        // From here the step is accepted: markers move, the track grows and the
                        // heading is applied per scheme and mode.
                        if (mCenter == 0) {
                            mDirectionMarker.setPosition(latLng);

                            mBgMarker.setPosition(latLng);
                            mArrowMarker.setPosition(latLng);
                        }

                        if (mScheme == SCHEME_BIG) {
                            options.add(latLng);
                            isUpdatePolyline = true;
                            if (mType == TYPE_LOC) {
                                CameraUpdate update = CameraUpdateFactory.changeBearing(mAngle);
                                mAMap.moveCamera(update);
                                changeDirection();
                            } else if (mType == TYPE_PORT) {
                                changeDirection2();
                            }
                        } else if (mScheme == SCHEME_SMALL) {
                            mSmall2DMap.updateLocation(mapLocation.getLatitude(), mapLocation.getLongitude(), isTest);
                            if (mType == TYPE_LOC) {
                                CameraUpdate update = CameraUpdateFactory.changeBearing(mAngle);
                                mAMap.moveCamera(update);
                                changeDirection();

                            } else if (mType == TYPE_PORT) {
                                changeDirection2();
                            }
                        }

                        // Steps of 10 m or less are drawn but not added to the distance, so jitter
                        // at rest does not raise the total.
                        if (distance > 10) {
                            mDistance += distance;
                        }

                        tvDistance.setText(StringUtils.getDistance2((int) mDistance));
                        // Fix speed in m/s times 3600 / 1852 gives knots: 5 m/s gives 9.72, shown
                        // as 9; 25 m/s gives 48.6, above 40, so the previous value is shown.
                        float sv = mapLocation.getSpeed() * 60 * 60 / 1852f;
                        if (sv > 40f) {
                            sv = mShipSpeed;
                        } else {
                            mShipSpeed = sv;
                        }
                        tvSpeed.setText((int) sv + "");
                        // Current position moves to the new fix; the camera follows only while the
                        // location button is selected.
                        mCurrentLatLng = new LatLng(mapLocation.getLatitude(), mapLocation.getLongitude());
                        if (mLocType == TYPE_LOC) {
                            mAMap.moveCamera(CameraUpdateFactory.changeLatLng(mCurrentLatLng));
                        }

                        // Elapsed time is refreshed only on accepted steps.
                        mLastTime = Calendar.getInstance().getTimeInMillis();
                        Logger.d("当前位置信息:" + mCurrentLatLng.latitude + ":" + mCurrentLatLng.longitude);
                        tvTime.setText(StringUtils.getTime2(Calendar.getInstance().getTimeInMillis() - mTime));
                    }
                }
            }
        }
    }

    private void startTest() {
        // Starts LocationTask on a timer thread after 100 ms and then every 1000 ms; a running
        // timer is not replaced.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();

        stopTest();

        if (mCTimer != null) {
            mCTimer.cancel();
            mCTimer = null;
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

    private void startRequest() {
        // The 10 nautical mile request starts at once and repeats every 3 minutes; the 50 nautical
        // mile one starts after 1 minute and repeats every 8 minutes; existing timers are kept.
        if (mWeatherFiveTimer == null) {

            mWeatherFiveTimer = new Timer();
            mWeatherFiveTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    requestWeather();
                }
            }, 0, 3 * 60 * 1000);
        }

        if (mWeatherFiftyTimer == null) {
            mWeatherFiftyTimer = new Timer();
            mWeatherFiftyTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    requestFiftyWeather();
                }
            }, 1 * 60 * 1000, 8 * 60 * 1000);
        }
    }

    private void stopRequest() {
        // Cancels all three weather timers and nulls them so startRequest can create new ones.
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
    }

    /**
     * Non-empty reminders go to playText with a 10 nautical mile heading label; empty ones are
     * ignored.
     */
    private void showRemind(String remind) {
        if (!StringUtils.isNullOrEmpty(remind)) {
            playText(remind, "前方10海里");
        }
    }

    private void showFiftyRemind(String remind) {
        if (!StringUtils.isNullOrEmpty(remind)) {
            playText(remind, "前方50海里");
        }
    }

    private void requestWeather() {
        // Sends the heading and current location with distance 10; results come back on another
        // thread and are posted to mHandler, with a default message when the failure text is
        // empty.
        SeaEngine.getInstance().getAheadWeather(mAngle + "", mLocation.getLatitude() + "", mLocation.getLongitude() + "", 10, new ShipStringCallback() {
            @Override
            public void onSucceed(String remind) {
                if (StringUtils.isNullOrEmpty(remind)) {
                    mHandler.sendEmptyMessage(MESSAGE_WEATHER_EMPTY);
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_WEATHER_SUCCESS, remind));
                }
            }

            @Override
            public void onFailed(String message) {
                String rtnMsg;
                if (StringUtils.isNullOrEmpty(message)) {
                    rtnMsg = "获取前方10海里天气信息失败";
                } else {
                    rtnMsg = message;
                }
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_WEATHER_FAILED, rtnMsg));
            }
        });
    }

    private void requestFiftyWeather() {
        // Same as requestWeather with distance 50 and the 50-mile message codes.
        SeaEngine.getInstance().getAheadWeather(mAngle + "", mLocation.getLatitude() + "", mLocation.getLongitude() + "", 50, new ShipStringCallback() {
            @Override
            public void onSucceed(String remind) {
                if (StringUtils.isNullOrEmpty(remind)) {
                    mHandler.sendEmptyMessage(MESSAGE_WEATHER_FIFTY_EMPTY);
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_WEATHER_FIFTY_SUCCESS, remind));
                }
            }

            @Override
            public void onFailed(String message) {
                String rtnMsg;
                if (StringUtils.isNullOrEmpty(message)) {
                    rtnMsg = "获取前方50海里天气信息失败";
                } else {
                    rtnMsg = message;
                }
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_WEATHER_FIFTY_FAILED, rtnMsg));
            }
        });
    }

    private void requestPorts() {
        // State is set before the call so a second press while waiting is ignored; a non-empty
        // list also builds the port bounds.
        if (mPortState != STATE_REQUEST) {
            mPortState = STATE_REQUEST;
            SeaService.getInstance().getPorts(new PortsCallback() {
                @Override
                public void onSuccess(int code, String message, String extra, List<Port> ports) {
                    if (ports != null && !ports.isEmpty()) {
                        mPortState = STATE_SUCCESS;
                        mPorts = ports;
                        builder = new LatLngBounds.Builder();
                        for (Port p : ports) {
                            if (p != null) {
                                builder.include(new LatLng(p.getLatitude(), p.getLongitude()));
                            }
                        }
                        mHandler.sendEmptyMessage(MESSAGE_PORT_SUCCESS);
                    } else {
                        mPortState = STATE_EMPTY;
                        mHandler.sendEmptyMessage(MESSAGE_PORT_EMPTY);
                    }
                }

                @Override
                public void onFailed(int code, String message, String extra) {
                    // First failure sees 0, increments to 1, resets the state and calls again; a
                    // second failure sees 1, which exceeds 0, so the state becomes STATE_FAILED
                    // and the error is posted.
                    if (mCurrentPortTimes > MAX_REQUEST_TIMES) {
                        mCurrentPortTimes = 0;
                        mPortState = STATE_FAILED;
                        String msg;
                        if (StringUtils.isNullOrEmpty(message)) {
                            msg = "获取港口列表失败";
                        } else {
                            msg = message;
                        }
                        mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_PORT_FAILED, msg));
                    } else {
                        mCurrentPortTimes++;
                        mPortState = STATE_INIT;
                        requestPorts();
                    }
                }
            });
        }
    }

    /**
     * Creates one labelled marker per port, anchored at the bottom centre on the port position,
     * with visibility from MarkerVisibleHelper at the current scale.
     */
    private void showPorts() {
        if (mPorts != null && !mPorts.isEmpty()) {
            float a = mAMap.getScalePerPixel();
            int s = (int) (DEFAULT_SIZE * a);
            mVisibles = MarkerVisibleHelper.getPortVisible(mPorts, s);
            for (int i = 0; i < mPorts.size(); i++) {
                Port p = mPorts.get(i);
                if (p == null) {
                    // A null port gets a null marker slot so indices stay aligned with mPorts.
                    mPortMarkers.add(null);
                } else {
                    MarkerOptions options = new MarkerOptions();
                    PortMarkerView view = new PortMarkerView(mContext);
                    view.setName(p.getPortName());
                    options.icon(BitmapDescriptorFactory.fromView(view)).anchor(0.5f, 1.0f).position(new LatLng(p.getLatitude(), p.getLongitude()));
                    if (mVisibles.get(i)) {
                        options.visible(true);
                    } else {
                        options.visible(false);
                    }
                    mPortMarkers.add(mAMap.addMarker(options));
                }
            }
        }
    }

    private void showMarker() {
        // Changes visibility only where it differs from mVisibles, skipping null slots, so
        // repeated camera moves do not reset unchanged markers.
        if (mPortMarkers != null && !mPortMarkers.isEmpty()) {
            for (int i = 0; i < mPortMarkers.size(); i++) {
                Marker marker = mPortMarkers.get(i);
                if (marker != null) {
                    if (mVisibles.get(i)) {
                        if (!marker.isVisible())
                            marker.setVisible(true);
                    } else {
                        if (marker.isVisible())
                            marker.setVisible(false);
                    }
                }
            }
        }
    }

    /**
     * Checks the current location once; a null answer is treated like a failure, and results are
     * posted to mHandler.
     */
    private void requestIsOcean() {
        Logger.d("船舶实时导航，判断是否在海上");
        SeaService.getInstance().isOcean(mLocation.getLatitude(), mLocation.getLongitude(), new IsOceanCallback() {
            @Override
            public void onSuccess(int code, String message, String extra, Boolean isOcean) {
                if (isOcean != null) {
                    if (isOcean) {
                        mHandler.sendEmptyMessage(MESSAGE_IS_OCEAN);
                    } else {
                        mHandler.sendEmptyMessage(MESSAGE_IS_LAND);
                    }
                } else {
                    mHandler.sendEmptyMessage(MESSAGE_IS_OCEAN_FAILED);
                }
            }

            @Override
            public void onFailed(int code, String message, String extra) {
                mHandler.sendEmptyMessage(MESSAGE_IS_OCEAN_FAILED);
            }
        });
    }

    /**
     * Simulated move run every second on the timer thread: it picks a direction, steps by offset,
     * updates track, heading and distance, and posts a UI message.
     */
    private class LocationTask extends TimerTask {
        @Override
        public void run() {
            // centerPoint keeps the position before this step; markers are placed there while the
            // camera moves to the new point.
            final LatLng centerPoint = mCurrentLatLng;
            LatLng backPoint = mCurrentLatLng;
            from = new LatLng(mCurrentLatLng.latitude, mCurrentLatLng.longitude);
            // mCurrentTime counts 0 to 49; at 0 a new random direction is drawn, so each direction
            // lasts 50 ticks, about 50 seconds.
            if (mCurrentTime >= 50) {
                mCurrentTime = 0;
            }
            if (mCurrentTime == 0) {
                index = random.nextInt(7);
            }
            if (index == 0) { //右上
                backPoint = new LatLng(mCurrentLatLng.latitude + offset, mCurrentLatLng.longitude + offset);
            } else if (index == 1) { //左上
                backPoint = new LatLng(mCurrentLatLng.latitude + offset, mCurrentLatLng.longitude - offset);
            } else if (index == 2) {// 右下
                backPoint = new LatLng(mCurrentLatLng.latitude - offset, mCurrentLatLng.longitude + offset);
            } else if (index == 3) {//下
                backPoint = new LatLng(mCurrentLatLng.latitude - offset, mCurrentLatLng.longitude);
            } else if (index == 4) {//上
                backPoint = new LatLng(mCurrentLatLng.latitude + offset, mCurrentLatLng.longitude);
            } else if (index == 5) {//右
                backPoint = new LatLng(mCurrentLatLng.latitude, mCurrentLatLng.longitude + offset);
            } else if (index == 6) {//左
                backPoint = new LatLng(mCurrentLatLng.latitude, mCurrentLatLng.longitude - offset);
            }
            to = backPoint;
            // Distance grows by every simulated step with no minimum, unlike real fixes.
            mDistance += AMapUtils.calculateLineDistance(from, to);
            // The big scheme adds the step to options and enables segment drawing; the small
            // scheme only moves the position and lets mHandler update the inset map.
            if (mScheme == SCHEME_BIG) {
                if (mType == TYPE_PORT) {
                    isUpdatePolyline = true;
                    if (mLocType == TYPE_LOC) {
                        mAMap.moveCamera(CameraUpdateFactory.changeLatLng(backPoint));
                    }
                    options.add(backPoint);

                    mAngle = (float) AngleUtil.getAngle(centerPoint.latitude, centerPoint.longitude, backPoint.latitude, backPoint.longitude);
                    if (mCenter == 0) {
                        mBgMarker.setPosition(centerPoint);
                        mArrowMarker.setPosition(centerPoint);
                        mDirectionMarker.setPosition(centerPoint);
                    }
                    mCurrentLatLng = backPoint;
                    mHandler.sendEmptyMessage(MESSAGE_LOCATION);
                    mCurrentTime++;
                } else if (mType == TYPE_LOC) {
                    isUpdatePolyline = true;
                    if (mLocType == TYPE_LOC) {
                        mAMap.moveCamera(CameraUpdateFactory.changeLatLng(backPoint));
                    }
                    if (mCenter == 0) {
                        mBgMarker.setPosition(centerPoint);
                        mArrowMarker.setPosition(centerPoint);
                        mDirectionMarker.setPosition(centerPoint);
                    }
                    options.add(backPoint);
                    mAngle = (float) AngleUtil.getAngle(centerPoint.latitude, centerPoint.longitude, backPoint.latitude, backPoint.longitude);
                    mCurrentLatLng = backPoint;
                    mHandler.sendEmptyMessage(MESSAGE_LOCATION2);
                    mCurrentTime++;
                }
            } else if (mScheme == SCHEME_SMALL) {
                if (mLocType == TYPE_LOC) {
                    mAMap.moveCamera(CameraUpdateFactory.changeLatLng(backPoint));
                }
                mAngle = (float) AngleUtil.getAngle(centerPoint.latitude, centerPoint.longitude, backPoint.latitude, backPoint.longitude);
                mCurrentLatLng = backPoint;
                if (mCenter == 0) {
                    mBgMarker.setPosition(centerPoint);
                    mArrowMarker.setPosition(centerPoint);
                    mDirectionMarker.setPosition(centerPoint);
                }
                if (mType == TYPE_PORT) {
                    mHandler.sendEmptyMessage(MESSAGE_LOCATION);
                } else if (mType == TYPE_LOC) {
                    mHandler.sendEmptyMessage(MESSAGE_LOCATION2);
                }
                mCurrentTime++;
            }

            // Speed uses the time since the previous tick, in milliseconds.
            long currentTime = Calendar.getInstance().getTimeInMillis();

            if (currentTime > mLastTime) {
                float v = AMapUtils.calculateLineDistance(from, to);
                // Metres times 3600 over milliseconds gives km/h, and dividing by 1.852 gives
                // knots: an 11.1 m step in 1000 ms gives 39.96 km/h and 21.58 knots.
                float speed = v * 60 * 60 / (currentTime - mLastTime) / 1.852f;
                if (speed > 0) {
                    // Integer part plus the tenths digit: 21.58 gives 21.5; zero speed gives 0.00.
                    mSpeed = (int) speed + "." + (int) ((speed * 10) % 10);
                } else {
                    mSpeed = "0." + (int) ((speed * 10) % 10) + (int) ((speed * 100) % 100);
                }
            }
            mLastTime = currentTime;
        }
    }

    /**
     * Tick counter for LocationTask, reset when it reaches 50.
     */
    private int mCurrentTime = 0;
    /**
     * Visibility flags from MarkerVisibleHelper, indexed like mPorts and mPortMarkers.
     */
    private List<Boolean> mVisibles;

    private Timer mCTimer;

    private static final int TYPE_NORTH = 0;//0:正北,1:船首

    private List<LatLngP> mDisasterPoints = new ArrayList<>();
    private List<Bitmap> mDisasterImages = new ArrayList<>();


    /**
     * Plain latitude and longitude pair held in public fields.
     */
    class LatLngP {
        public double lat, lng;
    }

    /**
     * Runs requestTestFive after 1 second and then every minute; an existing timer is kept.
     */
    private void startTestRequest() {
        if (mTestTimer == null) {
            mTestTimer = new Timer();
            mTestTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    requestTestFive();
                }
            }, 1000, 1 * 60 * 1000);
        }
    }

    /**
     * Fetches the 10 nautical mile weather, then chains to the 50-mile request on success or after
     * the retries run out.
     */
    private void requestTestFive() {
        SeaEngine.getInstance().getAheadWeather(mAngle + "", mLocation.getLatitude() + "", mLocation.getLongitude() + "", 10, new ShipStringCallback() {
            @Override
            public void onSucceed(String remind) {
                if (StringUtils.isNullOrEmpty(remind)) {
                    mHandler.sendEmptyMessage(MESSAGE_WEATHER_EMPTY);
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_WEATHER_SUCCESS, remind));
                }

                mTestRetryTime = 0;

                requestTestFifty();
            }

            @Override
            public void onFailed(String message) {
                // mTestRetryTime, shared by both requests, starts at 0; failures at 0, 1 and 2
                // retry, and the fourth failure sees 3, resets it and moves on.
                if (mTestRetryTime > MAX_TEST_RETRY_TIMES) {
                    mTestRetryTime = 0;
                    requestTestFifty();
                } else {
                    mTestRetryTime++;
                    requestTestFive();
                }
            }
        });
    }

    /**
     * Fetches the 50 nautical mile weather and ends the chain; failures retry with the same shared
     * counter.
     */
    private void requestTestFifty() {
        SeaEngine.getInstance().getAheadWeather(mAngle + "", mLocation.getLatitude() + "", mLocation.getLongitude() + "", 50, new ShipStringCallback() {
            @Override
            public void onSucceed(String remind) {
                if (StringUtils.isNullOrEmpty(remind)) {
                    mHandler.sendEmptyMessage(MESSAGE_WEATHER_FIFTY_EMPTY);
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_WEATHER_FIFTY_SUCCESS, remind));
                }

                mTestRetryTime = 0;
            }

            @Override
            public void onFailed(String message) {
                if (mTestRetryTime > MAX_TEST_RETRY_TIMES) {
                    mTestRetryTime = 0;
                } else {
                    mTestRetryTime++;
                    requestTestFifty();
                }
            }
        });
    }

    /**
     * Cancelled in stopRequest along with the other two weather timers.
     */
    private Timer mWeatherTimer;
}
