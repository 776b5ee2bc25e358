/*
 * Shows one or more planned routes on an AMap map, with a weather marker at the start, each pass
 * point and the end, and lets the user toggle overlay layers: radar, satellite and composite
 * weather tiles, a typhoon track and sea areas. Trip mode 1 draws road routes as RouteOverLay
 * objects with per-route traffic-weather lines and township weather in the bottom panel; the other
 * mode draws a ship course with start, pass and end markers. Worker threads and service callbacks
 * never touch views; they post Message codes to mHandler, which applies each result on the main
 * thread and drops it once the activity is finishing. mShowFlag records which overlays are on as
 * bits, and rightClearShow runs before every click so that turning on one overlay hides the one
 * already shown. initPathWeather must fill mPoints, mNames and the marker slot lists before
 * initPaths, initShipPath or the marker click listener read them by index.
 */
package com.melrenia.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.melrenia.android.activity.base.AbstractBaseActivity;
import com.melrenia.android.activity.base.BaseMapActivity;
import com.melrenia.android.bean.RoadInfo;
import com.melrenia.android.bean.RouteDetailInfo;
import com.melrenia.android.bean.po.PoiWeather;
import com.melrenia.android.bean.vo.CourseLine;
import com.melrenia.android.bean.vo.LatLngPoint;
import com.melrenia.android.bean.vo.MultiMapPath;
import com.melrenia.android.bean.vo.OceanArea;
import com.melrenia.android.bean.vo.OceanForecast;
import com.melrenia.android.bean.vo.OceanWeather;
import com.melrenia.android.bean.vo.RouteGuide;
import com.melrenia.android.bean.vo.SeaPathValue;
import com.melrenia.android.bean.vo.SpanTextString;
import com.melrenia.android.engine.NaviDataEngine;
import com.melrenia.android.engine.RouteEngine;
import com.melrenia.android.engine.SeaEngine;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.MeteorologyRequestService;
import com.melrenia.android.serve.WeatherService;
import com.melrenia.android.serve.callback.LineWeatherCallback;
import com.melrenia.android.serve.callback.TownWeatherCallback;
import com.melrenia.android.serve.callback.WeatherCallback;
import com.melrenia.android.serve.callback.WeatherTrafficCallback;
import com.melrenia.android.serve.vo.KeyValue;
import com.melrenia.android.serve.vo.LineWeather;
import com.melrenia.android.server.TownshipWeather;
import com.melrenia.android.server.callback.OceanAreaCallback;
import com.melrenia.android.server.callback.OceanWeatherCallback;
import com.melrenia.android.slicemap.RainbowRequest;
import com.melrenia.android.slicemap.SliceRequest;
import com.melrenia.android.slicemap.callback.RainbowCallback;
import com.melrenia.android.slicemap.callback.RainbowUrlCallback;
import com.melrenia.android.slicemap.callback.SliceMapInfoCallback;
import com.melrenia.android.slicemap.maplayer.SeaMapLayer;
import com.melrenia.android.slicemap.maplayer.SliceMapLayer;
import com.melrenia.android.slicemap.util.RainbowUtil;
import com.melrenia.android.slicemap.vo.ColorBatch;
import com.melrenia.android.slicemap.vo.SliceMapInfo;
import com.melrenia.android.typhoon.TyphoonAMapController;
import com.melrenia.android.typhoon.bean.TyphoonLine;
import com.melrenia.android.typhoon.request.TyphoonRequestController;
import com.melrenia.android.typhoon.view.TyphoonLegendView;
import com.melrenia.android.util.ConstLatLng;
import com.melrenia.android.util.GpsUtil;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.NaviConst;
import com.melrenia.android.util.NetUtil;
import com.melrenia.android.util.NumberUtil;
import com.melrenia.android.util.RouteObjHelper;
import com.melrenia.android.util.SpanTextUtil;
import com.melrenia.android.util.StringUtils;
import com.melrenia.android.util.ToastUtil;
import com.melrenia.android.view.AreaWeatherMessageView;
import com.melrenia.android.view.RouteBottomView;
import com.melrenia.android.view.SeaAreaMessageView;
import com.melrenia.android.view.WeatherItemView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 路线页面
 */
