/*
 * Runs turn-by-turn driving navigation, either simulated or GPS-based, on the AMap navigation SDK,
 * and adds spoken weather reminds, disaster markers on a small 2D map, and road-closure markers on
 * the main map. The base activity's hooks wire it up. initView reads the intent flag and binds
 * views; initEvent attaches this activity to the shared AMapNavi; initData starts speech and the
 * chosen navigation mode, so it needs the route and mAMapNavi that initEvent set up. onStartNavi
 * then starts a repeating timer that polls the remind and nearby-disaster services from background
 * threads. Their results reach mHandler as integer codes, which it applies on the main thread and
 * which drive the shared retry counters. onDestroy stops navigation, speech, listeners, the wake
 * lock and the timer, then sets isClose so late messages are dropped.
 */
package com.melrenia.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviStaticInfo;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.DriveWayView;
import com.autonavi.tbt.NaviStaticInfo;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.melrenia.android.activity.base.AbstractBaseActivity;
import com.melrenia.android.activity.base.BaseActivity;
import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.bean.server.Remind;
import com.melrenia.android.bean.server.RequestState;
import com.melrenia.android.bean.vo.Disaster;
import com.melrenia.android.common.ImageLoaderHelper;
import com.melrenia.android.engine.NaviDataEngine;
import com.melrenia.android.engine.RouteEngine;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.WeatherService;
import com.melrenia.android.serve.callback.BlockRoadCallback;
import com.melrenia.android.serve.vo.BlockRoad;
import com.melrenia.android.server.ApiCallback;
import com.melrenia.android.server.NaviApi;
import com.melrenia.android.server.RemindApi;
import com.melrenia.android.server.callback.NearbyCallback;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.NetUtil;
import com.melrenia.android.util.NumberUtil;
import com.melrenia.android.util.StringUtils;
import com.melrenia.android.util.TTSController;
import com.melrenia.android.util.ToastUtil;
import com.melrenia.android.view.EmulaterBottomView;
import com.melrenia.android.view.NaviBottomView;
import com.melrenia.android.view.NaviSettingView;
import com.melrenia.android.view.NaviWeatherTopView;
import com.melrenia.android.view.SmallMapView;
import com.melrenia.android.view.dialog.CloseDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 导航页面
 */