public class RouteActivity extends BaseMapActivity implements AMap.OnCameraChangeListener,
        AMap.OnMapLoadedListener {
    public static final String TAG = "RouteActivity";
    /**
     * Message code whose handler case only shows a fixed toast about the composite weather
     * request.
     */
    private static final int UPDATE_REAL_DATA_FAILED = 104;

    /**
     * Load states for mRadarState, mSatelliteState, mWeatherState and mSeaState; STATE_LOADING
     * makes a second tap return early until the callback sets STATE_LOADED. Their values overlap
     * the STATE_SHOW family below, so each field must only be compared with its own set.
     */
    private static final int STATE_LOADED = 0;
    private static final int STATE_NONE = 1;
    private static final int STATE_LOADING = 2;

    /* Left and Bottom info */
    private LinearLayout llTopTitle;
    private ImageView ivTopDel, ivCompass;
    private TextView tvAdjust;
    /**
     * Bottom panel that lists the routes, the detail text and the township weather, and reports
     * taps through getViewClickListener.
     */
    private RouteBottomView rvBottom;
    /**
     * Map container; initMapData anchors it above the placeholder in road mode or above the ship
     * button row otherwise.
     */
    private FrameLayout flHolder;
    /**
     * vPlaceHolder is sized to the bottom panel's height in onWindowFocusChanged; vMapMask is the
     * dimming view faded in and out by changeMapMaskState.
     */
    private View vPlaceHolder, vMapMask;
    /**
     * True once onMapLoaded (or onNewIntent) has run; changeOverlay zooms to a route and
     * initPathWeather animates the camera only when it is true.
     */
    private boolean isLoaded = false;
    /* Paths */
    private List<MultiMapPath> mPaths = new ArrayList<>();
    /**
     * One overlay per entry of mPaths, in the same order, rebuilt by initPaths.
     */
    private List<RouteOverLay> mOverLays = new ArrayList<>();
    /**
     * Route whose traffic-weather lines and township weather are shown; initPaths and changePath
     * set it.
     */
    private int mLinePosition = 0;
    /**
     * Lets initUI rebuild the paths once; true at start and after onNewIntent, cleared after the
     * rebuild.
     */
    private boolean isReloadUI = true;
    /* Right Top */
    private LinearLayout llRadar, llSatellite, llWeather, llTyphoon, llSeaMap;
    /**
     * Animation states for the typhoon legend and the map mask; while a SHOWING or HIDEING state
     * is set neither toggle branch matches, so taps during the 200 ms animation are ignored.
     */
    private static final int STATE_SHOW = 1, STATE_HIDE = 2;
    private static final int STATE_SHOWING = 3, STATE_HIDEING = 4;
    /**
     * Bits of mShowFlag, each a distinct power of two so they can be combined; radar plus typhoon
     * gives 1 | 8 = 9, and clearing radar with & ~1 leaves 8.
     */
    private static final int SHOW_FLAG_RADAR = 1, SHOW_FLAG_SATELLITE = 2,
            SHOW_FLAG_WEATHER = 4, SHOW_FLAG_TYPHOON = 8, SHOW_FLAG_SEA_MAP = 16;
    /**
     * Only the STATE_LOADED, STATE_NONE and STATE_LOADING values are written to these four fields.
     */
    private int mRadarState = STATE_NONE;
    private int mSatelliteState = STATE_NONE;
    private int mWeatherState = STATE_NONE;
    private int mSeaState = STATE_NONE;
    /**
     * Colour legend holders: the first for the radar and weather tile layers, the second for the
     * traffic-weather line colours.
     */
    private LinearLayout llBatchColorsHolder, llLineBatchColorsHolder;
    /**
     * Route chosen in the bottom panel; scaleLineMap zooms back to it.
     */
    private int mCurrentPosition = 0;
    private static final int MESSAGE_WEATHER = 10;
    private static final int MESSAGE_WEATHER_ERROR = 11;
    private static final int MESSAGE_TOWN_WEATHER_SUCCESS = 102;
    private static final int MESSAGE_TOWN_WEATHER_FAILED = 103;
    /**
     * Created once by getMarkerClickListener and reused.
     */
    private AMap.OnMarkerClickListener mMarkerClickListener;
    /* Data Info */
    private SparseArray<List<TownshipWeather>> mTownshipWeatherList = new SparseArray<>();
    private static final int MESSAGE_LINE_SUCCESS = 12000;
    private static final int MESSAGE_LINE_EMPTY = 12001;
    private static final int MESSAGE_LINE_FAILED = 12002;

    /* Marker */
    private static final int MARKER_NONE = -1;
    private static final int MARKER_WEATHER = 1;
    private static final int MARKER_FAIL = 2;
    private static final int MARKER_LOADING = 3;
    private static final int MARKER_EMPTY = 4;
    /**
     * Parallel to mPoints: slot i holds the marker and its MARKER_* type for point i, and a slot's
     * marker may be null while nothing is drawn.
     */
    private List<Marker> mWeatherMarkers = new ArrayList<>();
    private List<Integer> mWeatherMarkerTypes = new ArrayList<>();
    /* 点集合 */
    private List<String> mNames = new ArrayList<>();
    private List<LatLng> mPoints = new ArrayList<>();
    /**
     * Ship course polyline drawn by drawPath.
     */
    private Polyline mSeaLine;
    /* Marker */
    private Marker mStartMarker, mEndMarker;
    private List<Marker> mMarkers = new ArrayList<>();

    /* Map Marker */
    private Map<Marker, Integer> mMarkerPostion = new HashMap<>();

    /**
     * Set after the bottom placeholder has been sized, so the measurement runs once per plan.
     */
    private boolean isInitView = false;

    private RouteBottomView.OnViewClickListener mViewClickListener;
    /**
     * State of the map mask, one of the STATE_SHOW family.
     */
    private int mMapMaskState = STATE_HIDE;

    /* 栅格图 */
    private SliceMapLayer mRadarLayer, mSatelliteLayer, mWeatherLayer;
    /**
     * Camera target used by showArea at zoom 8.5.
     */
    private LatLng mSeaCenterPoint = new LatLng(30.08930842907585, 122.34751581543524);// 海域中心
    private TextView tvSliceMapTitle;
    /**
     * Route title shown in the ship restore dialog.
     */
    private String mShipTitle;
    /**
     * Title of the latest loaded tile layer or typhoon; written on worker threads and shown on the
     * main thread.
     */
    private String mCurrentSliceMapTitle;

    /**
     * Bit set of the SHOW_FLAG_* overlays that are on.
     */
    private int mShowFlag = 0;

    private static final int RADAR_COLOR_SUCCESS = 271;
    private static final int RADAR_COLOR_FAILED = 272;
    private static final int SATELLITE_SUCCESS = 203;
    private static final int SATELLITE_FAILED = 204;
    private static final int WEATHER_COLOR_SUCCESS = 275;
    private static final int WEATHER_COLOR_FAILED = 276;
    private static final int WEATHER_SUCCESS = 205;
    private static final int WEATHER_FAILED = 206;
    private static final int RADAR_SUCCESS = 201, RADAR_FAILED = 202, RADAR_COLOR_URL_SUCCESS = 251,
            WEATHER_COLOR_URL_SUCCESS = 255, RADAR_COLOR_URL_FAILED = 252, WEATHER_COLOR_URL_FAILED = 256;
    /* Slice Map */
    private TileOverlayOptions mRadarTileOptions, mSatelliteTileOptions, mWeatherTileOptions;
    private TileOverlay mRadarTileOverlay, mSatelliteTileOverlay, mWeatherTileOverlay;
    /* 海域信息查询结果 */
    private static final int MESSAGE_SEA_AREA_FAILED = 281;
    private static final int MESSAGE_SEA_AREA_SUCCESS = 282;
    private static final int MESSAGE_SEAR_FORECAST_SUCCESS = 283;
    private static final int MESSAGE_SEAR_FORECAST_FAILED = 284;
    private static final int MESSAGE_SEAR_WEATHER_SUCCESS = 292;
    private static final int MESSAGE_SEAR_WEATHER_FAILED = 291;

    /**
     * Sea-area forecast panel, closed by hideAreaForecast.
     */
    private SeaAreaMessageView svSeaAreaView;
    /**
     * Bounds of the ship course from drawPath, preferred for the camera in ship mode.
     */
    private LatLngBounds.Builder mSeaBounder;

    /**
     * mSeaMarkers and mOceanArea share an index, which lets a tapped sea marker find its area.
     */
    private List<Polyline> mSeaArea = new ArrayList<>();
    private List<Marker> mSeaMarkers = new ArrayList<>();
    private List<OceanArea> mOceanArea = new ArrayList<>();

    // 开关
    private LinearLayout llShip, llShipEmulator, llShipNavi;
    // 台风查询
    public static final int MESSAGE_TYPHOON_LINE_SUCCESS = 10011;
    public static final int MESSAGE_TYPHOON_LINE_FAILED = 10010;
    public static final int MESSAGE_TYPHOON_AREA_SUCCESS = 10013;
    public static final int MESSAGE_TYPHOON_AREA_FAILED = 10012;
    private TextView tvTyphoonLegendView;
    private TyphoonLegendView typhoonLegendVeiw;
    private TyphoonAMapController typhoonController;
    private TyphoonRequestController requestController;
    /**
     * Visibility state of the typhoon legend, toggled by tvTyphoonLegendView.
     */
    private int mLegendState = STATE_SHOW;

    /* 交通气象等级分布 */
    private Map<Integer, List<LineWeather>> mLineWeatherCache = new HashMap<>();
    private Map<Integer, List<Polyline>> mTrafficLineCache = new HashMap<>();
    private Map<Integer, Integer> mTrafficLineRequestStates = new HashMap<>();
    /**
     * Request states: PREPARED before a request, LOADING while one runs, FINISH on any reply,
     * FAILED on error.
     */
    private static final int REQUEST_STATE_LOADING = 1, REQUEST_STATE_FINISH = 2,
            REQUEST_STATE_FAILED = 3, REQUEST_STATE_PREPARED = 4;
    /**
     * Legend for the traffic-weather lines; onResume requests it again while it is null or empty.
     */
    private List<ColorBatch> mTrafficLineBatches;

    /**
     * 交通气象分布图回调类型
     */
    public static final int MESSAGE_WEATHER_TRAFFIC_RAINBOW_SUCCESS = 11001;
    public static final int MESSAGE_WEATHER_TRAFFIC_RAINBOW_EMPTY = 11002;
    public static final int MESSAGE_WEATHER_TRAFFIC_RAINBOW_FAILED = 11003;

    /**
     * Created as a field, so it is bound to the main thread's looper; every worker callback in
     * this class reaches views only through it.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies can arrive after finish(); applying them would touch views and a map being
            // torn down.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_WEATHER:
                    // arg1 is the point index captured in requestWeather and obj is the list that
                    // service returned.
                    int position_failed = msg.arg1;
                    List<KeyValue> datas = (List<KeyValue>) msg.obj;
                    // 修改单个天气Marker
                    initWeatherMarker(position_failed, datas);
                    break;
                case MESSAGE_WEATHER_ERROR:
                    // A failed point keeps its slot state, so a tap on the point can request it
                    // again.
                    ToastUtil.showShort(mContext, (String) msg.obj);
                    break;
                case MESSAGE_TOWN_WEATHER_SUCCESS:
                    // The list is shown whether it came from the cached-route request or a
                    // single-route request.
                    rvBottom.updateTownshipWeather((List<TownshipWeather>) msg.obj);
                    break;
                case MESSAGE_TOWN_WEATHER_FAILED:
                    // 更新乡镇预报失败
                    rvBottom.errorTownshipWeather();
                    break;
				case UPDATE_REAL_DATA_FAILED:
					ToastUtil.showShort(mContext, "综合天气信息请求失败");
					break;
                // Legend failures only toast; the tile layer itself may still load.
                case RADAR_COLOR_FAILED:
                    ToastUtil.showShort(mContext, (String) msg.obj);
                    break;
                case WEATHER_COLOR_FAILED:
                    ToastUtil.showShort(mContext, (String) msg.obj);
                    break;
                // Tile failures also drop the full-screen spinner started by initRadar,
                // initSatellite or initWeather.
                case RADAR_FAILED:
                    hideFullLoading();
                    ToastUtil.showShort(mContext, (String) msg.obj);
                    break;
                case SATELLITE_FAILED:
                    hideFullLoading();
                    ToastUtil.showShort(mContext, (String) msg.obj);
                    break;
                case WEATHER_FAILED:
                    hideFullLoading();
                    ToastUtil.showShort(mContext, (String) msg.obj);
                    break;
                case RADAR_COLOR_URL_FAILED:
                    ToastUtil.showShort(mContext, (String) msg.obj);
                    break;
                case WEATHER_COLOR_URL_FAILED:
                    ToastUtil.showShort(mContext, (String) msg.obj);
                    break;
                case RADAR_COLOR_URL_SUCCESS:
                    // Second step of the legend chain: with the URL known, initRadarColor fetches
                    // the colour batches.
                    initRadarColor((String) msg.obj);
                    break;
                case WEATHER_COLOR_URL_SUCCESS:
                    initWeatherColor((String) msg.obj);
                    break;
                case RADAR_COLOR_SUCCESS:
                    // Both tile legends share llBatchColorsHolder, so the last legend to arrive is
                    // the one shown.
                    showBatchColors((List<ColorBatch>) msg.obj);
                    break;
                case WEATHER_COLOR_SUCCESS:
                    showBatchColors((List<ColorBatch>) msg.obj);
                    break;
                case SATELLITE_SUCCESS:
                    // True when the worker has just created the tile provider, so the overlay must
                    // be added; false means the overlay exists and its tile cache was cleared.
                    final boolean isSatelliteInit = (Boolean) msg.obj;
                    // After 500 ms the spinner is hidden, the flag set, the title shown and the
                    // overlay added or made visible.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideFullLoading();
                            // The flag is set only here, on success, so a failed load leaves the
                            // button off and the next tap tries again.
                            mShowFlag = mShowFlag | SHOW_FLAG_SATELLITE;
                            showSliceMapTitle(mCurrentSliceMapTitle);
                            if (isSatelliteInit) {
                                mSatelliteTileOptions.tileProvider(mSatelliteLayer);
                                mSatelliteTileOverlay = mAMap.addTileOverlay(mSatelliteTileOptions);
                            } else {
                                mSatelliteTileOverlay.setVisible(true);
                            }
                            // Every tile layer zooms the camera to a fixed point at level 6
                            // instead of the route.
                            scaleRadarMap();
                        }
                    }, 500);
                    break;
                case WEATHER_SUCCESS:
                    final boolean isWeatherInit = (Boolean) msg.obj;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideFullLoading();
                            mShowFlag = mShowFlag | SHOW_FLAG_WEATHER;
                            showSliceMapTitle(mCurrentSliceMapTitle);
                            if (isWeatherInit) {
                                mWeatherTileOptions.tileProvider(mWeatherLayer);
                                mWeatherTileOverlay = mAMap.addTileOverlay(mWeatherTileOptions);
                            } else {
                                mWeatherTileOverlay.setVisible(true);
                            }
                            scaleRadarMap();
                        }
                    }, 500);
                    break;
                case RADAR_SUCCESS:
                    final boolean isRadarInit = (Boolean) msg.obj;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideFullLoading();
                            mShowFlag = mShowFlag | SHOW_FLAG_RADAR;
                            showSliceMapTitle(mCurrentSliceMapTitle);
                            if (isRadarInit) {
                                mRadarTileOptions.tileProvider(mRadarLayer);
                                mRadarTileOverlay = mAMap.addTileOverlay(mRadarTileOptions);
                            } else {
                                mRadarTileOverlay.setVisible(true);
                            }
                            scaleRadarMap();
                        }
                    }, 500);
                    break;
                case MESSAGE_LINE_SUCCESS:
                    // Any route's line reply redraws only the selected route's lines.
                    showWeatherLine();
                    break;
                case MESSAGE_LINE_EMPTY:
                    // Hides every traffic-weather line before telling the user no data exists.
                    clearLines();
                    ToastUtil.showShort(mContext, "无交通气象等级分布数据");
                    break;
                case MESSAGE_LINE_FAILED:
                    break;
                case MESSAGE_SEA_AREA_SUCCESS:
                    hideFullLoading();
                    showArea((List<OceanArea>) msg.obj);
                    break;
                case MESSAGE_SEA_AREA_FAILED:
                    hideFullLoading();
                    ToastUtil.showShort(mContext, (String) msg.obj);
                    break;
                case MESSAGE_SEAR_FORECAST_SUCCESS:
                    hideFullLoading();
                    showAreaForecast((OceanForecast) msg.obj);
                    break;
                case MESSAGE_SEAR_FORECAST_FAILED:
                    hideFullLoading();
                    ToastUtil.showShort(mContext, (String) msg.obj);
                    break;
                case MESSAGE_SEAR_WEATHER_SUCCESS:
                    hideFullLoading();
                    showAreaWeather((OceanWeather) msg.obj);
                    break;
                case MESSAGE_SEAR_WEATHER_FAILED:
                    hideFullLoading();
                    ToastUtil.showShort(mContext, (String) msg.obj);
                    break;
                case MESSAGE_TYPHOON_LINE_FAILED:
                case MESSAGE_TYPHOON_AREA_FAILED:
                    hideFullLoading();
                    // Typhoon replies that arrive after the layer was turned off are dropped
                    // silently.
                    if ((mShowFlag & SHOW_FLAG_TYPHOON) == SHOW_FLAG_TYPHOON) {
                        ToastUtil.showShort(mContext, (String) msg.obj);
                    }
                    break;
                case MESSAGE_TYPHOON_LINE_SUCCESS:
                    hideFullLoading();
                    if ((mShowFlag & SHOW_FLAG_TYPHOON) == SHOW_FLAG_TYPHOON) {
                        TyphoonLine line = (TyphoonLine) msg.obj;
                        // A reply counts as a typhoon when it has a title or at least one live
                        // item; otherwise the title reports that no typhoon is active.
                        if (line != null && (
                                !StringUtils.isNullOrEmpty(line.getTitle())
                                        || (line.getLiveItems() != null && !line.getLiveItems().isEmpty())
                        )) {
                            mCurrentSliceMapTitle = line.getTitle();
                            showSliceMapTitle(mCurrentSliceMapTitle);
                            typhoonController.showTyphoonLine(line);
                        } else {
                            showSliceMapTitle("当前无台风");
                        }
                    }
                    break;
                case MESSAGE_TYPHOON_AREA_SUCCESS:
                    if ((mShowFlag & SHOW_FLAG_TYPHOON) == SHOW_FLAG_TYPHOON) {
                        // Area reply is drawn only while the typhoon layer is still on; it does
                        // not hide the spinner.
                        typhoonController.showTyphoonArea((List) msg.obj);
                    }
                    break;
                case MESSAGE_WEATHER_TRAFFIC_RAINBOW_SUCCESS:
                    // Reads the field rather than msg.obj; both hold the same list set in
                    // requestWeatherTraffic.
                    showLineBatchColors(mTrafficLineBatches);
                    break;
                case MESSAGE_WEATHER_TRAFFIC_RAINBOW_FAILED:
                    break;
                case MESSAGE_WEATHER_TRAFFIC_RAINBOW_EMPTY:
                    break;
            }
        }
    };
    private LinearLayout llTitle;

    @Override
    protected int getStatusColor() {
        // Trip mode 2 is the ship mode (it shows llShip), mode 1 the road mode, and any other
        // value falls back to grey.
        if (NaviDataEngine.getTripMode() == 2) {
            return getResources().getColor(R.color.ship_bg);
        } else if (NaviDataEngine.getTripMode() == 1) {
            return getResources().getColor(R.color.search_green);
        } else {
            return getResources().getColor(R.color.gray_f7);
        }
    }

    @Override
    protected boolean isOpenLoc() {
        return true;
    }

    @Override
    protected int getTitleId() {
        return R.layout.route_title;
    }

    @Override
    protected int getContentId() {
        return R.layout.route_content;
    }

    @Override
    protected int getBottomId() {
        return -1;
    }

    @Override
    protected void initMapView() {
        // Only binds views; both colour legend holders start hidden until a legend arrives.
        flHolder = (FrameLayout) findView(R.id.fl_map);
        llTopTitle = (LinearLayout) findView(R.id.ll_top_title);
        llTitle = (LinearLayout) findView(R.id.ll_title);
        ivTopDel = (ImageView) findView(R.id.iv_route_cancel);
        rvBottom = (RouteBottomView) findView(R.id.rv_route_bottom);
        vPlaceHolder = findView(R.id.v_place_holder);
        vMapMask = findView(R.id.v_map_mask);
        tvAdjust = (TextView) findView(R.id.tv_route_adjust);
        ivCompass = (ImageView) findView(R.id.iv_compass);
        llRadar = (LinearLayout) findView(R.id.ll_radar);
        llSatellite = (LinearLayout) findView(R.id.ll_satellite);
        llWeather = (LinearLayout) findView(R.id.ll_weather);
        llTyphoon = (LinearLayout) findView(R.id.ll_typhoon);
        llSeaMap = (LinearLayout) findView(R.id.ll_sea_map);
        tvSliceMapTitle = (TextView) findView(R.id.tv_route_slice_map_title);
        llBatchColorsHolder = (LinearLayout) findView(R.id.ll_batches);
        llBatchColorsHolder.setVisibility(View.GONE);
        llLineBatchColorsHolder = (LinearLayout) findView(R.id.ll_line_batches);
        llLineBatchColorsHolder.setVisibility(View.GONE);
        svSeaAreaView = (SeaAreaMessageView) findView(R.id.sv_sea_area_message);
        llShip = (LinearLayout) findView(R.id.ll_ship_line_btn);
        llShipEmulator = (LinearLayout) findView(R.id.ll_ship_emulator);
        llShipNavi = (LinearLayout) findView(R.id.ll_ship_navi);
        tvTyphoonLegendView = (TextView) findView(R.id.tv_typhoon_lengend);
        typhoonLegendVeiw = (TyphoonLegendView) findView(R.id.tlv_typhoon_legend);
    }

    @Override
    protected void initMapEvent() {
        // Most clicks come back to this activity and reach onTClick; the bottom panel and sea
        // panel use their own listeners.
        ivTopDel.setOnClickListener(this);
        rvBottom.setOnViewClickListener(getViewClickListener());
        llRadar.setOnClickListener(this);
        llSatellite.setOnClickListener(this);
        llWeather.setOnClickListener(this);
        llTyphoon.setOnClickListener(this);
        llSeaMap.setOnClickListener(this);
        tvAdjust.setOnClickListener(this);
        svSeaAreaView.setOnViewClickListener(getSeaAreaClickListener());
        llShip.setOnClickListener(this);
        llShipEmulator.setOnClickListener(this);
        llShipNavi.setOnClickListener(this);
        tvTyphoonLegendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scales the legend to and from zero around its top-left corner over 200 ms;
                // INVISIBLE keeps its layout space while hidden.
                if (mLegendState == STATE_SHOW) {
                    mLegendState = STATE_HIDEING;
                    ScaleAnimation anim = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                    anim.setDuration(200);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Cleared so the view is not left drawn at the end frame of the
                            // animation.
                            typhoonLegendVeiw.setVisibility(View.INVISIBLE);
                            typhoonLegendVeiw.clearAnimation();
                            mLegendState = STATE_HIDE;
                        }
                    });
                    typhoonLegendVeiw.startAnimation(anim);
                } else if (mLegendState == STATE_HIDE) {
                    mLegendState = STATE_SHOWING;
                    // The view must be visible before the scale-up animation starts, or nothing
                    // would be drawn.
                    typhoonLegendVeiw.setVisibility(View.VISIBLE);
                    ScaleAnimation anim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                    anim.setDuration(200);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            typhoonLegendVeiw.clearAnimation();
                            mLegendState = STATE_SHOW;
                        }
                    });
                    typhoonLegendVeiw.startAnimation(anim);
                }
            }
        });
    }

    @Override
    protected void initMapData() {
        // Listeners are set before initPathWeather so the map callbacks are in place when markers
        // are added.
        mContext = this;
        mAMap.setOnMapLoadedListener(this);
        mAMap.setOnCameraChangeListener(this);
        mAMap.setOnMarkerClickListener(getMarkerClickListener());
        mAMap.getUiSettings().setZoomControlsEnabled(false);
        tvSliceMapTitle.setVisibility(View.GONE);
        // Builds the point and marker slot lists and starts the weather requests; it finishes the
        // activity when no start point exists.
        initPathWeather();
        // onTClick checks these options for null before loading a tile layer.
        mRadarTileOptions = new TileOverlayOptions();
        mSatelliteTileOptions = new TileOverlayOptions();
        mWeatherTileOptions = new TileOverlayOptions();

        if (NaviDataEngine.getTripMode() == 2) {
            llShip.setVisibility(View.VISIBLE);
        }
        // Both typhoon controllers report back through mHandler.
        typhoonController = new TyphoonAMapController(mContext, mAMapView, mHandler);
        requestController = new TyphoonRequestController(mHandler);

        // Road mode keeps the map above the bottom panel's placeholder; the other mode places it
        // above the ship buttons and adds a sea chart tile layer.
        if (NaviDataEngine.getTripMode() == 1) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) flHolder.getLayoutParams();
            params.addRule(RelativeLayout.ABOVE, R.id.v_place_holder);
            flHolder.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) flHolder.getLayoutParams();
            params.addRule(RelativeLayout.ABOVE, R.id.ll_ship_line_btn);
            flHolder.setLayoutParams(params);
            TileOverlayOptions options = new TileOverlayOptions();
            SeaMapLayer layer = new SeaMapLayer();
            options.tileProvider(layer);
            TileOverlay overlay = mAMap.addTileOverlay(options);
            // A z-index just above the minimum keeps the sea chart under the other tile overlays,
            // which use the default.
            overlay.setZIndex(Integer.MIN_VALUE + 1);
        }
    }

    @Override
    protected void onTClick(View v) {
        // Runs first so any other active overlay is hidden; it returns early when the tapped
        // button's own layer is on, leaving the switch below to turn it off.
        rightClearShow(v.getId());
        switch (v.getId()) {
            case R.id.iv_route_cancel:
                break;
            case R.id.ll_radar:
                // Turning off: hide the overlay and legend, zoom back to the route, fetch the
                // weather markers again and drop the title.
                if ((mShowFlag & SHOW_FLAG_RADAR) == SHOW_FLAG_RADAR) {
                    if (mRadarTileOverlay != null && mRadarLayer != null) {
                        mRadarTileOverlay.setVisible(false);
                        hideBatchColors();
                        scaleLineMap();
                        showWeatherMarker();
                        hideSliceMapTitle();
                    }
                    // The flag is cleared even when the overlay was never built.
                    mShowFlag = mShowFlag & ~SHOW_FLAG_RADAR;
                } else {
                    // Turning on: the flag is set by mHandler only once the layer loads; the
                    // markers are hidden at once.
                    if (mRadarTileOptions != null) {
                        initRadar();
                        hideWeatherMarker();
                    }
                }
                break;
            case R.id.ll_satellite:
                if ((mShowFlag & SHOW_FLAG_SATELLITE) == SHOW_FLAG_SATELLITE) {
                    if (mSatelliteTileOverlay != null && mSatelliteLayer != null) {
                        mSatelliteTileOverlay.setVisible(false);
                        hideBatchColors();
                        scaleLineMap();
                        showWeatherMarker();
                        hideSliceMapTitle();
                    }
                    mShowFlag = mShowFlag & ~SHOW_FLAG_SATELLITE;
                } else {
                    if (mSatelliteTileOptions != null) {
                        initSatellite();
                        hideWeatherMarker();
                    }
                }
                break;
            case R.id.ll_weather:
                if ((mShowFlag & SHOW_FLAG_WEATHER) == SHOW_FLAG_WEATHER) {
                    if (mWeatherTileOverlay != null && mWeatherLayer != null) {
                        mWeatherTileOverlay.setVisible(false);
                        hideBatchColors();
                        scaleLineMap();
                        showWeatherMarker();
                        hideSliceMapTitle();
                    }
                    mShowFlag = mShowFlag & ~SHOW_FLAG_WEATHER;
                } else {
                    if (mWeatherTileOptions != null) {
                        initWeather();
                        hideWeatherMarker();
                    }
                }
                break;
            case R.id.ll_sea_map:
                // Unlike the tile layers, the sea flag is set at once, before the area data
                // arrives.
                if ((mShowFlag & SHOW_FLAG_SEA_MAP) == SHOW_FLAG_SEA_MAP) {
                    hideArea();
                    scaleLineMap();
                    mShowFlag = mShowFlag & ~SHOW_FLAG_SEA_MAP;
                } else {
                    initSeaArea();
                    mShowFlag = mShowFlag | SHOW_FLAG_SEA_MAP;
                }
                break;
            case R.id.tv_route_adjust:
                // Road mode opens the route adjuster for a result; the ship mode starts its own
                // adjuster without one.
                if (NaviDataEngine.getTripMode() == 1) {
                    toAdjustActivity();
                } else {
                    toShipAdjustActivity();
                }
                break;
            case R.id.ll_ship_emulator:
                startActivity(new Intent(mContext, ShipPlanActivity.class));
                break;
            case R.id.ll_ship_navi:
                // Reorders an existing navigation activity to the front instead of stacking a new
                // one.
                Intent intent = new Intent(mContext, NaviShipActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isemulator", false);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.ll_typhoon:
                // Turning the typhoon layer off clears the controller's drawings and both legend
                // views, then restores markers and the route zoom.
                if ((mShowFlag & SHOW_FLAG_TYPHOON) == SHOW_FLAG_TYPHOON) {
                    typhoonController.clear();
                    tvTyphoonLegendView.setVisibility(View.GONE);
                    typhoonLegendVeiw.setVisibility(View.GONE);
                    showWeatherMarker();
                    mShowFlag = mShowFlag & ~SHOW_FLAG_TYPHOON;
                    scaleLineMap();
                    hideSliceMapTitle();
                } else {
                    // Turning it on shows the legends and spinner and hides markers; replies
                    // arrive as the MESSAGE_TYPHOON_* cases of mHandler.
                    typhoonLegendVeiw.setVisibility(View.VISIBLE);
                    tvTyphoonLegendView.setVisibility(View.VISIBLE);
                    showFullLoading("台风信息加载中...");
                    requestController.request("GetNewestTyphoon", null);
                    hideWeatherMarker();
                    // Set before the reply, because mHandler ignores typhoon replies while this
                    // bit is clear.
                    mShowFlag = mShowFlag | SHOW_FLAG_TYPHOON;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initUI() {
        NaviDataEngine.needClear();
        // Rebuilds once per plan: road mode from path 0, the other mode from the ship course.
        if (isReloadUI) {
            if (NaviDataEngine.getTripMode() == 1) {
                initPaths(0);
            } else {
                initShipPath();
            }
            isReloadUI = false;
        }
    }

    @Override
    protected void initTheme() {
        if (NaviDataEngine.getTripMode() == 2) {
            // Fixed title background colour for trip mode 2.
            llTopTitle.setBackgroundColor(-6893825);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        isLoaded = true;
        isInitView = false;
        isReloadUI = true;
        initPathWeather();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Road mode only: reloads township weather of the current route and requests the line
        // legend while none is held.
        if (NaviDataEngine.getTripMode() == 1) {
            getTownRequest();
            if (mTrafficLineBatches == null || mTrafficLineBatches.isEmpty()) {
                requestWeatherTraffic();
            }
        }
    }

    /**
     * An anchor y of 1.6 lifts the failure icon above its point; used when failed markers are
     * re-added in the click listener.
     */
    private MarkerOptions getFailMarkerOption() {
        MarkerOptions options = new MarkerOptions();
        options.anchor(0.5f, 1.6f);
        options.draggable(false);
        View content = LayoutInflater.from(mContext).inflate(R.layout.weather_marker_fail, null);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(content);
        options.icon(bitmap);
        return options;
    }

    private MarkerOptions getLoadingMarkerOption() {
        MarkerOptions options = new MarkerOptions();
        return options;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the township weather cache held by the shared request service when this screen
        // goes away.
        MeteorologyRequestService.getInstance().removeTownCache();
    }

    /**
     * Taps are checked in order: sea-area label, weather marker, then route point marker; every
     * branch returns true so the map does not show its own info window.
     */
    private AMap.OnMarkerClickListener getMarkerClickListener() {
        if (mMarkerClickListener == null) {
            mMarkerClickListener = new AMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Sea markers were added in the order of mOceanArea, so the same index gives
                    // the tapped area.
                    if (mSeaMarkers != null && mSeaMarkers.contains(marker)) {
                        int index = mSeaMarkers.indexOf(marker);
                        OceanArea area = mOceanArea.get(index);
                        requestSeaAreaForecast(area.getName());
                        return true;
                    }
                    // A weather or empty marker hides itself on tap; a failed one triggers a fresh
                    // request for its point.
                    if (mWeatherMarkers.contains(marker)) {
                        int positton = mWeatherMarkers.indexOf(marker);
                        int type = mWeatherMarkerTypes.get(positton);
                        switch (type) {
                            case MARKER_EMPTY:
                            case MARKER_WEATHER:
                                marker.setVisible(false);
                                break;
                            case MARKER_FAIL:
                                // Removes the tapped failure marker and re-creates every other
                                // failed marker at its point with a new failure icon.
                                marker.remove();
                                marker.destroy();
                                Logger.d("重新获取天气marker");
                                for (int i = 0; i < mWeatherMarkers.size(); i++) {
                                    if (i != positton) {
                                        int temp_type = mWeatherMarkerTypes.get(i);
                                        if (temp_type == MARKER_FAIL) {
                                            Marker temp = mWeatherMarkers.get(i);
                                            temp.remove();
                                            temp.destroy();
                                            mWeatherMarkers.set(i, null);
                                        }
                                    }
                                }
                                for (int i = 0; i < mWeatherMarkers.size(); i++) {
                                    if (i != positton) {
                                        int temp_type = mWeatherMarkerTypes.get(i);
                                        if (temp_type == MARKER_FAIL) {
                                            Logger.e("重加加载marker:" + i);
                                            Marker temp_marker = mAMap.addMarker(getFailMarkerOption().position(mPoints.get(i)));
                                            mWeatherMarkers.set(i, temp_marker);
                                        }
                                    }
                                }
                                // The tapped slot is emptied and set to MARKER_NONE before the
                                // request so the reply fills it.
                                mWeatherMarkers.set(positton, null);
                                mWeatherMarkerTypes.set(positton, MARKER_NONE);
                                requestWeather(positton);
                                break;
                        }
                        return true;
                    }
                    int index;
                    // Ship mode maps markers to points: start is 0, pass marker i is i + 1, end is
                    // the last slot; with two passes the slots are 0 to 3 and the end maps to 3.
                    if (NaviDataEngine.getTripMode() == 2) {
                        index = mMarkers.indexOf(marker);
                        Logger.d("marker index:" + index);
                        if (index != -1 && !mMarkers.isEmpty()) {
                            index++;
                        } else if (marker.equals(mStartMarker)) {
                            index = 0;
                        } else if (marker.equals(mEndMarker)) {
                            index = mWeatherMarkers.size() - 1;
                            Logger.d("weather markers size:" + index);
                        } else {
                            index = 0;
                        }
                    } else {
                        // Road mode finds the point nearest the tap, comparing straight distances
                        // on degrees scaled by 1,000,000 and truncated to long, and caches the
                        // result per marker.
                        LatLng position = marker.getPosition();
                        Integer storePosition = mMarkerPostion.get(marker);
                        if (storePosition == null) {
                            // 找出与点击位置最近的点
                            LatLng storePos = new LatLng(mPoints.get(0).latitude, mPoints.get(0).longitude);
                            long tempDistance = (long) Math
                                    .sqrt(Math.pow(storePos.latitude * 1000000 - position.latitude * 1000000, 2)
                                            + Math.pow(storePos.longitude * 1000000 - position.longitude * 1000000, 2));
                            // With points (30, 120) and (31, 120) and a marker at (30.0001, 120),
                            // the distances are 100 and 999900, so index 0 wins.
                            index = 0;
                            for (int i = 1; i < mPoints.size(); i++) {
                                storePos = new LatLng(mPoints.get(i).latitude, mPoints.get(i).longitude);
                                long realDistance = (long) Math
                                        .sqrt(Math.pow(storePos.latitude * 1000000 - position.latitude * 1000000, 2)
                                                + Math.pow(storePos.longitude * 1000000 - position.longitude * 1000000, 2));
                                if (realDistance < tempDistance) {
                                    tempDistance = realDistance;
                                    index = i;
                                }
                            }
                            mMarkerPostion.put(marker, index);
                        } else {
                            index = storePosition;
                        }
                    }

                    // A point with no weather yet, or a failed one, is fetched again; otherwise
                    // the tap toggles its weather marker's visibility.
                    int type = mWeatherMarkerTypes.get(index);
                    if (type == MARKER_NONE || type == MARKER_FAIL) {
                        Logger.d("重新加载天气信息");
                        requestWeather(index);
                    } else {
                        Marker weatherMarker = mWeatherMarkers.get(index);

                        if (weatherMarker.isVisible()) {
                            weatherMarker.setVisible(false);
                        } else {
                            weatherMarker.setVisible(true);
                        }
                    }

                    return true;
                }
            };
        }
        return mMarkerClickListener;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // View heights are only known after layout, so the placeholder is sized here to the bottom
        // panel's real height, letting the map end above the panel.
        if (!isInitView) {
            int titleHeight = llTitle.getHeight();
            rvBottom.setTitleHeight(titleHeight);
            int viewHeight = rvBottom.getBottomRealHeight();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vPlaceHolder.getLayoutParams();
            params.height = viewHeight;
            vPlaceHolder.setLayoutParams(params);
            isInitView = true;
        }
    }

    /**
     * Bottom panel codes: 1 real navigation (asks for GPS first), 2 simulated navigation, 7 retry
     * township weather, 8 toggle the map mask.
     */
    private RouteBottomView.OnViewClickListener getViewClickListener() {
        if (mViewClickListener == null) {
            mViewClickListener = new RouteBottomView.OnViewClickListener() {
                @Override
                public void onViewClick(int type) {
                    switch (type) {
                        case 1:
                            if (!GpsUtil.checkGpsEnabled(mContext)) {
                                checkGps();
                            } else {
                                Intent intent = new Intent(mContext, NaviActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isemulator", false);
                                bundle.putInt("activityindex", 3);
                                intent.putExtras(bundle);
                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(intent);
                            }
                            break;
                        case 2:
                            Intent intent = new Intent(mContext, NaviActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isemulator", true);
                            bundle.putInt("activityindex", 1);
                            intent.putExtras(bundle);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                            break;
                        case 7:
                            getTownRequest(mCurrentPosition);
                            break;
                        case 8:
                            changeMapMaskState();
                            break;
                        default:
                    }
                }

                @Override
                public void onRouteSelect(int position) {
                    // Shows cached township weather for the route or starts loading it, then
                    // switches the map to that route.
                    mCurrentPosition = position;
                    rvBottom.clearData();
                    if (mTownshipWeatherList != null && mTownshipWeatherList.get(position) != null) {
                        rvBottom.updateTownshipWeather(mTownshipWeatherList.get(position));
                    } else {
                        rvBottom.loadingTownshipWeather();
                        getTownRequest(position);
                    }
                    changePath(position);
                }

                @Override
                public void onViewClick(int type, int position) {
                    switch (type) {
                        // Code 4 hides the active overlay and re-zooms only when the tapped route
                        // is already the current one.
                        case 4:
                            lineClearShow();
                            if (position == mCurrentPosition) {
                                scaleLineMap();
                            }
                            hideSliceMapTitle();
                            break;
                        default:
                    }
                }
            };
        }
        return mViewClickListener;
    }


    @Override
    public void onMapLoaded() {
        isLoaded = true;
        if (mOverLays != null && !mOverLays.isEmpty()) {
            mOverLays.get(0).zoomToSpan();
        } else if (mPoints != null && !mPoints.isEmpty()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng point : mPoints) {
                builder.include(point);
            }
            CameraUpdate update = null;
            if (NaviDataEngine.getTripMode() == 1) {
                update = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
            } else {
                if (mSeaBounder != null) {
                    update = CameraUpdateFactory.newLatLngBounds(mSeaBounder.build(), 100);
                } else {
                    update = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
                }
            }
            mAMap.moveCamera(update);
        }
    }

    @Override
    public void onCameraChange(CameraPosition position) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        // Negated so the compass needle turns against the map's bearing.
        ivCompass.setRotation(-position.bearing);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While the bottom detail is open, any key release closes it and the mask instead of
        // running the default handling.
        boolean isIntercept = false;
        if (rvBottom.isShow()) {
            rvBottom.changeLineDetailState();
            changeMapMaskState();
            isIntercept = true;
        } else {
            isIntercept = super.onKeyUp(keyCode, event);
        }
        return isIntercept;
    }

    /**
     * 隐藏色标
     */
    private void hideBatchColors() {
        llBatchColorsHolder.removeAllViews();
        llBatchColorsHolder.setVisibility(View.GONE);
    }

    /**
     * An empty or null list leaves the holder as it was.
     */
    private void showBatchColors(List<ColorBatch> list) {
        if (list != null && !list.isEmpty()) {
            llBatchColorsHolder.setVisibility(View.VISIBLE);
            Logger.d("显色色标");
            RainbowUtil.showColorBatch(llBatchColorsHolder, list);
        }
    }

    private void showLineBatchColors(List<ColorBatch> list) {
        if (list != null && !list.isEmpty()) {
            llLineBatchColorsHolder.setVisibility(View.VISIBLE);
            Logger.d("显色色标");
            RainbowUtil.showColorBatch(llLineBatchColorsHolder, list);
        }
    }

    private void showSliceMapTitle(String title) {
        // Makes the title visible if needed and always replaces its text.
        if (tvSliceMapTitle.getVisibility() == View.GONE) {
            tvSliceMapTitle.setVisibility(View.VISIBLE);
        }
        tvSliceMapTitle.setText(title);
    }

    private void hideSliceMapTitle() {
        // Text is cleared only when the title was visible.
        if (tvSliceMapTitle.getVisibility() == View.VISIBLE) {
            tvSliceMapTitle.setVisibility(View.GONE);
            tvSliceMapTitle.setText("");
        }
    }

    /**
     * When radar is on (flag 1) and satellite is tapped, the satellite bit is clear, so
     * lineClearShow turns radar off and onTClick then turns satellite on. Taps on ids not listed,
     * such as adjust or the ship buttons, also clear the active overlay.
     */
    private void rightClearShow(int id) {
        switch (id) {
            case R.id.ll_radar:
                if ((mShowFlag & SHOW_FLAG_RADAR) == SHOW_FLAG_RADAR) {
                    return;
                }
                break;
            case R.id.ll_satellite:
                if ((mShowFlag & SHOW_FLAG_SATELLITE) == SHOW_FLAG_SATELLITE) {
                    return;
                }
                break;
            case R.id.ll_weather:
                if ((mShowFlag & SHOW_FLAG_WEATHER) == SHOW_FLAG_WEATHER) {
                    return;
                }
                break;
            case R.id.ll_typhoon:
                if ((mShowFlag & SHOW_FLAG_TYPHOON) == SHOW_FLAG_TYPHOON) {
                    return;
                }
                break;
            case R.id.ll_sea_map:
                if ((mShowFlag & SHOW_FLAG_SEA_MAP) == SHOW_FLAG_SEA_MAP) {
                    return;
                }
                break;
        }
        lineClearShow();
    }

    private void lineClearShow() {
        hideSliceMapTitle();
        // Only the first set flag is cleared, checked in the order radar, satellite, weather,
        // typhoon, sea. This is enough only while rightClearShow keeps at most one layer flag set.
        // The radar and weather branches also hide the colour legend.
        if ((mShowFlag & SHOW_FLAG_RADAR) == SHOW_FLAG_RADAR) {
            if (mRadarTileOverlay != null && mRadarLayer != null) {
                mRadarTileOverlay.setVisible(false);
                hideBatchColors();
            }
            int result = SHOW_FLAG_RADAR;
            mShowFlag = mShowFlag & ~result;
        } else if ((mShowFlag & SHOW_FLAG_SATELLITE) == SHOW_FLAG_SATELLITE) {
            if (mSatelliteTileOverlay != null && mSatelliteLayer != null) {
                mSatelliteTileOverlay.setVisible(false);
            }
            int result = SHOW_FLAG_SATELLITE;
            mShowFlag = mShowFlag & ~result;
        } else if ((mShowFlag & SHOW_FLAG_WEATHER) == SHOW_FLAG_WEATHER) {
            if (mWeatherTileOverlay != null && mWeatherLayer != null) {
                mWeatherTileOverlay.setVisible(false);
                hideBatchColors();
            }
            int result = SHOW_FLAG_WEATHER;
            mShowFlag = mShowFlag & ~result;
        } else if ((mShowFlag & SHOW_FLAG_TYPHOON) == SHOW_FLAG_TYPHOON) {
            if (typhoonController != null) {
                tvTyphoonLegendView.setVisibility(View.GONE);
                typhoonLegendVeiw.setVisibility(View.GONE);
                typhoonController.clear();
            }
            int result = SHOW_FLAG_TYPHOON;
            mShowFlag = mShowFlag & ~result;
        } else if ((mShowFlag & SHOW_FLAG_SEA_MAP) == SHOW_FLAG_SEA_MAP) {
            hideArea();
            int result = SHOW_FLAG_SEA_MAP;
            mShowFlag = mShowFlag & ~result;
        }
    }

    /**
     * 切换路线
     *
     * @param position 路径序号
     */
    private void changePath(int position) {
        // The navigation engine is switched first, because setRouteDataInfo and initDetail read
        // the engine's current path.
        mLinePosition = position;
        RouteEngine.getInstance(mContext).setNaviPath(mPaths.get(position).getRouteId());
        setRouteDataInfo();
        changeOverlay(position);
        initDetail(position);
    }

    /**
     * 切换路线图层显示
     *
     * @param index 路径序号
     */
    private void changeOverlay(int index) {
        // All routes are dimmed to 0.3, the chosen one is made opaque and lifted above the others
        // with the ever-growing zindex, and its weather lines are shown.
        if (mOverLays != null && !mOverLays.isEmpty()) {
            for (int i = 0; i < mOverLays.size(); i++) {
                mOverLays.get(i).setTransparency(0.3f);
            }
            // Zooming is skipped until the map has finished loading.
            if (isLoaded) {
                mOverLays.get(index).zoomToSpan();
            }
            mOverLays.get(index).setTransparency(1f);
            mOverLays.get(index).setZindex(zindex++);
            Logger.d("change overlay:" + index);
            showWeatherLine();
        } else {
            // The ship mode has no route overlays, so the camera fits the course or the marker
            // points instead.
            if (NaviDataEngine.getTripMode() == 2) {
                if (mPoints != null && !mPoints.isEmpty()) {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng point : mPoints) {
                        builder.include(point);
                    }
                    CameraUpdate update = null;
                    if (NaviDataEngine.getTripMode() == 1) {
                        update = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
                    } else {
                        if (mSeaBounder != null) {
                            update = CameraUpdateFactory.newLatLngBounds(mSeaBounder.build(), 100);
                        } else {
                            update = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
                        }
                    }
                    mAMap.moveCamera(update);
                }
            }
        }
    }

    /**
     * 设置路线信息
     */
    private void setRouteDataInfo() {
        // Reads the guide text, cost and traffic figures from the engine's current path and writes
        // them into the bottom panel.
        RouteGuide guide = RouteObjHelper.getGuide(RouteEngine.getInstance(mContext).getAMapNavi());
        String msg = guide.getGuide();
        List<SpanTextString> str = NumberUtil.getMoneyAndTraffic(guide.getCost(), guide.getTraffics());
        SpannableStringBuilder span = SpanTextUtil.getSpanString2(str);
        rvBottom.setDetailText(msg, span);
    }

    /**
     * 生成路径
     *
     * @param index 路径序号
     */
    private void initPaths(int index) {
        // Old overlays are removed from the map and destroyed before the new path list is read;
        // with no paths nothing is drawn.
        mLinePosition = index;
        if (mOverLays != null && !mOverLays.isEmpty()) {
            for (RouteOverLay oVerLay : mOverLays) {
                oVerLay.removeFromMap();
                oVerLay.destroy();
            }
            mOverLays.clear();
        }
        mPaths = RouteEngine.getInstance(mContext).getMMPaths();
        if (mPaths != null && !mPaths.isEmpty()) {
            RouteEngine.getInstance(mContext).setNaviPath(mPaths.get(index).getRouteId());
            rvBottom.setVisibility(View.VISIBLE);
            vPlaceHolder.setVisibility(View.VISIBLE);
            for (MultiMapPath mm : mPaths) {
                // Each route gets its own overlay with start, end and pass icons and traffic
                // colouring.
                RouteOverLay overlay = new RouteOverLay(mAMap, mm.getPath(), this);
                overlay.setStartPointBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.start));
                overlay.setEndPointBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.end));
                overlay.setWayPointBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pass));
                overlay.setTrafficLine(true);
                overlay.addToMap();
                mOverLays.add(overlay);
                Logger.d("路径规划中显示路径:" + mPaths.size() + "," + mm.getPath());
            }
            // Order matters: route detail and the route list must be set before changeOverlay
            // picks the route to highlight.
            setRouteDataInfo();
            rvBottom.initLineUI(mPaths);
            changeOverlay(index);
            initDetail(index);
            // Traffic-weather lines are fetched only with a network; drawn lines are removed
            // before all routes are requested again.
            if (NetUtil.isNetworkAvailable(mContext)) {
                if (mTrafficLineCache != null && !mTrafficLineCache.isEmpty()) {
                    removeLines();
                }
                requestLineWeathers();
            }
        }
    }

    private void initDetail(int index) {
        // The details come from the engine's current path, which initPaths and changePath set just
        // before.
        List<RouteDetailInfo> infos = RouteObjHelper.getRouteDetailInfos(RouteEngine.getInstance(mContext).getAMapNavi());
        rvBottom.setListData(infos);
    }

    /**
     * 检查GPS设置
     */
    private void checkGps() {
        // Asks before opening the location settings; cancelling does nothing.
        if (!GpsUtil.checkGpsEnabled(mContext)) {
            showInfo("需要开启GPS功能，现在打开GPS?", new AbstractBaseActivity.OnDialogClicked() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    private void toAdjustActivity() {
        Intent intent = new Intent(mContext, AdjustActivity.class);
        startActivityForResult(intent, 10012);
    }

    private void toShipAdjustActivity() {
        Intent intent = new Intent(mContext, ShipAdjustActivity.class);
        startActivity(intent);
    }

    @SuppressLint("InflateParams")
    private void showShipRestoreDialog() {
        // Builds a dialog with the ship speed, preference and route title; the preference value
        // indexes NaviConst.SHIP_PREFER, so it must be within that array.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.ship_restore_view, null);
        TextView tvLine, tvSpeed, tvPref, tvSave, tvCancel;
        tvLine = (TextView) dialogView.findViewById(R.id.tv_ship_restore_line);
        tvSpeed = (TextView) dialogView.findViewById(R.id.tv_ship_restore_speed);
        tvPref = (TextView) dialogView.findViewById(R.id.tv_ship_restore_pref);
        tvSave = (TextView) dialogView.findViewById(R.id.tv_ship_restore_save);
        tvCancel = (TextView) dialogView.findViewById(R.id.tv_ship_restore_cancel);
        tvSpeed.setText(NaviDataEngine.getShipSpeed() + "节/小时");
        tvPref.setText(NaviConst.SHIP_PREFER[NaviDataEngine.getShipPrefer()]);
        tvLine.setText(mShipTitle);

        final AlertDialog dialog = builder.create();
        dialog.show();
        // The content view is replaced after show(), once the dialog window exists.
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                hideFullMask(200);
            }
        });
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                hideFullMask(200);
                ToastUtil.showShort(mContext, "该功能尚未实现,请稍后");
            }
        });
    }

    /**
     * 放大到杭州地区
     */
    private void scaleRadarMap() {
        // Animates to ConstLatLng.HANGZHOU at zoom level 6.
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(ConstLatLng.HANGZHOU, 6);
        mAMap.animateCamera(update);
    }

    private void scaleLineMap() {
        // Re-zooms to the chosen route; through changeOverlay this also redraws its weather lines.
        changeOverlay(mCurrentPosition);
    }

    private void changeMapMaskState() {
        // Fades the mask in or out over 200 ms; the view is hidden only after the fade-out ends.
        if (mMapMaskState == STATE_HIDE) {
            mMapMaskState = STATE_SHOWING;
            vMapMask.setVisibility(View.VISIBLE);
            AlphaAnimation anim = new AlphaAnimation(0, 1);
            anim.setDuration(200);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    vMapMask.clearAnimation();
                    mMapMaskState = STATE_SHOW;
                }
            });
            vMapMask.startAnimation(anim);
        } else if (mMapMaskState == STATE_SHOW) {
            mMapMaskState = STATE_HIDEING;
            AlphaAnimation anim = new AlphaAnimation(1, 0);
            anim.setDuration(200);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    vMapMask.clearAnimation();
                    mMapMaskState = STATE_HIDE;
                    vMapMask.setVisibility(View.GONE);
                }
            });
            vMapMask.startAnimation(anim);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void initRadar() {
        // Radar loads on two worker threads at once: one asks for the tile file of the current
        // minute (yyyyMMddHHmm), the other for the legend URL.
        if (mRadarState == STATE_LOADING) {
            return;
        }
        mRadarState = STATE_LOADING;
        showFullLoading("雷达信息加载中...");
        new Thread() {
            @Override
            public void run() {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
                Date date = new Date();
                String now = format.format(date);
                SliceRequest.getSliceMapInfoNow(now, "lonlat/href", new SliceMapInfoCallback() {
                    @Override
                    public void onSuccess(SliceMapInfo info) {
                        // The state is reset before any check so a later tap can retry even after
                        // an empty reply.
                        mRadarState = STATE_LOADED;
                        if (info == null) {
                            mHandler.sendMessage(mHandler.obtainMessage(RADAR_FAILED, "当前没有雷达信息"));
                        } else {
                            String fileName = info.getFileName();
                            String title = info.getTitle();
                            if (StringUtils.isNullOrEmpty(fileName) || StringUtils.isNullOrEmpty(title)) {
                                mHandler.sendMessage(mHandler.obtainMessage(RADAR_FAILED, "当前没有雷达信息"));
                            } else {
                                mCurrentSliceMapTitle = title;
                                boolean isInit = false;
                                // The first success builds the provider; later ones point it at
                                // the new file and clear cached tiles so old images are not
                                // reused.
                                if (mRadarLayer == null) {
                                    mRadarLayer = new SliceMapLayer(fileName, "Radar");
                                    isInit = true;
                                } else {
                                    mRadarLayer.setFileName(fileName);
                                    mRadarTileOverlay.clearTileCache();
                                }
                                mHandler.sendMessage(mHandler.obtainMessage(RADAR_SUCCESS, Boolean.valueOf(isInit)));
                            }
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                        mHandler.sendMessage(mHandler.obtainMessage(RADAR_FAILED, msg));
                        mRadarState = STATE_LOADED;
                    }
                });
            }
        }.start();
        // The legend URL is passed through mHandler to initRadarColor, which fetches the colour
        // batches.
        new Thread() {
            @Override
            public void run() {
                RainbowRequest.requestRainbowUrl("lonlat/href", new RainbowUrlCallback() {
                    @Override
                    public void onSuccess(String url) {
                        if (StringUtils.isNullOrEmpty(url)) {
                            mHandler.sendMessage(mHandler.obtainMessage(RADAR_COLOR_URL_FAILED, "雷达色标地址获取失败"));
                        } else {
                            mHandler.sendMessage(mHandler.obtainMessage(RADAR_COLOR_URL_SUCCESS, url));
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                        mHandler.sendMessage(mHandler.obtainMessage(RADAR_COLOR_URL_FAILED, "雷达色标地址获取失败"));
                    }
                });
            }
        }.start();
    }

    private void initSatellite() {
        // Same flow as initRadar without a legend request.
        if (mSatelliteState == STATE_LOADING) {
            return;
        }
        mSatelliteState = STATE_LOADING;
        showFullLoading("卫星信息加载中...");
        new Thread() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void run() {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
                Date date = new Date();
                String now = format.format(date);
                SliceRequest.getSliceMapInfoNow(now, "fy2/ir2", new SliceMapInfoCallback() {
                    @Override
                    public void onSuccess(SliceMapInfo info) {
                        mSatelliteState = STATE_LOADED;
                        if (info == null) {
                            mHandler.sendMessage(mHandler.obtainMessage(SATELLITE_FAILED, "当前没有卫星信息"));
                        } else {
                            String fileName = info.getFileName();
                            String title = info.getTitle();
                            if (StringUtils.isNullOrEmpty(fileName) || StringUtils.isNullOrEmpty(title)) {
                                mHandler.sendMessage(mHandler.obtainMessage(SATELLITE_FAILED, "当前没有卫星信息"));
                            } else {
                                mCurrentSliceMapTitle = title;

                                boolean isInit = false;
                                if (mSatelliteLayer == null) {
                                    mSatelliteLayer = new SliceMapLayer(fileName, "fy2-ir2");
                                    isInit = true;
                                } else {
                                    mSatelliteLayer.setFileName(fileName);
                                    mSatelliteTileOverlay.clearTileCache();
                                }
                                mHandler.sendMessage(mHandler.obtainMessage(SATELLITE_SUCCESS, Boolean.valueOf(isInit)));
                            }
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                        mHandler.sendMessage(mHandler.obtainMessage(SATELLITE_FAILED, msg));
                        mSatelliteState = STATE_LOADED;
                    }
                });
            }
        }.start();
    }

    /**
     * Called from mHandler; the colour batches return through the handler as RADAR_COLOR_*
     * messages.
     */
    private void initRadarColor(String url) {
        RainbowRequest.requestRainbow(url, new RainbowCallback() {
            @Override
            public void onSuccess(List<ColorBatch> batches) {
                if (batches == null || batches.isEmpty()) {
                    mHandler.sendMessage(mHandler.obtainMessage(RADAR_COLOR_FAILED, "雷达色标获取失败"));
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(RADAR_COLOR_SUCCESS, batches));
                }
            }

            @Override
            public void onFailed(String msg) {
                mHandler.sendMessage(mHandler.obtainMessage(RADAR_COLOR_FAILED, "雷达色标获取失败"));
            }
        });
    }

    /**
     * Same as initRadarColor for the composite weather legend.
     */
    private void initWeatherColor(String url) {
        RainbowRequest.requestRainbow(url, new RainbowCallback() {
            @Override
            public void onSuccess(List<ColorBatch> batches) {
                if (batches == null || batches.isEmpty()) {
                    mHandler.sendMessage(mHandler.obtainMessage(WEATHER_COLOR_FAILED, "综合天气色标获取失败"));
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(WEATHER_COLOR_SUCCESS, batches));
                }
            }

            @Override
            public void onFailed(String msg) {
                mHandler.sendMessage(mHandler.obtainMessage(WEATHER_COLOR_FAILED, "综合天气色标获取失败"));
            }
        });
    }

    private void initWeather() {
        // Same flow as initRadar, using its own provider, overlay and legend messages.
        if (mWeatherState == STATE_LOADING) {
            return;
        }
        mWeatherState = STATE_LOADING;
        showFullLoading("综合天气信息加载中...");
        new Thread() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void run() {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
                Date date = new Date();
                String now = format.format(date);
                SliceRequest.getSliceMapInfoNow(now, "3012/wt", new SliceMapInfoCallback() {
                    @Override
                    public void onSuccess(SliceMapInfo info) {
                        mWeatherState = STATE_LOADED;
                        if (info == null) {
                            mHandler.sendMessage(mHandler.obtainMessage(WEATHER_FAILED, "当前没有综合天气信息"));
                        } else {
                            String fileName = info.getFileName();
                            String title = info.getTitle();
                            if (StringUtils.isNullOrEmpty(fileName) || StringUtils.isNullOrEmpty(title)) {
                                mHandler.sendMessage(mHandler.obtainMessage(WEATHER_FAILED, "当前没有综合天气信息"));
                            } else {
                                mCurrentSliceMapTitle = title;

                                boolean isInit = false;
                                if (mWeatherLayer == null) {
                                    mWeatherLayer = new SliceMapLayer(fileName, "wt");
                                    isInit = true;
                                } else {
                                    mWeatherLayer.setFileName(fileName);
                                    mWeatherTileOverlay.clearTileCache();
                                }
                                mHandler.sendMessage(mHandler.obtainMessage(WEATHER_SUCCESS, Boolean.valueOf(isInit)));
                            }
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                        mHandler.sendMessage(mHandler.obtainMessage(WEATHER_FAILED, msg));
                        mWeatherState = STATE_LOADED;
                    }
                });
            }
        }.start();
        new Thread() {
            @Override
            public void run() {
                RainbowRequest.requestRainbowUrl("3012/wt", new RainbowUrlCallback() {
                    @Override
                    public void onSuccess(String url) {
                        if (StringUtils.isNullOrEmpty(url)) {
                            mHandler.sendMessage(mHandler.obtainMessage(WEATHER_COLOR_URL_FAILED, "综合天气色标获取失败"));
                        } else {
                            mHandler.sendMessage(mHandler.obtainMessage(WEATHER_COLOR_URL_SUCCESS, url));
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                        mHandler.sendMessage(mHandler.obtainMessage(WEATHER_COLOR_URL_FAILED, msg));
                    }
                });
            }
        }.start();
    }

    private void initPathWeather() {
        // Without a start point the screen has nothing to show and closes.
        if (NaviDataEngine.getStarts() == null || NaviDataEngine.getStarts().isEmpty()) {
            finish();
            return;
        }
        // Existing markers are removed before the lists are cleared, otherwise they would stay on
        // the map with no reference.
        if (mWeatherMarkers.size() > 0) {
            hideWeatherMarker();
        }
        mWeatherMarkerTypes.clear();
        mWeatherMarkers.clear();
        // Names come from the address getters and points from the coordinate getters; the pass
        // lists must be the same length for names and points to line up.
        mNames.clear();
        mPoints.clear();

        /* 起点信息 */
        mNames.add(NaviDataEngine.getStartAddr());
        /* 经停点信息 */
        mNames.addAll(NaviDataEngine.getPassAddrs());
        /* 终点信息 */
        mNames.add(NaviDataEngine.getEndAddr());
        /* 起点 */
        NaviLatLng temp = NaviDataEngine.getStarts().get(0);
        mPoints.add(new LatLng(temp.getLatitude(), temp.getLongitude()));

        // Each point gets a null marker and MARKER_NONE; with one pass point the lists hold three
        // slots, 0 to 2.
        mWeatherMarkers.add(null);
        mWeatherMarkerTypes.add(MARKER_NONE);
        /* 经停点 */
        List<NaviLatLng> passes = NaviDataEngine.getPasses();
        if (passes != null && !passes.isEmpty()) {
            for (NaviLatLng pass : passes) {
                mPoints.add(new LatLng(pass.getLatitude(), pass.getLongitude()));
                mWeatherMarkers.add(null);
                mWeatherMarkerTypes.add(MARKER_NONE);
            }
        }
        /* 终点 */
        temp = NaviDataEngine.getEnds().get(0);
        mPoints.add(new LatLng(temp.getLatitude(), temp.getLongitude()));
        mWeatherMarkers.add(null);
        mWeatherMarkerTypes.add(MARKER_NONE);
        NaviDataEngine.clearShipStep();
        // The camera fits all points only once the map has loaded; onMapLoaded covers the earlier
        // case.
        if (mPoints != null && !mPoints.isEmpty() && isLoaded) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng point : mPoints) {
                builder.include(point);
            }
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
            mAMap.animateCamera(update);
        }
        Logger.d("所有点集合:" + mPoints.size());
        showWeatherMarker();
    }

    /**
     * Requests every point on a worker thread; each reply reaches mHandler as MESSAGE_WEATHER or
     * MESSAGE_WEATHER_ERROR.
     */
    private void showWeatherMarker() {
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < mPoints.size(); i++) {
                    requestWeather(i);
                }
            }
        }.start();
    }

    /**
     * Z-index given to the highlighted route; changeOverlay raises it on every switch so the
     * newest choice draws on top.
     */
    private int zindex = 1;

    /**
     * The point index is captured in the callback and sent as arg1, so the handler knows which
     * slot to fill.
     */
    private void requestWeather(final int pos) {
        LatLng position = mPoints.get(pos);
        WeatherService.getInstance().getWeather(position.latitude, position.longitude, new WeatherCallback() {
            @Override
            public void onSuccess(int requestCode, String provider, String providerDetail, List<KeyValue> list) {
                Message msg = Message.obtain();
                msg.what = MESSAGE_WEATHER;
                msg.obj = list;
                msg.arg1 = pos;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailed(int requestCode, String provider, String providerDetail) {
                // The provider text is shown when present, otherwise a fixed message; the slot is
                // left as it was.
                String msg = "";
                if (StringUtils.isNullOrEmpty(provider)) {
                    msg = "获取天气失败";
                } else {
                    msg = provider;
                }
                Message message = Message.obtain();
                message.what = MESSAGE_WEATHER_ERROR;
                message.arg1 = pos;
                message.obj = msg;
                mHandler.sendMessage(message);
            }
        });
    }

    private void hideWeatherMarker() {
        for (Marker marker : mWeatherMarkers) {
            if (marker != null) {
                // The slot goes back to MARKER_NONE, so a tap on its point fetches it again, and
                // the next weather reply fills the slot.
                marker.setPosition(null);
                marker.remove();
                marker.destroy();
            }
        }
        // Every slot is reset, keeping the list lengths equal to mPoints.
        for (int i = 0; i < mWeatherMarkers.size(); i++) {
            mWeatherMarkers.set(i, null);
            mWeatherMarkerTypes.set(i, MARKER_NONE);
        }
    }

    @SuppressLint("InflateParams")
    private void initWeatherMarker(int pos, PoiWeather weather) {
        // A null weather turns the slot into a failure marker that a tap can retry.
        if (weather == null) {
            mWeatherMarkerTypes.set(pos, MARKER_FAIL);
            initMarkerRequestFailed(pos);
            return;
        }
        LatLng position = mPoints.get(pos);
        MarkerOptions options = new MarkerOptions();
        options.anchor(0.5f, 1.0f);
        options.draggable(false);
        options.position(position);
        View content = LayoutInflater.from(mContext).inflate(R.layout.weather_marker, null);
        ImageView ivWeather = (ImageView) content.findViewById(R.id.iv_marker_weather);
        TextView tvT = (TextView) content.findViewById(R.id.tv_marker_t), tvWeather = (TextView) content.findViewById(R.id.tv_marker_weather),
                tvTitle = (TextView) content.findViewById(R.id.tv_marker_title), tvVis = (TextView) content.findViewById(R.id.tv_marker_vis),
                tvWind = (TextView) content.findViewById(R.id.tv_marker_wind);
        // An empty temperature hides its label and leaves the value blank; empty visibility or
        // wind shows a fixed no-data text.
        if ((weather.getTemp() != null) && !(weather.getTemp().equalsIgnoreCase(""))) {
            tvWeather.setText(weather.getTemp());
        } else {
            tvT.setVisibility(View.GONE);
            tvWeather.setText("");
        }
        tvTitle.setText(mNames.get(pos));
        if ((weather.getVis() != null) && !(weather.getVis().equalsIgnoreCase(""))) {
            tvVis.setText(weather.getVis());
        } else {
            tvVis.setText("暂无数据");
        }
        if ((weather.getWind() != null) && !(weather.getWind().equalsIgnoreCase(""))) {
            tvWind.setText(weather.getWind());
        } else {
            tvWind.setText("暂无数据");
        }
        options.icon(BitmapDescriptorFactory.fromView(content));

        // The slot's previous marker is removed before the new one is stored, so each point keeps
        // one marker.
        Marker oldMarker = mWeatherMarkers.get(pos);
        if (oldMarker != null) {
            oldMarker.remove();
            oldMarker.destroy();
        }

        mWeatherMarkers.set(pos, mAMap.addMarker(options));
        mWeatherMarkerTypes.set(pos, MARKER_WEATHER);
        // The marker stays hidden while any overlay bit is set, the same as mShowFlag & 31 being
        // non-zero.
        if (((mShowFlag & SHOW_FLAG_WEATHER) == SHOW_FLAG_WEATHER) || ((mShowFlag & SHOW_FLAG_RADAR) == SHOW_FLAG_RADAR) || ((mShowFlag & SHOW_FLAG_SATELLITE) == SHOW_FLAG_SATELLITE) || ((mShowFlag & SHOW_FLAG_SEA_MAP) == SHOW_FLAG_SEA_MAP) || ((mShowFlag & SHOW_FLAG_TYPHOON) == SHOW_FLAG_TYPHOON)) {
            mWeatherMarkers.get(pos).setVisible(false);
        }
    }

    @SuppressLint("InflateParams")
    private void initWeatherMarker(int pos, List<KeyValue> list) {
        // A null list gives an empty-weather marker; an empty list still gives a marker with only
        // the title.
        if (list == null) {
            mWeatherMarkerTypes.set(pos, MARKER_EMPTY);
            initMarkerRequestEmpty(pos);
            return;
        }
        LatLng position = mPoints.get(pos);
        MarkerOptions options = new MarkerOptions();
        options.anchor(0.5f, 1.0f);
        options.draggable(false);
        options.position(position);
        View content = LayoutInflater.from(mContext).inflate(R.layout.weather_marker_kv, null);
        TextView tvTitle = (TextView) content.findViewById(R.id.tv_marker_title);
        LinearLayout holder = (LinearLayout) content.findViewById(R.id.ll_holder);
        tvTitle.setText(mNames.get(pos));
        boolean isConfirm = false;
        if (!list.isEmpty()) {
            // Items are laid out two per row; five items give 5 / 2 = 2 rows plus one, with pairs
            // (0,1), (2,3) and (4, none).
            int howCount = list.size() / 2;
            if (list.size() % 2 == 0) {
                isConfirm = true;
            } else {
                isConfirm = false;
                howCount++;
            }
            for (int i = 0; i < howCount; i++) {
                WeatherItemView view = new WeatherItemView(mContext);
                if (!isConfirm && i == howCount - 1) {
                    view.setData(list.get(i * 2), null);
                } else {
                    view.setData(list.get(i * 2), list.get(i * 2 + 1));
                }
                holder.addView(view);
            }
        }
        options.icon(BitmapDescriptorFactory.fromView(content));
        Marker oldMarker = mWeatherMarkers.get(pos);
        if (oldMarker != null) {
            oldMarker.remove();
            oldMarker.destroy();
        }

        mWeatherMarkers.set(pos, mAMap.addMarker(options));
        mWeatherMarkerTypes.set(pos, MARKER_WEATHER);
        if (((mShowFlag & SHOW_FLAG_WEATHER) == SHOW_FLAG_WEATHER) || ((mShowFlag & SHOW_FLAG_RADAR) == SHOW_FLAG_RADAR) || ((mShowFlag & SHOW_FLAG_SATELLITE) == SHOW_FLAG_SATELLITE) || ((mShowFlag & SHOW_FLAG_SEA_MAP) == SHOW_FLAG_SEA_MAP) || ((mShowFlag & SHOW_FLAG_TYPHOON) == SHOW_FLAG_TYPHOON)) {
            mWeatherMarkers.get(pos).setVisible(false);
        }
    }

    @SuppressLint("InflateParams")
    private void initMarkerRequestFailed(int pos) {
        LatLng position = mPoints.get(pos);
        MarkerOptions options = new MarkerOptions();
        options.anchor(0.5f, 1.6f);
        options.draggable(false);
        options.position(position);
        View content = LayoutInflater.from(mContext).inflate(R.layout.weather_marker_fail, null);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(content);
        options.icon(bitmap);
        Marker oldMarker = mWeatherMarkers.get(pos);
        if (oldMarker != null) {
            oldMarker.remove();
            oldMarker.destroy();
        }
        mWeatherMarkers.set(pos, mAMap.addMarker(options));
        mWeatherMarkerTypes.set(pos, MARKER_FAIL);
    }

    @SuppressLint("InflateParams")
    private void initMarkerRequestEmpty(int pos) {
        LatLng position = mPoints.get(pos);
        MarkerOptions options = new MarkerOptions();
        options.anchor(0.5f, 1.6f);
        options.draggable(false);
        options.position(position);
        View content = LayoutInflater.from(mContext).inflate(R.layout.weather_marker_empty, null);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(content);
        options.icon(bitmap);
        Marker oldMarker = mWeatherMarkers.get(pos);
        if (oldMarker != null) {
            oldMarker.remove();
            oldMarker.destroy();
        }
        mWeatherMarkers.set(pos, mAMap.addMarker(options));
        mWeatherMarkerTypes.set(pos, MARKER_EMPTY);
    }

    /**
     * 生成水路轨迹显示
     */
    private void initShipPath() {
        // The ship mode hides the route panel and shows the typhoon and sea-area buttons.
        rvBottom.setVisibility(View.GONE);
        vPlaceHolder.setVisibility(View.VISIBLE);
        llTyphoon.setVisibility(View.VISIBLE);
        llSeaMap.setVisibility(View.VISIBLE);
        showMarker();
        drawPath();
    }

    /**
     * 显示起终点标记
     */
    private void showMarker() {
        // Old markers are destroyed first, then mWeatherMarkers is rebuilt with one null slot per
        // point; mWeatherMarkerTypes keeps its length and was reset to MARKER_NONE by
        // hideWeatherMarker.
        if (mStartMarker != null) {
            mStartMarker.destroy();
        }
        if (mEndMarker != null) {
            mEndMarker.destroy();
        }
        if (mMarkers != null && !mMarkers.isEmpty()) {
            for (Marker marker : mMarkers) {
                marker.destroy();
            }
            mMarkers.clear();
        }
        hideWeatherMarker();
        mWeatherMarkers.clear();
        mMarkers.clear();
        LatLng start = mPoints.get(0);
        mWeatherMarkers.add(null);
        mStartMarker = mAMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.start))).draggable(false).title("start")
                .position(start));
        if (mPoints.size() > 2) {
            for (int i = 1; i < mPoints.size() - 1; i++) {
                LatLng pass = mPoints.get(i);
                mWeatherMarkers.add(null);
                // Pass markers are titled with their point index and added in point order, which
                // the click listener relies on.
                mMarkers.add(mAMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pass))).title(i + "")
                        .draggable(false).position(pass)));
            }
        }
        LatLng end = mPoints.get(mPoints.size() - 1);
        mWeatherMarkers.add(null);
        mEndMarker = mAMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.end))).draggable(false).title("end")
                .position(end));
        Logger.d("水路点集合:" + mPoints.size());
    }

    /**
     * 水路轨迹线
     */
    private void drawPath() {
        // The previous course is removed and the bounds restarted, so a redraw does not stack
        // lines or widen the bounds.
        if (mSeaLine != null) {
            mSeaLine.remove();
            mSeaLine = null;
        }
        mSeaBounder = new LatLngBounds.Builder();
        CourseLine line = NaviDataEngine.getShipLine();
        PolylineOptions options = null;
        if (line.getPath() != null) {
            options = new PolylineOptions();
            for (SeaPathValue value : line.getPath()) {
                // Course values store longitude as X and latitude as Y.
                options.add(new LatLng(value.getY(), value.getX()));
                mSeaBounder.include(new LatLng(value.getY(), value.getX()));
            }
        }
        if (options != null) {
            options.color(0xFF0DBB63).width(10).zIndex(1000);
            mSeaLine = mAMap.addPolyline(options);
            mSeaLine.setColor(0xFF0DBB63);
        }
    }

    /**
     * 初始化乡镇天气请求数据，并缓存当前路线的乡镇天气信息
     */
    private void getTownRequest() {
        if (mPaths == null || mPaths.isEmpty()) {
            return;
        }
        // Every route slot is reset to null first, so onRouteSelect sees the other routes as not
        // loaded and fetches them on demand. Only the route shown (mLinePosition, 0 after a new
        // plan) is requested here.
        int size = mPaths.size();
        for (int i = 0; i < size; i++) {
            mTownshipWeatherList.put(i, null);
        }
        // Captured in a final local because the callback runs later, when mLinePosition may have
        // changed.
        final int position = mLinePosition;
        MeteorologyRequestService.getInstance().getTownWeather(position, new TownWeatherCallback() {
            @Override
            public void onSuccess(int requestCode, String provider, String providerDetail,
                    List<TownshipWeather> datas) {
                // setValueAt(position) writes the value at that index of the sparse array. The
                // index holds the same key because keys 0 to size-1 were just put in order.
                mTownshipWeatherList.setValueAt(position, datas);
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_TOWN_WEATHER_SUCCESS, datas));
            }

            @Override
            public void onFailed(int requestCode, String message, String providerDetail) {
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_TOWN_WEATHER_FAILED, message));
            }
        });
    }

    /**
     * Shows the loading state and fetches one route; the reply only updates the panel and is not
     * stored in mTownshipWeatherList.
     */
    private void getTownRequest(int posotion) {
        rvBottom.loadingTownshipWeather();
        MeteorologyRequestService.getInstance().getTownWeather(posotion, new TownWeatherCallback() {
            @Override
            public void onSuccess(int requestCode, String provider, String providerDetail,
                    List<TownshipWeather> datas) {
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_TOWN_WEATHER_SUCCESS, datas));
            }

            @Override
            public void onFailed(int requestCode, String message, String providerDetail) {
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_TOWN_WEATHER_FAILED, message));
            }
        });
    }

    private void initSeaArea() {
        // Sea areas load once at a time on a worker thread; the state is reset after the reply is
        // posted.
        if (mSeaState == STATE_LOADING) {
            return;
        }
        mSeaState = STATE_LOADING;
        showFullLoading("港区信息加载中...");
        new Thread() {
            @Override
            public void run() {
                SeaEngine.getInstance().getSeaArea(new OceanAreaCallback() {
                    @Override
                    public void onSucceed(List<OceanArea> datas) {
                        if (datas == null) {
                            mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SEA_AREA_FAILED, datas));
                        } else {
                            mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SEA_AREA_SUCCESS, datas));
                        }
                        mSeaState = STATE_LOADED;
                    }

                    @Override
                    public void onFailed(String msg) {
                        String message = StringUtils.isNullOrEmpty(msg) ? "请求海区数据失败" : msg;
                        mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SEA_AREA_FAILED, message));
                        mSeaState = STATE_LOADED;
                    }
                });
            }
        }.start();
    }

    /**
     * Area outlines arrive in GPS coordinates and are converted for AMap before drawing; each area
     * gets a dotted red outline and a red text marker at its centre.
     */
    private void showArea(List<OceanArea> datas) {
        mOceanArea = datas;
        // Areas already shown (a second answer) are taken off first, so lines and markers don't
        // pile up.
        hideArea();
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(mSeaCenterPoint, 8.5f);
        mAMap.animateCamera(update);
        CoordinateConverter converter = new CoordinateConverter(mContext);
        converter.from(CoordinateConverter.CoordType.GPS);
        // One options object is reused, with position and icon overwritten for each area.
        MarkerOptions options = new MarkerOptions();
        options.anchor(0.5f, 1.0f);
        options.draggable(false);
        for (OceanArea area : datas) {
            PolylineOptions lineOptions = new PolylineOptions();
            for (LatLngPoint latlng : area.getLocation()) {
                converter.coord(new LatLng(latlng.getLat(), latlng.getLng()));
                lineOptions.add(converter.convert());

            }
            lineOptions.width(10).setDottedLine(true).geodesic(true).color(Color.argb(255, 255, 1, 1));
            lineOptions.zIndex(1002);
            Polyline line = mAMap.addPolyline(lineOptions);
            mSeaArea.add(line);
            converter.coord(new LatLng(area.getCenter().getLat(), area.getCenter().getLng()));
            options.position(converter.convert());
            TextView view = new TextView(mContext);
            view.setText(area.getName());
            view.setTextColor(0xffff0000);
            options.icon(BitmapDescriptorFactory.fromView(view));
            // Markers are added in the order of datas, which was stored in mOceanArea, so indexes
            // match for the click listener.
            mSeaMarkers.add(mAMap.addMarker(options));
        }
    }

    private void hideArea() {
        // Nothing is done when no outlines are drawn; otherwise outlines, labels and the forecast
        // panel all go.
        if (mSeaArea != null && !mSeaArea.isEmpty()) {
            for (Polyline line : mSeaArea) {
                line.remove();
            }
            mSeaArea.clear();
            if (mSeaMarkers != null) {
                for (Marker marker : mSeaMarkers) {
                    marker.destroy();
                }
                mSeaMarkers.clear();
            }
            hideAreaForecast();
        }
    }

    /**
     * Fetches the whole forecast list and keeps the first entry whose harbour name equals the
     * tapped area name.
     */
    private void requestSeaAreaForecast(final String name) {
        showFullLoading("港区信息加载中...");
        SeaEngine.getInstance().getOceanForecast(new OceanWeatherCallback() {
            @Override
            public void onSucceed(List<OceanWeather> datas) {
                if (datas != null && !datas.isEmpty()) {
                    for (final OceanWeather weather : datas) {
                        if (weather != null) {
                            if (weather.getHarborName() != null) {
                                if (weather.getHarborName().equals(name)) {
                                    // A match is posted after one second, and the post checks
                                    // again that the activity is still open.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isFinishing()) {
                                                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SEAR_WEATHER_SUCCESS, weather));
                                            }
                                        }
                                    }, 1000);
                                    // Stops at the first match so the failure message below is not
                                    // sent as well.
                                    return;
                                }
                            }
                        }
                    }
                    // No matching harbour gives an immediate failure message naming the area.
                    mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SEAR_WEATHER_FAILED, "无" + name + "海区预报信息"));
                } else {
                    final String message = "无" + name + "海区预报信息";
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SEAR_WEATHER_FAILED, message));
                            }
                        }
                    }, 1000);
                }
            }

            @Override
            public void onFailed(String msg) {
                final String message = StringUtils.isNullOrEmpty(msg) ? "获取港区天气失败" : msg;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SEAR_WEATHER_FAILED, message));
                        }
                    }
                }, 1000);
            }
        });
    }

    /**
     * 显示海区气象预报
     */
    private void showAreaWeather(OceanWeather weather) {
        // Shows the forecast in a dialog that cannot be cancelled by back or outside taps; any
        // click in the view closes it.
        AreaWeatherMessageView weatherView = new AreaWeatherMessageView(mContext);
        weatherView.changeData(weather);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setContentView(weatherView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        weatherView.setOnViewClickListener(new AreaWeatherMessageView.OnViewClickListener() {
            @Override
            public void onViewClick(int type) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 显示海区预报
     */
    private void showAreaForecast(OceanForecast forecast) {
        // Shows a new SeaAreaMessageView in a dialog that closes on any click in the view.
        SeaAreaMessageView forecastView = new SeaAreaMessageView(mContext);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setContentView(forecastView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        forecastView.setOnViewClickListener(new SeaAreaMessageView.OnViewClickListener() {
            @Override
            public void onViewClick(int type) {
                dialog.dismiss();
            }
        });
    }

    private void hideAreaForecast() {
        // Hides the panel embedded in the layout, not the dialogs.
        if (svSeaAreaView.getVisibility() == View.VISIBLE) {
            svSeaAreaView.setVisibility(View.GONE);
        }
    }

    private SeaAreaMessageView.OnViewClickListener getSeaAreaClickListener() {
        return new SeaAreaMessageView.OnViewClickListener() {
            @Override
            public void onViewClick(int type) {
                // Code 1 is the panel's close action.
                switch (type) {
                    case 1:
                        hideAreaForecast();
                        break;
                    default:
                }
            }
        };
    }

    private void requestLineWeathers() {
        // Each route is reset to PREPARED right before its request, so the LOADING guard never
        // skips it here.
        for (int i = 0; i < mPaths.size(); i++) {
            mTrafficLineCache.put(i, null);
            mTrafficLineRequestStates.put(i, REQUEST_STATE_PREPARED);
            requestLineWeather(i);
        }
    }

    private void requestLineWeather(final int pos) {
        Logger.d("开始请求路径交通气象等级:" + pos);
        // A route already loading is not requested twice.
        if (mTrafficLineRequestStates.containsKey(pos) && mTrafficLineRequestStates.get(pos) == REQUEST_STATE_LOADING) return;

        mTrafficLineRequestStates.put(pos, REQUEST_STATE_LOADING);
        MeteorologyRequestService.getInstance().getLineWeather(pos, new LineWeatherCallback() {
            @Override
            public void onSuccess(int requestCode, String provider, String providerDetail, final List<LineWeather> result) {
                // Polylines are built off the main thread and kept hidden; showWeatherLine makes
                // the current route's lines visible.
                new Thread() {
                    @Override
                    public void run() {
                        if (result == null || result.isEmpty()) {
                            // An empty reply still counts as finished, so the route shows no lines
                            // and is not retried.
                            mTrafficLineRequestStates.put(pos, REQUEST_STATE_FINISH);
                            return;
                        }
                        mTrafficLineRequestStates.put(pos, REQUEST_STATE_FINISH);
                        Logger.d("绘制交通等级分布线数量:" + result.size());
                        List<Polyline> lines = new ArrayList<Polyline>();
                        for (LineWeather weather : result) {
                            if (weather != null && weather.getPoints() != null && !weather.getPoints().isEmpty()) {
                                PolylineOptions options = new PolylineOptions();
                                for (LineWeather.Point point : weather.getPoints()) {
                                    // Empty points are skipped, so a line may have fewer vertices
                                    // than the reply.
                                    if (point != null && !point.isEmpty()) {
                                        options.add(new LatLng(point.getY(), point.getX()));
                                    }
                                }
                                // A colour that is not a valid hex string falls back to a fixed
                                // value.
                                if (!StringUtils.isHexColor(weather.getColor())) {
                                    options.color(0x00FF00);
                                } else {
                                    options.color(Color.parseColor(weather.getColor()));
                                }
                                options.width(20);
                                options.zIndex(1000);
                                Polyline line = mAMap.addPolyline(options);
                                line.setVisible(false);
                                lines.add(line);
                            }
                        }
                        // Both caches are filled before the success message, so the handler finds
                        // the lines when it runs.
                        mLineWeatherCache.put(pos, result);
                        mTrafficLineCache.put(pos, lines);
                        mHandler.sendEmptyMessage(MESSAGE_LINE_SUCCESS);
                    }
                }.start();
            }

            @Override
            public void onFailed(int requestCode, String provider, String providerDetail) {
                // A failed route is retried by showWeatherLine when it is the route shown.
                mTrafficLineRequestStates.put(pos, REQUEST_STATE_FAILED);
            }
        });
    }

    /**
     * All lines are hidden first, then the current route's lines are shown once finished; a failed
     * route is requested again and a loading one waits for its success message.
     */
    private void showWeatherLine() {
        Logger.d("显示当前位置交通气象等级:" + mLinePosition);
        clearLines();
        if (mTrafficLineRequestStates.containsKey(mLinePosition)
                && mTrafficLineRequestStates.get(mLinePosition) == REQUEST_STATE_FINISH) {
            List<Polyline> lines = mTrafficLineCache.get(mLinePosition);
            if (lines != null) {
                for (Polyline line : lines) {
                    if (line != null && !line.isVisible()) {
                        line.setVisible(true);
                    }
                }
            }
        } else if (mTrafficLineRequestStates.containsKey(mLinePosition)
                && mTrafficLineRequestStates.get(mLinePosition) == REQUEST_STATE_FAILED
                ) {
            requestLineWeather(mLinePosition);
        }
    }

    /**
     * 隐藏显示的交通气象等级线
     */
    private void clearLines() {
        // Hides lines but keeps them and their cache entries for reuse when the route is selected
        // again.
        if (mTrafficLineCache != null && !mTrafficLineCache.isEmpty()) {
            for (Map.Entry<Integer, List<Polyline>> pos : mTrafficLineCache.entrySet()) {
                List<Polyline> lines = pos.getValue();
                if (lines != null && !lines.isEmpty()) {
                    for (Polyline line : lines) {
                        if (line != null && line.isVisible()) {
                            line.setVisible(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes visible lines from the map; the cache entries stay until requestLineWeathers
     * overwrites them with null.
     */
    private void removeLines() {
        if (mTrafficLineCache != null && !mTrafficLineCache.isEmpty()) {
            for (Map.Entry<Integer, List<Polyline>> pos : mTrafficLineCache.entrySet()) {
                List<Polyline> lines = pos.getValue();
                if (lines != null && !lines.isEmpty()) {
                    for (Polyline line : lines) {
                        if (line != null && line.isVisible()) {
                            line.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the legend of the traffic-weather reply is used; it is stored in the field before
     * posting because the handler reads the field.
     */
    private void requestWeatherTraffic() {
        new Thread() {
            @Override
            public void run() {
                WeatherService.getInstance().getWeatherTraffic2(new WeatherTrafficCallback() {
                    @Override
                    public void onWeatherTraffic(int requestCode, String provider, String providerDetail, List<RoadInfo> sightinfoList) {

                    }

                    @Override
                    public void onRainbow(int requestCode, String provider, String providerDetail, List<ColorBatch> batchs) {
                        if (batchs != null && !batchs.isEmpty()) {
                            mTrafficLineBatches = batchs;
                            mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_WEATHER_TRAFFIC_RAINBOW_SUCCESS, batchs));
                        } else {
                            mHandler.sendEmptyMessage(MESSAGE_WEATHER_TRAFFIC_RAINBOW_EMPTY);
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, String provider, String providerDetail) {
                        mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_WEATHER_TRAFFIC_RAINBOW_FAILED, provider));
                    }
                });
            }
        }.start();
    }
}