public class NaviActivity extends BaseActivity implements AMapNaviListener, AMapNaviViewListener,
        TTSController.OnVoiceListener, SensorEventListener {
    /**
     * Duration in milliseconds of the small-map show and hide animations; the settings panel uses
     * the separate ANIMATION_TIME of 400 ms.
     */
    private static final int ANIM_TIME = 200;
    /**
     * Speed readout for the simulated drive; llSpeed is made visible only in emulator mode, and
     * tvSpeed is updated whenever a speed is picked.
     */
    private TextView tvSpeed;
    private TextView tvUnit;
    private LinearLayout llSpeed;
    // 导航
    private AMapNaviView mAMapNaviView;
    /**
     * Shared navigator fetched from RouteEngine in initEvent; this activity registers as its
     * listener there and removes itself in onDestroy before navigation is stopped.
     */
    private AMapNavi mAMapNavi;
    /**
     * Speech singleton: initData initializes it and starts speaking, the phone listener toggles
     * its call flag, and onDestroy clears and destroys it.
     */
    private TTSController mTTSManager;

    /**
     * Top bar that shows the voice reported through onVoice.
     */
    private NaviWeatherTopView mNaviTop;
    /**
     * Bottom bar for GPS mode; onNaviInfoUpdate feeds it the remaining distance and time.
     */
    private NaviBottomView mNaviBottom;
    private NaviSettingView mNaviSettings;
    /**
     * Bottom bar for emulator mode, carrying exit, pause, resume and speed buttons.
     */
    private EmulaterBottomView mEmulatorBottom;
    /**
     * Dim layer behind the settings panel; it fades in and out together with the panel.
     */
    private View vSettingMask;

    public AMapLocationClientOption mLocationOption = null;

    /**
     * Lane guidance view: showLaneInfo fills and shows it, hideLaneInfo removes it, and overview
     * mode hides it for five seconds.
     */
    private DriveWayView dvWay;
    /**
     * Junction enlargement image driven by showCross and hideCross.
     */
    private ImageView ivCross;
    /**
     * Button shown while the small map is hidden; tapping it reaches onTClick and runs
     * showSmallMap.
     */
    private ImageView ivSmallMap;
    private ImageView ivOverview;
    /**
     * Small 2D map that draws the route line, the car position, the stop markers and the disaster
     * markers.
     */
    private SmallMapView mSmall2DMap;
    /**
     * Map inside the navigation view; road-closure markers and showMark's markers are placed on
     * it.
     */
    private AMap mAMap;

    /**
     * Orientation sensor registered in onResume and unregistered in onPause; onSensorChanged
     * ignores the readings.
     */
    private Sensor mSensor;
    private SensorManager mSensorManager;

    /**
     * Defaults to emulator mode; processBundle overrides it from the "isemulator" extra. It
     * selects the startup branch in initData, the bottom bar, and the kind of wake lock in
     * onResume.
     */
    private boolean mIsEmulatorNavi = true;

    /**
     * True during the five-second overview; while set, another tap on the overview button does
     * nothing, so restore tasks cannot stack.
     */
    private boolean isOverview = false;

    /**
     * Emulator speeds indexed by the button position in onSpeedClick: 0 gives 120, 1 gives 60 and
     * 2 gives 200, which is also the starting speed set in initData.
     */
    private static final int[] mSpeeds = {120, 60, 200};
    private static final int ANIMATION_TIME = 400;

    /**
     * Retry limit checked with ">" before incrementing: a counter at 0 fails and becomes 1, then
     * 2, and so on up to 6, each time re-requesting. At 6 the next failure resets it to 0, so one
     * initial request gets at most six retries.
     */
    private static final int MAX_RETRY_TIMES = 5;// 请求次数

    /**
     * Period of the remind timer, 300 000 ms, or five minutes between the starts of consecutive
     * polling cycles.
     */
    private static final int TIME_REQUEST_INTERVAL = 300 * 1000;// 请求时间间隔

    /**
     * Close dialog built by showCloseDialog; either of its buttons dismisses it and sets this back
     * to null.
     */
    private AlertDialog dialog;

    /**
     * Retry counters for the 5 km remind, the nearby-disaster request and the 50 km remind; each
     * resets on success or when its retries run out. NEARBY_FAILED messages also advance
     * mCurrentWeatherTimes.
     */
    private int mCurrentWeatherTimes = 0;
    private int mCurrentDisasterTimes = 0;
    private int mCurrentFiftyWeatherTimes = 0;

    /**
     * Message codes handled by mHandler. All of them, including the disaster and block codes
     * below, are case labels in one switch, so their values must stay distinct.
     */
    private static final int NEARBY_SUCCESS = 0;
    private static final int NEARBY_FAILED = 1;

    /**
     * Small-map states: SHOW and HIDE are at rest, SHOWING and HIDEING are mid-animation. Hiding
     * starts only from SHOW and showing only from HIDE, so taps during an animation are ignored.
     */
    private static final int STATE_SHOW = 1;
    private static final int STATE_SHOWING = 2;
    private static final int STATE_HIDE = 3;
    private static final int STATE_HIDEING = 4;

    /**
     * Codes posted by the per-disaster icon download callbacks in requestNearbyDisaster.
     */
    private static final int UPDATE_DISASTER_IMAGE = 2;
    private static final int UPDATE_DISASTER_IMAGE_FAILED = 3;
    private static final int UPDATE_DISASTER_IMAGE_NUL = 4;
    private static final int UPDATE_DISASTER_IMAGE_SUCCESS = 5;

    /**
     * Codes posted by requestNearbyDisaster for the forecast text, an empty result and the area to
     * frame.
     */
    private static final int MESSAGE_DISASTER_TEXT_EMPTY = 38001;
    private static final int MESSAGE_DISASTER_TEXT_SUCCESS = 38002;
    private static final int MESSAGE_DISASTER_TEXT_FAILED = 38003;
    private static final int MESSAGE_DISASTER_EMPTY = 32002;
    private static final int MESSAGE_DISASTER_AREA = 38004;

    /**
     * Codes posted by requestBlockRoad's callback.
     */
    private static final int MESSAGE_BLOCK_EMPTY = 40001;
    private static final int MESSAGE_BLOCK_SUCCESS = 40002;
    private static final int MESSAGE_BLOCK_FAILED = 40003;

    /**
     * Last navigation coordinate and heading written by onNaviInfoUpdate; the timer thread reads
     * them for the remind requests.
     */
    private double mLongitude;
    private double mLatitude;
    private int mAngle;

    /**
     * Position used for nearby-disaster requests; initData seeds it with the route's start point
     * so a request made before the first navigation update still has a location.
     */
    private double mCurrentLat;
    private double mCurrentLng;

    private boolean isPreview = false;

    /**
     * Parallel lists: index i in both belongs to the same disaster. Entries are only appended, and
     * both lists are read and written while holding mDisasterPoints's monitor, because download
     * threads and the main thread touch them together.
     */
    private List<LatLngP> mDisasterPoints = new ArrayList<>();
    private List<Bitmap> mDisasterImages = new ArrayList<>();

    private int i = 0;

    /**
     * Set as the last step of onDestroy; mHandler drops every message arriving after that.
     */
    private boolean isClose = false;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Work arriving after teardown or while finishing is discarded so destroyed views are
            // not touched.
            if (isClose || isFinishing()) {
                return;
            }
            int index;
            switch (msg.what) {
                case NEARBY_SUCCESS:
                    break;

                // A failed nearby-disaster request reuses the 5 km weather counter and re-requests
                // the 5 km remind; once that counter runs out, the disaster markers are cleared.
                case NEARBY_FAILED:
                    if (mCurrentWeatherTimes > MAX_RETRY_TIMES) {
                        mCurrentWeatherTimes = 0;
                        mSmall2DMap.clearDisasterMarker();
                    } else {
                        mCurrentWeatherTimes++;
                        requestWeather();
                    }
                    break;
                // arg1 is the slot reserved in requestNearbyDisaster. The bitmap is stored before
                // this message is posted, so get(index) returns it, unless a later failure for the
                // same slot has set it to null. The lock keeps another request from appending
                // while both lists are read.
                case UPDATE_DISASTER_IMAGE:
                    index = msg.arg1;
                    synchronized (mDisasterPoints) {
                        mSmall2DMap.updateDisasterMarker(mDisasterPoints.get(index).lat, mDisasterPoints.get(index).lng, mDisasterImages.get(index));
                    }
                    break;
                case UPDATE_DISASTER_IMAGE_FAILED:
                    // Each failed icon posts its own message, so a response with three failed
                    // icons advances the counter three times. Each retry reissues the whole nearby
                    // request from the latest position, which appends fresh slots.
                    if (mCurrentDisasterTimes > MAX_RETRY_TIMES) {
                        mCurrentDisasterTimes = 0;
                    } else {
                        mCurrentDisasterTimes++;
                        requestNearbyDisaster(mCurrentLat+"",mCurrentLng+"",mAngle+"");
                    }
                    break;
                // The response listed no disasters, so the retry counter resets and old markers
                // are removed.
                case UPDATE_DISASTER_IMAGE_NUL:
                    mCurrentDisasterTimes = 0;
                    mSmall2DMap.clearDisasterMarker();
                    break;
                case UPDATE_DISASTER_IMAGE_SUCCESS:
                    mCurrentDisasterTimes = 0;
                    break;

                // Empty or failed forecast text needs no action here.
                case MESSAGE_DISASTER_TEXT_EMPTY:
                    break;
                case MESSAGE_DISASTER_TEXT_SUCCESS:
                    // obj is the forecast string from requestNearbyDisaster; it is spoken with
                    // "前方30公里" passed as the second argument.
                    String weather = (String) msg.obj;
                    playText(weather,"前方30公里");
                    break;
                case MESSAGE_DISASTER_TEXT_FAILED:
                    break;
                case MESSAGE_DISASTER_EMPTY:
                    mCurrentDisasterTimes = 0;
                    break;
                // obj is the List<LatLng> of unconverted disaster coordinates built in
                // requestNearbyDisaster, so the unchecked cast depends on that sender; old markers
                // go before the map is rescaled to the new area.
                case MESSAGE_DISASTER_AREA:
                    mSmall2DMap.clearDisasterMarker();
                    mSmall2DMap.scaleMap((List<LatLng>)msg.obj);
                    break;

                case MESSAGE_BLOCK_EMPTY:
                    // An empty closure list is reported once and the retry counter resets.
                    ToastUtil.showShort(mContext,"无封道信息");
                    mCurrentBlockTime = 0;
                    break;
                case MESSAGE_BLOCK_SUCCESS:
                    showBlockRoad();
                    break;
                case MESSAGE_BLOCK_FAILED:
                    // The counter is incremented before the check, so failures 1, 2 and 3
                    // re-request and the fourth shows the failure text carried in obj and resets
                    // the counter to 0.
                    mCurrentBlockTime ++;
                    if (mCurrentBlockTime > 3) {
                        ToastUtil.showShort(mContext,(String)msg.obj);
                        mCurrentBlockTime = 0;
                    } else {
                        requestBlockRoad();
                    }
                    break;
            }
        }
    };

    /**
     * Starts as shown, so the first transition available is hideSmallMap.
     */
    private int mSmallMapState = STATE_SHOW;
    /**
     * Replaced with a fresh Timer each time openRemind runs and cancelled by closeRemind.
     */
    private Timer timer = new Timer();

    @Override
    protected int getStatusColor() {
        int statusColor;
        if (NaviDataEngine.getTripMode() == 1) {
            statusColor = getResources().getColor(R.color.search_green);
        } else if (NaviDataEngine.getTripMode() == 2) {
            statusColor = getResources().getColor(R.color.ship_bg);
        } else {
            statusColor = getResources().getColor(R.color.gray_f7);
        }
        return statusColor;
    }

    @Override
    protected int getTitleId() {
        return -1;
    }

    @Override
    protected int getContentId() {
        return R.layout.navi;
    }

    @Override
    protected int getBottomId() {
        return -1;
    }

    @Override
    protected void initTheme() {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Must run before initData reads mIsEmulatorNavi.
        processBundle(getIntent().getExtras());

        mAMapNaviView = (AMapNaviView) this.findViewById(R.id.simplenavimap);
        // The navigation view must receive every lifecycle call; onResume, onPause,
        // onSaveInstanceState and onDestroy forward to it as well.
        mAMapNaviView.onCreate(savedInstanceState);

        mNaviTop = findView(R.id.nv_navi_top);
        mNaviSettings = findView(R.id.nv_navi_setting);
        mEmulatorBottom = findView(R.id.ev_navi_bottom);
        mNaviBottom = findView(R.id.nv_navi_bottom);
        vSettingMask = findView(R.id.v_navi_mask);
        ivOverview = findView(R.id.iv_navi_overview);
        dvWay = (DriveWayView) findView(R.id.dv_navi_way);
        ivCross = findView(R.id.iv_navi_cross);
        tvSpeed = findView(R.id.tv_navi_speed);
        tvUnit = findView(R.id.tv_navi_unit);
        llSpeed = findView(R.id.ll_navi_sp);

        mSmall2DMap = (SmallMapView) findView(R.id.smv_map);
        ivSmallMap = (ImageView) findView(R.id.iv_small_map);
    }

    @Override
    protected void initUI() {
    }

    @Override
    protected void initEvent() {
        ivOverview.setOnClickListener(this);
        // 导航初始化
        mAMapNavi = RouteEngine.getInstance(mContext.getApplicationContext()).getAMapNavi();

        mAMapNavi.addAMapNaviListener(this);
        mAMapNaviView.setAMapNaviViewListener(this);

        // Clicks on ivSmallMap and ivOverview are routed to onTClick through the base activity's
        // listener.
        ivSmallMap.setOnClickListener(this);

        // The small map's own close button collapses it through the animated hide.
        mSmall2DMap.setOnViewClickListener(new SmallMapView.OnViewClickListener() {
            @Override
            public void onClose() {
                hideSmallMap();
            }
        });
    }

    @Override
    protected void initData() {
        mContext = this;

        tvUnit.setText("km/h");
        // 传感器管理
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        mTTSManager = TTSController.getInstance(getApplicationContext());

        // Speech is initialized and started before navigation begins so the first guidance text
        // can be spoken.
        mTTSManager.init();
        mTTSManager.startSpeaking();
        mTTSManager.setOnVoiceListener(this);

        // Draws the whole planned route on the small map from the path's coordinate list.
        mSmall2DMap.drawCarLine(this.mAMapNavi.getNaviPath().getCoordList());


        // Options shared by both modes are set here; each branch adds its own before calling
        // setViewOptions.
        AMapNaviViewOptions option = mAMapNaviView.getViewOptions();
        option.setLayoutVisible(false);
        option.setLeaderLineEnabled(0xffff0000);
        option.setTrafficInfoUpdateEnabled(true);
        option.setTrafficLayerEnabled(true);
        option.setTrafficLine(true);
        option.setStartPointBitmap(BitmapFactory.decodeResource(this.getResources(),
                R.drawable.start));
        option.setEndPointBitmap(BitmapFactory.decodeResource(this.getResources(),
                R.drawable.end));
        option.setWayPointBitmap(BitmapFactory.decodeResource(this.getResources(),
                R.drawable.pass));
        mAMap = mAMapNaviView.getMap();
        // Emulator branch: the simulated speed starts at 200, matching the readout and mSpeeds[2],
        // and map gestures are disabled.
        if (mIsEmulatorNavi) {
            llSpeed.setVisibility(View.VISIBLE);
            tvSpeed.setText("200");
            AMapNavi.getInstance(this).setEmulatorNaviSpeed(200);
            mSmall2DMap.setIsEmulator(true);
            AMapNavi.getInstance(this).startNavi(AMapNavi.EmulatorNaviMode);
            mAMapNaviView.setViewOptions(option);
            mAMap.getUiSettings().setAllGesturesEnabled(false);

            initEmulaterView();
        } else {
            llSpeed.setVisibility(View.INVISIBLE);
            tvSpeed.setText("0");
            AMapNavi.getInstance(this).startNavi(AMapNavi.GPSNaviMode);
            mSmall2DMap.setIsEmulator(false);

            option.setRouteListButtonShow(true);
            option.setCrossDisplayEnabled(true);
            option.setCrossDisplayShow(true);
            mAMapNaviView.setViewOptions(option);
            initNaviView();
        }

        initSetting();

        // Both bottom bars get the same background colour; only the text colour differs between
        // them.
        int bottomBgColor = this.getResources().getColor(R.color.navi_bottom_bg);
        int emulatorTextColor = this.getResources().getColor(R.color.black);
        mEmulatorBottom.changeTheme(bottomBgColor, emulatorTextColor);
        int textColor = this.getResources().getColor(R.color.navi_bottom_text);
        mNaviBottom.changeTheme(bottomBgColor, textColor);

        mCurrentLat = mAMapNavi.getNaviPath().getStartPoint().getLatitude();
        mCurrentLng = mAMapNavi.getNaviPath().getStartPoint().getLongitude();

        // Road closures are fetched once at startup and only when a network is present; failures
        // retry through MESSAGE_BLOCK_FAILED.
        if (NetUtil.isNetworkAvailable(mContext)) {
            requestBlockRoad();
        }
    }

    private void processBundle(Bundle extras) {
        // With no extras, or no "isemulator" key, the default of true keeps emulator mode.
        if (extras != null) {
            this.mIsEmulatorNavi = extras.getBoolean("isemulator", true);
        }
    }

    @Override
    public void onTClick(View v) {
        switch (v.getId()) {
            case R.id.iv_small_map:
                showSmallMap();
                break;
            case R.id.iv_navi_overview:
                // Shows the whole route for five seconds while hiding the junction and lane views,
                // then returns to the car-locked view. The restore step brings back only views
                // still INVISIBLE, so a view set GONE meanwhile by hideCross or hideLaneInfo stays
                // hidden.
                if (!isOverview) {
                    this.mAMapNaviView.displayOverview();
                    isOverview = true;
                    ivOverview.setImageResource(R.drawable.navi_allview_light);
                    if (ivCross.getVisibility() == View.VISIBLE) {
                        ivCross.setVisibility(View.INVISIBLE);
                    }

                    if (dvWay.getVisibility() == View.VISIBLE) {
                        dvWay.setVisibility(View.INVISIBLE);
                    }

                    // Posted on mHandler, so onDestroy's removeCallbacksAndMessages also drops a
                    // pending restore.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isOverview = false;
                            ivOverview.setImageResource(R.drawable.navi_allview_normal);
                            mAMapNaviView.recoverLockMode();
                            if (ivCross.getVisibility() == View.INVISIBLE) {
                                ivCross.setVisibility(View.VISIBLE);
                            }
                            if (dvWay.getVisibility() == View.INVISIBLE) {
                                dvWay.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 5 * 1000);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onVoice(String voiceId, String voiceName) {
        // An empty voice id leaves the top bar unchanged.
        if (!StringUtils.isNullOrEmpty(voiceId)) {
            mNaviTop.setData(voiceId, voiceName);
        }
    }

    private NaviBottomView.OnViewClickListener getNaviBottomViewClickListener() {
        return new NaviBottomView.OnViewClickListener() {
            @Override
            public void onViewClick(int position) {
                // Position 1 asks to exit and position 2 shows a placeholder toast; other
                // positions do nothing.
                switch (position) {
                    case 1:
                        closeNavi();
                        break;
                    case 2:
                        ToastUtil.showShort(mContext, "建设中,请稍后...");
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private EmulaterBottomView.OnViewClickListener getEmulatorViewClickListener() {
        return new EmulaterBottomView.OnViewClickListener() {
            @Override
            public void onViewClick(int btn) {
                // Button 0 asks to exit, 1 pauses and 3 resumes the simulation; 2 and any other
                // value do nothing.
                switch (btn) {
                    case 0:
                        closeNavi();
                        break;
                    case 1:
                        mAMapNavi.pauseNavi();
                        Logger.d("暂停导航");
                        break;
                    case 3:
                        mAMapNavi.resumeNavi();
                        Logger.d("继续导航");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSpeedClick(int position) {
                // position indexes mSpeeds directly, so a value outside 0 to 2 throws
                // ArrayIndexOutOfBoundsException.
                mAMapNavi.setEmulatorNaviSpeed(mSpeeds[position]);
                tvSpeed.setText("" + mSpeeds[position]);
            }
        };
    }

    private NaviSettingView.OnViewClickListener getSettingViewClickListener() {
        return new NaviSettingView.OnViewClickListener() {
            @Override
            public void onViewClick(int key) {
                // Only key 0, which hides the panel, is handled.
                switch (key) {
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
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is consumed here so that leaving always passes through the confirmation dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeNavi();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void closeNavi() {
        // The prompt names the current mode; confirming hands over to mApp.back(), and cancelling
        // leaves navigation running.
        showInfo(mIsEmulatorNavi ? "确认要退出模拟导航?" : "确认要退出实时导航?", new AbstractBaseActivity.OnDialogClicked() {
            @Override
            public void onConfirm() {
                mApp.back();
            }

            @Override
            public void onCancel() {

            }
        });
    }


    private void initEmulaterView() {
        // Emulator layout: only the emulator bar is visible, and only its listener is attached.
        mNaviBottom.setVisibility(View.GONE);
        mNaviSettings.setVisibility(View.GONE);
        mEmulatorBottom.setVisibility(View.VISIBLE);
        vSettingMask.setVisibility(View.GONE);

        mEmulatorBottom.setOnViewClickListener(getEmulatorViewClickListener());
    }

    private void initNaviView() {
        // GPS layout: the navigation bar is shown; the settings listener is attached but the panel
        // stays GONE until showSetting.
        mNaviBottom.setVisibility(View.VISIBLE);
        mNaviSettings.setVisibility(View.GONE);
        mEmulatorBottom.setVisibility(View.GONE);
        vSettingMask.setVisibility(View.GONE);

        mNaviBottom.setOnViewClickListener(getNaviBottomViewClickListener());
        mNaviSettings.setOnViewClickListener(getSettingViewClickListener());
    }

    private void initSetting() {

    }

    private void showSetting() {
        mNaviSettings.setVisibility(View.VISIBLE);

        // Slides the panel up from 1.1 of its own height below its place while the mask fades in,
        // both over ANIMATION_TIME; clearAnimation on end leaves the views in their final state.
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        anim.setDuration(ANIMATION_TIME);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mNaviSettings.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mNaviSettings.startAnimation(anim);

        vSettingMask.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
        alphaAnim.setDuration(ANIMATION_TIME);
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                vSettingMask.clearAnimation();
            }
        });
        vSettingMask.startAnimation(alphaAnim);
    }

    private void hideSetting() {
        // Reverse of showSetting; the panel and mask are set GONE only when their animations end,
        // so they stay visible while moving.
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.1f);
        anim.setDuration(ANIMATION_TIME);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mNaviSettings.clearAnimation();
                mNaviSettings.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mNaviSettings.startAnimation(anim);

        vSettingMask.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
        alphaAnim.setDuration(ANIMATION_TIME);
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                vSettingMask.clearAnimation();
                vSettingMask.setVisibility(View.GONE);
            }
        });
        vSettingMask.startAnimation(alphaAnim);
    }

    /* 隐藏小地图 */
    private void hideSmallMap() {
        // Shrinks the map to its top-left corner (pivot 0,0 relative to itself) while the reopen
        // button fades in; the map becomes GONE only after the animation, and mSmallMapState stays
        // HIDEING until then.
        if (mSmallMapState == STATE_SHOW) {
            mSmallMapState = STATE_HIDEING;
            ivSmallMap.setVisibility(View.VISIBLE);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(ANIM_TIME);
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0f, 1.0f, 0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            scaleAnimation.setDuration(ANIM_TIME);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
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

            ivSmallMap.startAnimation(alphaAnimation);
            mSmall2DMap.startAnimation(scaleAnimation);
        }
    }

    /* 显示小地图 */
    private void showSmallMap() {
        // The map is made visible before it grows from its top-left corner, and the reopen button
        // fades out and is set GONE when the animation ends.
        if (mSmallMapState == STATE_HIDE) {
            mSmallMapState = STATE_SHOWING;
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(ANIM_TIME);
            mSmall2DMap.setVisibility(View.VISIBLE);
            ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            scaleAnimation.setDuration(ANIM_TIME);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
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
            ivSmallMap.startAnimation(alphaAnimation);
            mSmall2DMap.startAnimation(scaleAnimation);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first: mSmall2DMap is bound in initView, which the base activity
        // runs during it.
        super.onCreate(savedInstanceState);
        mSmall2DMap.onCreateMap(savedInstanceState);

        // Each PoiItem from NaviDataEngine becomes a LatLng for the small map's markers; an empty
        // list gives no markers.
        List<PoiItem> points = NaviDataEngine.getPathPoint();
        List<LatLng> latLngs = new ArrayList<LatLng>();
        for (int i = 0; i < points.size(); i++) {
            latLngs.add(new LatLng(points.get(i).getLat(), points.get(i).getLng()));
        }
        mSmall2DMap.initMarker(latLngs);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both maps save their state into the same Bundle that the base activity fills.
        super.onSaveInstanceState(outState);
        mAMapNaviView.onSaveInstanceState(outState);
        mSmall2DMap.onSaveInstanceStateMap(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mAMapNaviView.onResume();
        // Registered on every resume and paired with the unregister in onPause.
        registerSensorListener();
        mSmall2DMap.onResumeMap();
        // isWakeLock becomes true in onStop and is cleared only in onDestroy. After the activity
        // has been stopped once, later resumes skip this whole block: the phone receiver and
        // wake lock are set up only until then.
        if (!isWakeLock) {
            startPhoneListener();

            // The lock is created and acquired only once; emulator mode keeps the screen bright,
            // while GPS mode holds only a partial lock that keeps the CPU running.
            if (mWakeLock == null) {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (mIsEmulatorNavi) {
                    mWakeLock = pm
                            .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "EmulatorWakeLock");
                } else {
                    mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NaviWakeLock");
                }
                mWakeLock.acquire();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAMapNaviView.onPause();
        // Navigation and speech go on while the screen is covered or off (the wake lock is held
        // until onDestroy); they stop in onDestroy.
        mSmall2DMap.onPauseMap();
        // Sensor updates stop while paused, mirroring registerSensorListener in onResume.
        unRegisterSensorListener();
    }

    @SuppressLint("Wakelock")
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The phone listener goes first so no call event reaches a speech object that is about to
        // be destroyed.
        stopPhoneListener();
        // The listener is removed before stopNavi so no navigation callback lands on views being
        // torn down.
        mAMapNavi.removeAMapNaviListener(this);
        // Drops queued results and the pending overview restore.
        mHandler.removeCallbacksAndMessages(null);
        AMapNavi.getInstance(this).stopNavi();

        mTTSManager.clear();
        // The call listener is gone, so a call flag left set would silence speech for good.
        mTTSManager.setIsPhoneCall(false);
        mTTSManager.destroy();
        isWakeLock = false;
        mAMapNaviView.onDestroy();
        mSmall2DMap.onDestroyMap();
        // Releases the lock taken in onResume; nulling it lets a new activity instance create its
        // own.
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }

        // closeRemind calls timer.cancel(), so it must run before timer is set to null below.
        closeRemind();
        if (timer != null) {
            timer = null;
        }
        isClose = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Read in onResume: once set, later resumes skip the phone listener and wake lock setup.
        isWakeLock = true;

    }

    @Override
    public void onNaviCancel() {
        // The navigator's cancel ends this screen directly, with no confirmation.
        finish();
    }

    @Override
    public void onNaviSetting() {

    }

    @Override
    public void onNaviMapMode(int isLock) {

    }

    @Override
    public void onNaviTurnClick() {

    }

    @Override
    public void onNextRoadClick() {

    }

    @Override
    public void onScanViewButtonClick() {

    }

    @Override
    public void onLockMap(boolean eventType) {

    }

    /**
     * 返回按钮时的回调
     */
    @Override
    public boolean onNaviBackClick() {
        return false;
    }

    /**
     * 驾车路线规划成功回调该方法
     */
    @Override
    public void onCalculateMultipleRoutesSuccess(int[] paths) {
    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo arg0) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] arg0) {

    }

    @Override
    @Deprecated
    public void OnUpdateTrafficFacility(TrafficFacilityInfo arg0) {

    }

    @Override
    public void hideCross() {
        // GONE rather than INVISIBLE, so the overview restore will not bring the image back.
        ivCross.setVisibility(View.GONE);
    }

    @Override
    public void hideLaneInfo() {
        dvWay.setVisibility(View.GONE);
    }

    @Override
    public void showCross(AMapNaviCross arg0) {
        // The bitmap is always refreshed; isPreview only decides whether it is visible. Alpha 180
        // on the 0 to 255 scale is about 71% opaque.
        ivCross.setImageBitmap(arg0.getBitmap());
        if (!isPreview) {
            ivCross.setVisibility(View.VISIBLE);
        } else {
            ivCross.setVisibility(View.INVISIBLE);
        }
        ivCross.setAlpha(180);
    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo,
                             byte[] laneRecommendedInfo) {
        // The lane view draws from the two byte arrays; the AMapLaneInfo array is used only for
        // the log output below.
        dvWay.loadDriveWayBitmap(laneBackgroundInfo, laneRecommendedInfo);
        if (!isPreview) {
            dvWay.setVisibility(View.VISIBLE);
        } else {
            dvWay.setVisibility(View.INVISIBLE);
        }
        Log.d("解释：", "当前车道数量为" + laneInfos.length + "条");
        for (int i = 0; i < laneInfos.length; i++) {
            Log.d("解释：", "该条车道的类型为" + laneInfos[i].getLaneTypeIdHexString());
        }
    }

    /**
     * 驾车导航到终点结束导航回调该方法
     */
    @Override
    public void onArriveDestination() {
        // Speaks the arrival, then asks whether to leave; leaving finishes this activity.
        playText("到达目的地");
        showCloseDialog("实时导航结束,退出实时导航");
    }

    /**
     * 当到达途径点
     */
    @Override
    public void onArrivedWayPoint(int wayID) {
        playText("到达途径点");
    }

    @Override
    public void onCalculateRouteFailure(int errorInfo) {
        playText("路径计算失败，请检查网络或输入参数");
    }

    @Override
    public void onCalculateRouteSuccess() {
        playText("路径计算就绪");
    }

    @Override
    public void onEndEmulatorNavi() {
        playText("导航结束");
        // The remind timer stops before the dialog so no further polling follows the end of the
        // simulation.
        closeRemind();
        showCloseDialog("模拟导航结束,退出模拟导航");
    }

    /**
     * 驾车导航转向提示回调该方法
     */
    @Override
    public void onGetNavigationText(int type, String text) {
        // Guidance text from the SDK is spoken as is; type is ignored.
        playText(text);
    }

    @Override
    public void onGpsOpenStatus(boolean arg0) {

    }

    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onInitNaviSuccess() {

    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {
        // Raw GPS fixes move the small map's location marker.
        this.mSmall2DMap.setGpsLocation(location);
    }

    /**
     * 导航过程中的信息更新
     */
    @Override
    public void onNaviInfoUpdate(NaviInfo naviinfo) {
        // This is the only place that updates the position and heading the remind timer reads, and
        // it also updates mCurrentLat and mCurrentLng for disaster requests.
        mLongitude = naviinfo.getCoord().getLongitude();
        mLatitude = naviinfo.getCoord().getLatitude();
        mAngle = naviinfo.getDirection();

        mCurrentLat = mLatitude;
        mCurrentLng = mLongitude;

        // 获取导航播报信息
        String currentRoadName = naviinfo.getCurrentRoadName(); // 当前道路名称
        String nextRoadName = naviinfo.getNextRoadName(); // 下一条道路名称

        int currentDistance = naviinfo.getCurStepRetainDistance();

        int drivetWay = naviinfo.getIconType();

        // Remaining distance and time go only to the GPS bottom bar; NumberUtil turns metres and
        // seconds into display text.
        if (!mIsEmulatorNavi) {
            int rDis = naviinfo.getPathRetainDistance();
            int rTime = naviinfo.getPathRetainTime();
            mNaviBottom.setDisAndTime(NumberUtil.getDistance(rDis), NumberUtil.getTime(rTime));
        }
        NaviLatLng latLng = naviinfo.getCoord();
        LatLng nowLatLng = new LatLng(latLng.getLatitude(), latLng.getLongitude());
        // The small map's car follows every navigation update in both modes.
        mSmall2DMap.setEmulatorLocation(nowLatLng);
    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo arg0) {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {
        playText("前方路线拥堵，路线重新规划");
    }

    /**
     * 偏航后重新计算路线回调
     */
    @Override
    public void onReCalculateRouteForYaw() {
        playText("您已偏航");
    }

    @Override
    public void onStartNavi(int type) {
        Logger.d("----------------开始导航-------------");
        // Starting navigation starts the remind polling; a second start replaces the previous
        // timer.
        openRemind();
    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo arg0) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat arg0) {

    }

    @Override
    public void notifyParallelRoad(int arg0) {

    }

    @Override
    public void onArriveDestination(NaviStaticInfo staticInfo) {

    }

    @Override
    public void onArriveDestination(AMapNaviStaticInfo arg0) {

    }

    @Override
    public void onNaviViewLoaded() {

    }

    private void showCloseDialog(String message) {
        Logger.d("show close dialog");
        // The view is set after show() because AlertDialog builds its own layout when first shown,
        // which would replace a view set earlier.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        CloseDialog closeView;
        if (!StringUtils.isNullOrEmpty(message)) {
            closeView = new CloseDialog(mContext, message);
        } else {
            closeView = new CloseDialog(mContext);
        }
        dialog = builder.create();
        if (!NaviActivity.this.isFinishing()) {
            dialog.show();
        }
        dialog.setContentView(closeView);
        // Back and outside taps cannot dismiss it; only the dialog's two buttons can.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        closeView.setOnCloseListener(new CloseDialog.OnCloseListener() {
            @Override
            public void close() {
                // Close dismisses and finishes the activity; cancel below only dismisses and
                // leaves navigation running.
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

    public void registerSensorListener() {
        // Fastest delivery rate, registered against this activity as listener.
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    public void unRegisterSensorListener() {
        mSensorManager.unregisterListener(this, mSensor);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void openRemind() {
        Logger.d("启动天气网络请求");
        // Cancelling the old timer first leaves a single timer thread polling.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();

        // One cycle runs immediately, then every TIME_REQUEST_INTERVAL: the 5 km remind at t=0,
        // the nearby-disaster request at about t=30 s, and the 50 km remind at about t=60 s, with
        // the sleeps blocking the timer thread. With fixed-delay scheduling, the next cycle starts
        // about 300 s after this one started.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Logger.d("开始获取天气信息");
                remindApi.getRemind(mLongitude, mLatitude, mAngle, 5, callback);
                SystemClock.sleep(30 * 1000);
                // requestNearbyDisaster starts its own thread, so the sleep that follows does not
                // wait for its result.
                requestNearbyDisaster(mCurrentLat+ "","" + mCurrentLng, ""+mAngle);
                SystemClock.sleep(30 * 1000);
                remindApi.getRemind(mLongitude, mLatitude, mAngle, 50, fiftyCallback);
                Logger.d("remind thread:" + Thread.currentThread().getId());
            }
        }, 0, TIME_REQUEST_INTERVAL);
    }

    private void closeRemind() {
        // Timer.cancel stops future cycles but does not interrupt one already running, so a cycle
        // in the middle of a sleep still sends its remaining requests.
        timer.cancel();
    }


    // RemindApi
    private RemindApi remindApi = new RemindApi();

    /**
     * Handles the 5 km remind. onSucceed assumes data is a String; onFailed and showRemind's
     * status-false path share mCurrentWeatherTimes and the same retry rule.
     */
    private ApiCallback callback = new ApiCallback() {
        @Override
        public <T> void onSucceed(T data) {
            Log.i("result", (String) data);
            showRemind((String) data);
        }

        @Override
        public void onFailed(String why) {
            if (mCurrentWeatherTimes > MAX_RETRY_TIMES) {
                mCurrentWeatherTimes = 0;
            } else {
                mCurrentWeatherTimes++;
                requestWeather();
            }
        }
    };

    /**
     * Same pattern as callback for the 50 km remind, with its own counter so the two distances
     * retry independently.
     */
    private ApiCallback fiftyCallback = new ApiCallback() {
        @Override
        public <T> void onSucceed(T data) {
            showFiftyRemind((String) data);
        }

        @Override
        public void onFailed(String why) {
            if (mCurrentFiftyWeatherTimes > MAX_RETRY_TIMES) {
                mCurrentFiftyWeatherTimes = 0;
            } else {
                mCurrentFiftyWeatherTimes++;
                requestFiftyWeather();
            }
        }
    };

    /**
     * Retries use the latest position fields, not the coordinates of the failed request.
     */
    private void requestWeather() {
        remindApi.getRemind(mLongitude, mLatitude, mAngle, 5, callback);
    }

    private void requestFiftyWeather() {
        remindApi.getRemind(mLongitude, mLatitude, mAngle, 50, fiftyCallback);
    }

    private void showRemind(String result) {
        // The response is two-level JSON: RequestState carries a status flag and a result string,
        // and that string is parsed again as Remind. Its non-empty getReal text is spoken with the
        // 5 km label. A false status retries, a null state is ignored, and a JSONException is
        // logged without any retry.
        try {
            RequestState state = JSON.parseObject(result, RequestState.class);
            if (state != null) {
                if (state.isStatus()) {
                    mCurrentWeatherTimes = 0;
                    Remind remind = JSON.parseObject(state.getResult(), Remind.class);
                    if (remind != null && !StringUtils.isNullOrEmpty(remind.getReal())) {
                        playText(remind.getReal(), "前方5公里");
                    }
                } else {
                    if (mCurrentWeatherTimes > MAX_RETRY_TIMES) {
                        mCurrentWeatherTimes = 0;
                    } else {
                        mCurrentWeatherTimes++;
                        requestWeather();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showFiftyRemind(String result) {
        // Mirror of showRemind for the 50 km request, using mCurrentFiftyWeatherTimes and the 50
        // km label.
        try {
            RequestState state = JSON.parseObject(result, RequestState.class);
            if (state != null) {
                if (state.isStatus()) {
                    mCurrentFiftyWeatherTimes = 0;
                    Remind remind = JSON.parseObject(state.getResult(), Remind.class);
                    if (remind != null && !StringUtils.isNullOrEmpty(remind.getReal())) {
                        playText(remind.getReal(), "前方50公里");
                    }
                } else {
                    if (mCurrentFiftyWeatherTimes > MAX_RETRY_TIMES) {
                        mCurrentFiftyWeatherTimes = 0;
                    } else {
                        mCurrentFiftyWeatherTimes++;
                        requestFiftyWeather();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Markers added by showMark; each call destroys the previous ones before loading new icons.
     */
    private List<Marker> markers = new ArrayList<>();

    private void showMark(List<Disaster> disasters) {
        // Each disaster icon is loaded through ImageLoaderHelper; on success a flat, draggable
        // marker with that bitmap is placed at the returned position, and failures add nothing.
        for (Marker marker : markers) {
            marker.destroy();
        }
        for (Disaster d : disasters) {
            new ImageLoaderHelper().load(d, new ImageLoaderHelper.LoadCallback() {
                @Override
                public void onSucceed(LatLng latLng, Bitmap bitmap) {
                    MarkerOptions markerOptions = new MarkerOptions();
                    //定义Maker坐标点
                    markerOptions.position(latLng);
                    markerOptions.title("西安市").snippet("西安市：34.341568, 108.940174");
                    markerOptions.draggable(true);
                    //构建marker图标
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    markerOptions.setFlat(true);
                    Marker marker = mAMap.addMarker(markerOptions);
                    markers.add(marker);
                }

                @Override
                public void onFailed(String f) {

                }
            });
        }
    }

    /**
     * Converted map coordinate of one disaster slot, kept in mDisasterPoints.
     */
    class LatLngP {
        public double lat;
        public double lng;
    }

    private void requestNearbyDisaster(String latitude, String longitude, String mAngle) {
        // Runs on a new thread and reports back only through mHandler. If the response has
        // disasters, the area message carries the unconverted coordinates, while each marker slot
        // stores the converted one. UPDATE_DISASTER_IMAGE_SUCCESS is posted once all icon requests
        // are issued, not when they finish.
        new Thread() {
            @Override
            public void run() {
                NaviApi api = new NaviApi();
                api.getNearbyDisaster(latitude, longitude, mAngle, new NearbyCallback() {
                    @Override
                    public void onSucceed(Remind remind) {
                        //播报天气信息
                        if (remind == null) {
                            //最近的天气信息为空
                            mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_DISASTER_EMPTY));
                        } else {
                            Logger.d("前方30公里语音:" + remind.getForecast());
                            // The forecast text and the disaster list are handled independently:
                            // one response can both speak and place markers.
                            if (StringUtils.isNullOrEmpty(remind.getForecast())) {
                                mHandler.sendEmptyMessage(MESSAGE_DISASTER_TEXT_EMPTY);
                            } else {
                                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_DISASTER_TEXT_SUCCESS, remind.getForecast()));
                            }

                            //显示灾害信息
                            if (remind.getDisasters() == null || remind.getDisasters().isEmpty()) {
                                //当前灾害信息为空
                                mHandler.sendMessage(mHandler.obtainMessage(UPDATE_DISASTER_IMAGE_NUL));
                                Logger.d("无图片信息");
                            } else {
                                List<LatLng> disList = new ArrayList<>();
                                // Null entries are skipped for the area list, but the slot loop
                                // below still reads every entry.
                                for (Disaster dis : remind.getDisasters()) {
                                    if (dis != null) {
                                        disList.add(new LatLng(dis.getLatitude(), dis.getLongitude()));
                                    }
                                }
                                //设置当前地图的显示区域
                                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_DISASTER_AREA, disList));

                                for (int index = 0; index < remind.getDisasters().size(); index++) {
                                    final Disaster d = remind.getDisasters().get(index);
                                    LatLngP latLngP = new LatLngP();

                                    // Converts each disaster position from GPS coordinates into
                                    // the map's coordinate system before it is stored for the
                                    // small-map marker.
                                    CoordinateConverter converter = new CoordinateConverter(mContext);
                                    converter.from(CoordinateConverter.CoordType.GPS);
                                    // sourceLatLng待转换坐标
                                    converter.coord(new LatLng(d.getLatitude(), d.getLongitude()));
                                    LatLng desLatLng = converter.convert();

                                    Logger.d("转换后经纬度点:(" + desLatLng.latitude + "," + desLatLng.longitude + ")");
                                    latLngP.lat = desLatLng.latitude;
                                    latLngP.lng = desLatLng.longitude;
                                    // The slot comes from the size taken inside the same lock as
                                    // the append, so a concurrent request cannot take the same
                                    // slot. With two earlier entries, a response with three
                                    // disasters gets slots 2, 3 and 4.
                                    final int slot;
                                    synchronized (mDisasterPoints) {
                                        mDisasterPoints.add(latLngP);
                                        mDisasterImages.add(null);
                                        slot = mDisasterPoints.size() - 1;
                                    }
                                    NaviApi imageApi = new NaviApi();
                                    // the slot just reserved: the lists keep the earlier requests' entries
                                    imageApi.getImage(slot, d.getIcon(),new NaviApi.ImageCallback() {
                                        @Override
                                        public void onSuccess(int position,Bitmap data) {
                                            // The bitmap is stored under the lock before the
                                            // message is posted, so the handler finds it when it
                                            // reads the slot.
                                            synchronized (mDisasterPoints) {
                                                mDisasterImages.set(position, data);
                                            }
                                            Message message = Message.obtain();
                                            message.what = UPDATE_DISASTER_IMAGE;
                                            message.arg1 = position;
                                            mHandler.sendMessage(message);
                                        }

                                        @Override
                                        public void onFailed(int position,String why) {
                                            // The slot keeps null, and the handler's failure
                                            // branch decides whether to retry.
                                            synchronized (mDisasterPoints) {
                                                mDisasterImages.set(position, null);
                                            }
                                            Message message = Message.obtain();
                                            message.what = UPDATE_DISASTER_IMAGE_FAILED;
                                            message.arg1 = position;
                                            mHandler.sendMessage(message);
                                        }
                                    });
                                }

                                mHandler.sendMessage(mHandler.obtainMessage(UPDATE_DISASTER_IMAGE_SUCCESS));
                            }
                        }
                    }

                    @Override
                    public void onFailed(String why) {
                        // A failed request from the service reaches the handler's NEARBY_FAILED
                        // retry.
                        Message msg = Message.obtain();
                        msg.what = NEARBY_FAILED;
                        mHandler.sendMessage(msg);
                    }
                });
            }
        }.start();

    }

    private BroadcastReceiver mLockReceiver;
    private PhoneReceiver mPhoneReceiver;
    private PowerManager.WakeLock mWakeLock;
    private boolean isWakeLock = false;

    private void lockScreenEvent() {
        // Only ACTION_SCREEN_OFF is in the filter, so through this registration only the
        // screen-off branch can run, speaking a notice that navigation continues.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mLockReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    //开屏
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    //锁屏
                    mTTSManager.playText("安全导航将持续为您服务");
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    //解锁
                } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                    //表示按了HOME键,程序到了後台
                }
            }
        };
        registerReceiver(mLockReceiver, filter);
    }

    /**
     * Listens for the phone-state and outgoing-call broadcasts; each one received re-arms the
     * telephony call-state listener in PhoneReceiver.
     */
    private void startPhoneListener() {
        mPhoneReceiver = new PhoneReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        registerReceiver(mPhoneReceiver, filter);
    }

    private void stopPhoneListener() {
        // Does nothing if the receiver was never created. Otherwise call-state listening stops
        // before the receiver is unregistered.
        if (mPhoneReceiver != null) {
            TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            manager.listen(mPhoneReceiver.listener, PhoneStateListener.LISTEN_NONE);
            unregisterReceiver(mPhoneReceiver);
        }
    }

    /**
     * Each broadcast calls listen with the same PhoneStateListener, so repeats renew one
     * registration. Its callback sets the speech call flag while a call rings or is active and
     * clears it at idle.
     */
    class PhoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            manager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        PhoneStateListener listener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);

                switch (state) {
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        TTSController.getInstance(mContext).setIsPhoneCall(true);
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        TTSController.getInstance(mContext).setIsPhoneCall(true);
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        TTSController.getInstance(mContext).setIsPhoneCall(false);
                        break;
                }
            }
        };
    }

    /**
     * Written on the service callback's thread and read by showBlockRoad after
     * MESSAGE_BLOCK_SUCCESS has been posted.
     */
    private List<BlockRoad> mBlockRoads;

    private void requestBlockRoad() {
        // Asks the weather service for all road closures; the request carries no location. A
        // non-empty list is stored and posted, an empty or null list posts MESSAGE_BLOCK_EMPTY,
        // and a failure posts the service's message or a fixed fallback text.
        WeatherService.getInstance()
                .getBlockRoads(new BlockRoadCallback() {

                    @Override
                    public void onSuccess(int state, String message,
                                          String executeTime, List<BlockRoad> blockRoads) {
                        if (blockRoads != null && !blockRoads.isEmpty()) {
                            mBlockRoads = blockRoads;
                            mHandler.sendEmptyMessage(MESSAGE_BLOCK_SUCCESS);
                        } else {
                            mHandler.sendEmptyMessage(MESSAGE_BLOCK_EMPTY);
                        }
                    }

                    @Override
                    public void onFailed(int state, String message,
                                         String executeTime) {
                        String msg = StringUtils.isNullOrEmpty(message) ? "获取封道信息失败" : message;
                        mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_BLOCK_FAILED, msg));
                    }
                });
    }

    /**
     * Retry counter for closures, checked in the handler's MESSAGE_BLOCK_FAILED branch.
     */
    private int mCurrentBlockTime = 0;
    private List<Marker> mBlockMarkers = new ArrayList<>();

    private void showBlockRoad() {
        // Each successful fetch replaces all earlier closure markers: old ones are removed from
        // the map and destroyed first.
        if (mBlockMarkers != null && !mBlockMarkers.isEmpty()) {
            for (Marker marker : mBlockMarkers) {
                marker.remove();
                marker.destroy();

            }
            mBlockMarkers.clear();
        }

        if (mBlockRoads == null || mBlockRoads.isEmpty()) {
            return;
        }

        for (BlockRoad blockRoad : mBlockRoads) {
            // One marker per entry; addBlockMarker's result is stored as returned, including null.
            mBlockMarkers.add(addBlockMarker(blockRoad));
        }
    }

    private Marker addBlockMarker(BlockRoad blockRoad) {
        // Returns null for a null entry or for coordinates out of range: latitude 91 or longitude
        // -181 is rejected, while the limits ±90 and ±180 are accepted.
        Marker blockMarker = null;
        if (blockRoad != null) {
            double lat = blockRoad.getLat();
            double lng = blockRoad.getLon();
            if (lat > 90 || lat < -90 || lng > 180 || lng < -180) {
                return null;
            }

            // Anchor (0.5, 1.0) puts the bottom centre of the icon on the closure's point.
            blockMarker = mAMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 1.0f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.block))
                    .position(new LatLng(lat, lng)));
        }
        return blockMarker;
    }

}
