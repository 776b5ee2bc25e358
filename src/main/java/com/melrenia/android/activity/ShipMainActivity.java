/*
 * Runs a ship route-planning map screen with two flows. In the first, start, end and pass points
 * kept in NaviDataEngine are drawn as markers and edited through the ShipMainView panel. A sea
 * route is then requested from SeaService, and a returned line opens RouteActivity; the navigate
 * button opens ShipNavigateActivity instead. In the second, a keyword search fetches a token, then
 * a ship list, and draws ship markers; tapping one fetches weather and draws an info-bubble
 * marker. Service callbacks hand their results to mHandler as message codes, and the handler
 * updates the views. mSearchState and mRouteState block repeated searches and overlapping panel
 * animations.
 */
package com.melrenia.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.model.NaviLatLng;
import com.melrenia.android.activity.base.AbstractBaseActivity;
import com.melrenia.android.activity.base.BaseSeaMapActivity;
import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.bean.vo.CourseLine;
import com.melrenia.android.engine.DaoEngine;
import com.melrenia.android.engine.NaviDataEngine;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.SeaService;
import com.melrenia.android.serve.WeatherService;
import com.melrenia.android.serve.callback.StringCallback;
import com.melrenia.android.serve.callback.WeatherCallback;
import com.melrenia.android.serve.vo.KeyValue;
import com.melrenia.android.serve.vo.ship.ShipBizResult;
import com.melrenia.android.serve.vo.ship.ShipHeadingAndSpeedInformation;
import com.melrenia.android.serve.vo.ship.ShipResult;
import com.melrenia.android.serve.vo.ship.ShipVesselInformation;
import com.melrenia.android.server.callback.ShipPathCallback;
import com.melrenia.android.typhoon.view.base.BaseLinearLayout;
import com.melrenia.android.util.GpsUtil;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.StringUtils;
import com.melrenia.android.util.ToastUtil;
import com.melrenia.android.view.ShipMainView;
import com.melrenia.android.view.ShipPreferenceView;
import com.melrenia.android.view.ShipQueryView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Acts as the map's marker-click listener and as the ShipMainView panel listener. Clicks on the
 * title and bottom views reach onTClick.
 */
public class ShipMainActivity extends BaseSeaMapActivity implements
        AMap.OnMarkerClickListener, ShipMainView.OnViewClickListener {
    /**
     * mSearchState moves from NOT_READY to SEARCHING when a type-100 search starts. It returns to
     * NOT_READY on failure and becomes RESULT in toRouteActivity. initUI resets it to NOT_READY,
     * and only NOT_READY lets a new type-100 search begin.
     */
    private static final int STATE_SEARCH_NOT_READY = 1;
    private static final int STATE_SEARCHING = 2;
    private static final int STATE_SEARCH_RESULT = 3;
    private TextView tvQuery;
    private TextView tvSearch;
    private TextView tvNavi;
    private ImageView ivShow;
    private EditText etWindLevel;
    private EditText etTonnage;
    private ShipMainView svSearch;
    /**
     * Tonnage and wind level keep their last parsed values. An empty field leaves the previous
     * value, and a negative entry resets it to 20 or 5.
     */
    private float mTonnage = 20.0f;
    private float mWindLevel = 5.0f;
    /**
     * -1 picks the start point and -2 the end point; a pass-point position or the engine's search
     * type can also be stored here. It is sent to SearchActivity as the "searchType" extra.
     */
    private int mSearchType = -1;
    private int mSearchState = STATE_SEARCH_NOT_READY;
    /**
     * The start and end markers are created once in initMapData and then only moved, shown or
     * hidden by initMarker.
     */
    private Marker mStartMarker;
    private Marker mEndMarker;
    /**
     * A pool of pass-point markers, reused by index. It starts with four and grows in initMarker
     * when the engine holds more pass points.
     */
    private List<Marker> mMarkers = new ArrayList<Marker>();
    private ShipPreferenceView mPreference;
    /**
     * SHOW and HIDE are the resting states, and SHOWING and HIDING last while a 200 ms scale
     * animation runs. showShip only acts from HIDE and hideShip only from SHOW, so taps during an
     * animation are ignored.
     */
    private enum ROUTE_STATE {
        SHOW, SHOWING, HIDE, HIDING
    }

    private ROUTE_STATE mRouteState = ROUTE_STATE.HIDE;

    /**
     * Receives the message codes posted by the service callbacks and applies them to views.
     * Messages that arrive while the activity is finishing are dropped, so a late response cannot
     * touch a closing screen.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                switch (msg.what) {
                    // The ship search is chained: a successful token request starts the ship
                    // request with that token.
                    case MESSAGE_TOKEN_SUCCESS:
                        String token = (String) msg.obj;
                        requestShip(token);
                        break;
                    case MESSAGE_TOKEN_EMPTY:
                        hideFullLoading();
                        ToastUtil.showShort(mContext, "船舶信息为空");
                        break;
                    case MESSAGE_TOKEN_FAILED:
                        hideFullLoading();
                        ToastUtil.showShort(mContext, (String) msg.obj);
                        break;
                    // Old ship markers are cleared before new ones are added, so results from a
                    // previous keyword never mix with the current list. showShips reads mShips,
                    // which the ship callback set before posting this message.
                    case MESSAGE_SHIP_SUCCESS:
                        hideFullLoading();
                        clearShips();
                        showShips();
                        break;
                    // The empty and failed branches also clear the markers, so the map never shows
                    // ships that don't match the latest query.
                    case MESSAGE_SHIP_EMPTY:
                        hideFullLoading();
                        clearShips();
                        ToastUtil.showShort(mContext, "无对应船舶信息");
                        break;
                    case MESSAGE_SHIP_FAILED:
                        hideFullLoading();
                        clearShips();
                        ToastUtil.showShort(mContext, (String) msg.obj);
                        break;
                    // The service callback has already stored this line, and it is stored again
                    // here before RouteActivity opens. Any exception from either step shows a
                    // server-error toast and does not move to the route screen.
                    case MESSAGE_LINE_SUCCESS:
                        try {
                            hideFullLoading();
                            CourseLine lines = (CourseLine) msg.obj;
                            NaviDataEngine.saveShipLine(lines);
                            toRouteActivity();
                        } catch (Exception e) {
                            ToastUtil.showShort(mContext, "服务器错误");
                        }
                        break;
                    case MESSAGE_LINE_FAILED:
                        hideFullLoading();
                        //无航线的时候重新进入searchState状态
                        mSearchState = STATE_SEARCH_NOT_READY;
                        // The message object is the text chosen by requestShipRoute: either a
                        // no-route text or the server description or a default.
                        String msg1 = (String) msg.obj;
                        ToastUtil.showShort(mContext, msg1);
                        break;
                    // A success message always carries a non-empty list, because
                    // requestShipWeather only posts SUCCESS when data has entries.
                    case MESSAGE_SHIP_WEATHER_SUCCESS:
                        hideFullLoading();
                        List<KeyValue> values = (List<KeyValue>) msg.obj;
                        updateShipWeather(values);
                        break;
                    // An empty list, not null, is passed on failure. getBitmapDescriptor then
                    // fills the three weather rows with "none available" labels instead of leaving
                    // them blank.
                    case MESSAGE_SHIP_WEATHER_FAILED:
                        hideFullLoading();
                        List<KeyValue> list = new ArrayList<KeyValue>();
                        updateShipWeather(list);
                        break;
                }
            }
        }
    };

    @Override
    protected int getStatusColor() {
        return getResources().getColor(R.color.ship_bg);
    }

    @Override
    protected boolean isOpenLoc() {
        return true;
    }

    /**
     * initMapEvent attaches listeners to these fields, so they must be looked up before it runs.
     */
    @Override
    protected void initMapView() {
        tvSearch = (TextView) findView(R.id.tv_search);
        svSearch = (ShipMainView) findView(R.id.sv_ship_search);
        tvQuery = (TextView) findView(R.id.tv_query);
        tvNavi = (TextView) findView(R.id.tv_navi);
        ivShow = (ImageView) findView(R.id.iv_route_show);
        etTonnage = (EditText) findView(R.id.et_ship_search_tonnage);
        etWindLevel = (EditText) findView(R.id.et_ship_search_anti_wind);
    }

    @Override
    protected void initMapEvent() {
        // The panel gets this activity as its typed listener (onViewClick, onItemClick,
        // onItemSwap). The four views pass their clicks to onTClick, which switches on the view
        // id.
        svSearch.setOnViewClickListener(this);
        tvSearch.setOnClickListener(this);
        tvQuery.setOnClickListener(this);
        tvNavi.setOnClickListener(this);
        ivShow.setOnClickListener(this);
    }

    /**
     * Puts a hidden preference view into rlFullHolder and creates the start, end and four pass
     * markers with no position yet. initMarker later positions them. The search button stays
     * invisible until showShip's animation ends.
     */
    @Override
    protected void initMapData() {
        rlFullHolder.setVisibility(View.GONE);
        rlFullHolder.removeAllViews();
        mPreference = new ShipPreferenceView(mContext);
        rlFullHolder.addView(mPreference);
        mPreference.setOnViewClickListener(getPreferenceViewClickListener());
        tvSearch.setVisibility(View.INVISIBLE);
        mAMap.getUiSettings().setZoomControlsEnabled(false);
        mAMap.setOnMarkerClickListener(this);
        mStartMarker = mAMap.addMarker(new MarkerOptions().icon(
                BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.start))).draggable(true).title("start"));
        mEndMarker = mAMap.addMarker(new MarkerOptions().icon(
                BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.end))).draggable(true).title("end"));
        // The four pooled pass markers get the titles "0" to "3", matching their index in
        // mMarkers.
        for (int i = 0; i < 4; i++) {
            mMarkers.add(mAMap.addMarker(new MarkerOptions().icon(
                    BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.b1))).title("" + i).draggable(true)));
        }
    }

    @Override
    protected int getTitleId() {
        return R.layout.ship_main_n_title;
    }

    @Override
    protected int getContentId() {
        return R.layout.ship_main_content;
    }

    @Override
    protected int getBottomId() {
        return R.layout.ship_main_bottom;
    }

    /**
     * Rebuilds the screen from NaviDataEngine: it resets the search state, fills the panel with
     * the start, end and pass addresses, and repositions the markers. Each waypoint edit (swap,
     * add, remove, reorder) calls it again so the panel and map follow the engine.
     */
    @Override
    protected void initUI() {
        mSearchState = STATE_SEARCH_NOT_READY;
        NaviDataEngine.clear();
        String startAddr = NaviDataEngine.getStartAddr();
        String endAddr = NaviDataEngine.getEndAddr();
        List<String> passAddrs = NaviDataEngine.getPassAddrs();
        svSearch.initUI(startAddr, endAddr, passAddrs);
        svSearch.updateList();
        initMarker();
    }

    @Override
    protected void initTheme() {

    }

    /**
     * Hides every marker first so points removed from the engine don't stay on the map. It then
     * places the first start, the first end and every pass point, adds each one to a bounds
     * builder, and counts them in pointCount.
     */
    private void initMarker() {
        if (mStartMarker != null) {
            mStartMarker.setPosition(null);
            mStartMarker.setVisible(false);
        }
        if (mEndMarker != null) {
            mEndMarker.setPosition(null);
            mEndMarker.setVisible(false);
        }
        if (mMarkers != null && !mMarkers.isEmpty()) {
            for (Marker marker : mMarkers) {
                marker.setPosition(null);
                marker.setVisible(false);
            }
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int pointCount = 0;
        // Only the first entry of the start list is used. If the list is null or empty, the start
        // marker stays hidden and the point is not counted.
        if (NaviDataEngine.getStarts() != null && !NaviDataEngine.getStarts().isEmpty()) {
            NaviLatLng naviLatLng = (NaviLatLng) NaviDataEngine.getStarts().get(0);
            builder.include(new LatLng(naviLatLng.getLatitude(), naviLatLng.getLongitude()));
            mStartMarker.setPosition(new LatLng(naviLatLng.getLatitude(), naviLatLng.getLongitude()));
            mStartMarker.setVisible(true);
            pointCount++;
        }
        if (NaviDataEngine.getEnds() != null && !NaviDataEngine.getEnds().isEmpty()) {
            NaviLatLng naviLatLng = (NaviLatLng) NaviDataEngine.getEnds().get(0);
            builder.include(new LatLng(naviLatLng.getLatitude(), naviLatLng.getLongitude()));
            mEndMarker.setPosition(new LatLng(naviLatLng.getLatitude(), naviLatLng.getLongitude()));
            mEndMarker.setVisible(true);
            pointCount++;
        }
        List<NaviLatLng> naviLatLngs = NaviDataEngine.getPasses();
        if (naviLatLngs != null && !naviLatLngs.isEmpty()) {
            // i walks the engine's pass list and j walks the marker pool. Both advance on every
            // entry, even null ones, so a null pass point leaves its marker slot hidden. Example:
            // passes [A, null, B] with four pooled markers puts A on marker 0, leaves marker 1
            // hidden and puts B on marker 2, adding 3 to pointCount.
            for (int i = 0, j = 0; i < naviLatLngs.size(); i++) {
                if (naviLatLngs.get(i) != null) {
                    if (mMarkers.size() > j && mMarkers.get(j) != null) {
                        mMarkers.get(j).setPosition(new LatLng(naviLatLngs.get(i).getLatitude(), naviLatLngs.get(i).getLongitude()));
                        mMarkers.get(j).setVisible(true);
                        builder.include(new LatLng(naviLatLngs.get(i).getLatitude(), naviLatLngs.get(i).getLongitude()));
                        Logger.d("search view pass point:" + j);
                    } else {
                        LatLng cLatLng = new LatLng(naviLatLngs.get(i).getLatitude(), naviLatLngs.get(i).getLongitude());
                        Marker cMarker = mAMap.addMarker(new MarkerOptions().icon(
                                BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.b1))).title("" + j).draggable(true).position(cLatLng));
                        mMarkers.add(cMarker);
                        builder.include(cLatLng);
                    }
                }
                j++;
                pointCount++;
            }
        }
        // The camera only moves when more than one point was counted, framing the points with a
        // 40-pixel margin. Example: start plus end gives 2 and the camera animates; start alone
        // gives 1 and the camera stays put.
        if (pointCount > 1) {
            LatLngBounds bounds = builder.build();
            // Before the map has loaded, the markers are still placed, but the camera is not
            // animated.
            if (isMapLoaded) {
                mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
                        bounds, 40));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The superclass teardown runs first, then NaviDataEngine is told it needs clearing.
        NaviDataEngine.needClear();
    }

    @Override
    protected void onTClick(View v) {
        switch (v.getId()) {
            case R.id.tv_navi:
                // A blank field keeps the earlier tonnage, and a negative number falls back to 20.
                // Example: "-3" gives 20, "" keeps the last value (20 at first). The text is
                // parsed with Float.parseFloat.
                String tonnage = etTonnage.getText().toString().trim();
                if (!StringUtils.isNullOrEmpty(tonnage)) {
                    mTonnage = Float.parseFloat(tonnage);
                    if (mTonnage < 0) {
                        mTonnage = 20F;
                    }
                }
                String windLevel = etWindLevel.getText().toString().trim();
                if (!StringUtils.isNullOrEmpty(windLevel)) {
                    mWindLevel = Float.parseFloat(windLevel);
                    if (mWindLevel < 0) {
                        mWindLevel = 5F;
                    }
                }
                // Both values are stored in the engine before either navigation path starts,
                // including the path that goes through the GPS dialog.
                NaviDataEngine.setShipTonnage(mTonnage);
                NaviDataEngine.setShipAntiWind(mWindLevel);
                // With GPS on, navigation opens at once. Otherwise the dialog lets the user open
                // location settings (result code 88) or continue without GPS.
                if (GpsUtil.checkGpsEnabled(mContext)) {
                    Intent intent = new Intent(mContext, ShipNavigateActivity.class);
                    startActivity(intent);
                } else {
                    showGpsDialog();
                }
                break;
            case R.id.tv_search:
                mSearchType = NaviDataEngine.getSearchType();
                // search type 100: plan the ship route directly
                if (mSearchType == 100) {
                    // Only the NOT_READY state starts a check, so repeated taps while a check or
                    // route request is running do nothing.
                    if (mSearchState == STATE_SEARCH_NOT_READY) {
                        mSearchState = STATE_SEARCHING;
                        showFullLoading();
                        NaviDataEngine.setOnCheckPoiListener(new NaviDataEngine.OnCheckPoiListener() {
                            @Override
                            public void onCheck(int code, List<PoiItem> data) {
                                // The listener unregisters itself on its first callback, so later
                                // checkPois calls from elsewhere cannot run this closure again.
                                NaviDataEngine.removeOnCheckPoiListener();
                                // A code of 0 means the points checked out. Code 1 means the
                                // current location could not be found, code 2 means the path data
                                // is wrong, and any other code shows an unknown-error toast. Every
                                // failure returns the state to NOT_READY so the user can retry.
                                if (code != 0) {
                                    mSearchState = STATE_SEARCH_NOT_READY;
                                    hideFullLoading();
                                    switch (code) {
                                        case 1:
                                            ToastUtil.showShort(mContext, "获取我的位置信息失败");
                                            break;
                                        case 2:
                                            ToastUtil.showShort(mContext, "路径信息错误");
                                            break;
                                        default:
                                            ToastUtil.showShort(mContext, "未知错误");
                                            break;
                                    }
                                } else {
                                    // The panel's speed and start time are stored first. The
                                    // checked items are then passed on, so requestShipRoute can
                                    // save them through DaoEngine when the route comes back.
                                    setTimeAndDate();
                                    requestShipRoute(data);
                                }
                            }
                        });
                        // The listener is registered before checkPois is called, so its result has
                        // somewhere to go.
                        NaviDataEngine.checkPois();
                    }

                } else {
                    // Search types other than 100 open SearchActivity with the engine's type
                    // instead of requesting a route.
                    toSearchActivity();
                }
                break;
            case R.id.tv_query:
                showQueryDialog();
                break;
            case R.id.iv_route_show:
                showShip();
                break;
        }
    }

    /**
     * GPS is checked again here, and nothing is shown if it is already on. Confirming opens the
     * system location settings with request code 88, which onActivityResult handles. Cancelling
     * shows a warning toast and opens navigation anyway.
     */
    private void showGpsDialog() {
        if (!GpsUtil.checkGpsEnabled(mContext)) {
            showInfo("需要开启GPS功能,获取更准确的位置信息,现在打开GPS?", new AbstractBaseActivity.OnDialogClicked() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 88);
                }

                @Override
                public void onCancel() {
                    ToastUtil.showShort(mContext, "未开启GPS,位置信息可能会出现偏差");
                    Intent intent = new Intent(mContext, ShipNavigateActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 88) {
            if (GpsUtil.checkGpsEnabled(mContext)) {
                Intent intent = new Intent(mContext, ShipNavigateActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Action codes sent by the ShipMainView panel. 1, 2 and 3 choose start, end or a pass point in
     * SearchActivity. 7 swaps start and end, 8 appends an empty pass point and 9 removes one. 11
     * collapses the panel.
     */
    @Override
    public void onViewClick(int type, int position) {
        switch (type) {
            case 1:
                mSearchType = -1;
                toSearchActivity();
                break;
            case 2:
                mSearchType = -2;
                toSearchActivity();
                break;
            case 3:
                // For a pass point, the list position is used as the search type, unlike the
                // negative codes for start and end.
                mSearchType = position;
                toSearchActivity();
                break;
            case 7:
                NaviDataEngine.swap();
                initUI();
                break;
            case 8:
                // A null pass point is added. initMarker skips it on the map but still gives it a
                // marker slot.
                NaviDataEngine.addPass(null);
                initUI();
                break;
            case 9:
                String addr = NaviDataEngine.getPassAddr(position);
                // A pass point that is still unset (the text "null") or set to the my-location
                // label is removed without asking. Any other address asks for confirmation first.
                if (addr.equals("null") || addr.equals("我的位置")) {
                    NaviDataEngine.removePass(position);
                    initUI();
                } else {
                    showInfo("删除该途径点?", "取消", "删除", new AbstractBaseActivity.OnDialogClicked() {

                        @Override
                        public void onConfirm() {
                            NaviDataEngine.removePass(position);
                            initUI();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
                break;
            case 11:
                hideShip();
                break;
        }
    }

    @Override
    public void onItemClick(List<PoiItem> data) {
        showFullLoading();
        setTimeAndDate();
        NaviDataEngine.setData(data);
        requestShipRoute(null);
    }

    @Override
    public void onItemSwap(int startIdx, int endIdx) {
        // Dropping an item back on its own position changes nothing, so the engine and screen are
        // only rebuilt for a real move.
        if (startIdx != endIdx) {
            NaviDataEngine.changePosition(startIdx, endIdx);
            initUI();
        }
    }

    private void toSearchActivity() {
        Intent intent = new Intent(mContext, SearchActivity.class);
        // SearchActivity gets whatever mSearchType was set last: a negative code, a pass position
        // or the engine's search type.
        intent.putExtra("searchType", mSearchType);
        startActivity(intent);
    }

    /**
     * Copies the panel's speed and departure time into NaviDataEngine. requestShipRoute later
     * reads and stores the same panel values again.
     */
    private void setTimeAndDate() {
        int speed = svSearch.getSpeed();
        Date date = svSearch.getTime();
        NaviDataEngine.setShipSpeed(speed);
        NaviDataEngine.setShipStartTime(date);
    }

    private void toRouteActivity() {
        // RESULT blocks a new type-100 search when the user returns, until initUI sets the state
        // back to NOT_READY.
        mSearchState = STATE_SEARCH_RESULT;
        Intent intent = new Intent(mContext, RouteActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the loading overlay when another activity covers this one, so it is not still
        // showing on return.
        hideFullLoading();
    }

    private BaseLinearLayout.OnViewClickListener getPreferenceViewClickListener() {
        BaseLinearLayout.OnViewClickListener listener = new BaseLinearLayout.OnViewClickListener() {

            @Override
            public void onViewClick(int type) {
                // Only action 2 from the preference view is handled: it hides the view inside
                // rlFullHolder. Other codes are ignored.
                switch (type) {

                    case 2:
                        mPreference.hide(rlFullHolder);
                        break;
                }
            }
        };
        return listener;
    }

    private void showShip() {
        if (mRouteState == ROUTE_STATE.HIDE) {
            mRouteState = ROUTE_STATE.SHOWING;
            svSearch.setVisibility(View.VISIBLE);
            // Scales from 0 to 1 on both axes, pivoting on the view's right edge (x = 1) and top
            // edge (y = 0). The panel therefore grows out of the top-right corner.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0);
            scaleAnimation.setDuration(200);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ivShow.setVisibility(View.GONE);
                    svSearch.clearAnimation();
                    mRouteState = ROUTE_STATE.SHOW;
                    tvSearch.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            svSearch.startAnimation(scaleAnimation);
        }
    }

    private void hideShip() {
        if (mRouteState == ROUTE_STATE.SHOW) {
            mRouteState = ROUTE_STATE.HIDING;
            // The reverse of showShip: it shrinks from 1 to 0 toward the same top-right pivot.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0);
            scaleAnimation.setDuration(200);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    svSearch.setVisibility(View.GONE);
                    svSearch.clearAnimation();
                    mRouteState = ROUTE_STATE.HIDE;
                    ivShow.setVisibility(View.VISIBLE);
                    tvSearch.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            svSearch.startAnimation(scaleAnimation);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void requestShipRoute(final List<PoiItem> results) {
        int speed = svSearch.getSpeed();
        NaviDataEngine.setShipSpeed(speed);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
        // The time is formatted to the minute as yyyyMMddHHmm, and "00" seconds are appended to
        // make 14 digits. Example: a departure at 09:30 ends in "093000".
        String time = simpleDateFormat.format(svSearch.getTime()) + "00";
        NaviDataEngine.setShipStartTime(svSearch.getTime());
        NaviDataEngine.setShipTonnage(mTonnage);
        NaviDataEngine.setShipAntiWind(mWindLevel);
        SeaService.getInstance().getPath(speed, time, new ShipPathCallback() {
            @Override
            public void onSuccess(int code, String desc, String data, CourseLine line) {
                // A successful call without a line is still treated as a failure. It is posted as
                // LINE_FAILED, which also resets the search state.
                if (line == null) {
                    mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_LINE_FAILED, "无航线信息"));
                } else {
                    // The checked items are only saved when the list is non-empty. onItemClick
                    // passes null, so a route started from a list item is never saved again.
                    if (results != null && !results.isEmpty()) { //收藏航线
                        DaoEngine.savePath(results);
                    }
                    NaviDataEngine.saveShipLine(line);
                    mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_LINE_SUCCESS, line));
                }
            }

            @Override
            public void onFailed(int code, String desc, String data) {
                // The server description is shown when there is one; otherwise a default
                // route-request-failed text is used.
                String msg = StringUtils.isNullOrEmpty(desc) ? "请求航线信息失败" : desc;
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_LINE_FAILED, msg));
            }
        });
    }

    private void showQueryDialog() {
        // The dialog is shown before setContentView is called, because an AlertDialog's window
        // only takes custom content after show. It cannot be cancelled by back or an outside
        // touch, so only its own buttons close it.
        final ShipQueryView view = new ShipQueryView(mContext);
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.show();
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Clearing FLAG_ALT_FOCUSABLE_IM and forcing the soft input visible lets the keyword field
        // receive the keyboard as soon as the dialog opens.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        view.setOnViewClickListener(new ShipQueryView.OnViewClickListener() {
            @Override
            public void onViewClick(int type) {
                // Action 1 cancels the query and action 2 submits the keyword. An empty keyword
                // keeps the dialog open with a toast.
                switch (type) {
                    case 1:
                        // Focus moves to tvQuery and the keyboard is hidden now and again 500 ms
                        // later. The delayed run is skipped if the activity is finishing by then.
                        tvQuery.requestFocus();
                        hideInputKeyborad();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()) {
                                    hideInputKeyborad();
                                }
                            }
                        }, 500);
                        dialog.dismiss();
                        break;
                    case 2:
                        String keyword = view.getKeyword();
                        if (StringUtils.isNullOrEmpty(keyword)) {
                            ToastUtil.showShort(mContext, "搜索关键字不能为空");
                        } else {
                            tvQuery.requestFocus();
                            hideInputKeyborad();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()) {
                                        hideInputKeyborad();
                                    }
                                }
                            }, 500);
                            dialog.dismiss();
                            // The token request starts only after the dialog is dismissed, with a
                            // keyword already checked as non-empty.
                            reqeustToken(keyword);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Set by reqeustToken and read later by requestShip once the token arrives, so the keyword
     * outlives the dialog.
     */
    private String mShipKeyword;
    /**
     * Handler message codes. Every value must differ from the others for mHandler's switch to tell
     * them apart: ship lookup uses 201–208 and route lookup uses 10301–10302.
     */
    private static final int MESSAGE_TOKEN_SUCCESS = 201;
    private static final int MESSAGE_TOKEN_EMPTY = 202;
    private static final int MESSAGE_TOKEN_FAILED = 203;
    private static final int MESSAGE_SHIP_SUCCESS = 204;
    private static final int MESSAGE_SHIP_EMPTY = 205;
    private static final int MESSAGE_SHIP_FAILED = 206;

    private static final int MESSAGE_LINE_SUCCESS = 10301;
    private static final int MESSAGE_LINE_FAILED = 10302;

    private static final int MESSAGE_SHIP_WEATHER_SUCCESS = 207;
    private static final int MESSAGE_SHIP_WEATHER_FAILED = 208;
    /**
     * The empty-keyword check is repeated here so a direct call cannot start a request without a
     * keyword. The keyword is stored before the request because the token callback does not carry
     * it.
     */
    private void reqeustToken(String keyword) {
        if (StringUtils.isNullOrEmpty(keyword)) {
            ToastUtil.showShort(mContext, "搜索关键字不能为空");
        } else {
            showFullLoading("船舶查询中...");
            mShipKeyword = keyword;
            SeaService.getInstance().getShipToken(new StringCallback() {
                @Override
                public void onSuccess(int code, String desc, String data, String body) {
                    if (!isFinishing()) {
                        // A blank body, a body without a "token" field and a body that is not
                        // valid JSON all become TOKEN_EMPTY. The user sees the same empty-ship
                        // message in each case.
                        if (StringUtils.isNullOrEmpty(body)) {
                            mHandler.sendEmptyMessage(MESSAGE_TOKEN_EMPTY);
                        } else {
                            try {
                                String token = JSON.parseObject(body).getString("token");
                                if (StringUtils.isNullOrEmpty(token)) {
                                    mHandler.sendEmptyMessage(MESSAGE_TOKEN_EMPTY);
                                } else {
                                    mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_TOKEN_SUCCESS, token));
                                }
                            } catch (JSONException e) {
                                Logger.d(e.getMessage());
                                mHandler.sendEmptyMessage(MESSAGE_TOKEN_EMPTY);
                            }
                        }
                    }
                }

                @Override
                public void onFailed(int code, String desc, String data) {
                    if (!isFinishing()) {
                        // The server description is passed to the toast when present; otherwise a
                        // default ship-lookup-failed text is used.
                        String msg = StringUtils.isNullOrEmpty(desc) ? "获取船舶信息失败" : desc;
                        mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_TOKEN_FAILED, msg));
                    }
                }
            });
        }
    }

    /**
     * Filled by the ship callback and read by showShips when the success message is handled. It is
     * replaced on each successful search.
     */
    private List<ShipVesselInformation> mShips;

    private void requestShip(String token) {
        // Both the token and the stored keyword are needed. If either is blank, the loading
        // overlay closes here, because no callback will arrive to close it.
        if (StringUtils.isNullOrEmpty(token) || StringUtils.isNullOrEmpty(mShipKeyword)) {
            hideFullLoading();
            ToastUtil.showShort(mContext, "获取船舶信息参数错误");
        } else {
            SeaService.getInstance().getShip(token, mShipKeyword, new StringCallback() {
                @Override
                public void onSuccess(int code, String desc, String data, String body) {
                    if (!isFinishing()) {
                        if (StringUtils.isNullOrEmpty(body)) {
                            mHandler.sendEmptyMessage(MESSAGE_SHIP_EMPTY);
                        } else {
                            try {
                                ShipResult shipResult = JSON.parseObject(body, ShipResult.class);
                                // The status must equal "true" in any letter case. Example: "TRUE"
                                // passes, while "false" or a missing status sends the server's
                                // error text, or a default text, as a failure.
                                if (StringUtils.isNullOrEmpty(shipResult.getStatus()) || !shipResult.getStatus().equalsIgnoreCase("true")) {
                                    String msg = shipResult.getError();
                                    msg = StringUtils.isNullOrEmpty(msg) ? "获取船舶信息失败" : msg;
                                    mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SHIP_FAILED, msg));
                                } else {
                                    if (StringUtils.isNullOrEmpty(shipResult.getBiz_result())) {
                                        mHandler.sendEmptyMessage(MESSAGE_SHIP_EMPTY);
                                    } else {
                                        // biz_result is itself a JSON string inside the outer
                                        // result, so it is parsed a second time into
                                        // ShipBizResult.
                                        ShipBizResult bizResult = JSON.parseObject(shipResult.getBiz_result(), ShipBizResult.class);
                                        if (bizResult != null && bizResult.getVesselInformation() != null && !bizResult.getVesselInformation().isEmpty()) {
                                            mShips = bizResult.getVesselInformation();
                                            mHandler.sendEmptyMessage(MESSAGE_SHIP_SUCCESS);
                                        } else {
                                            mHandler.sendEmptyMessage(MESSAGE_SHIP_EMPTY);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SHIP_FAILED, "服务器返回数据错误"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SHIP_FAILED, "服务器返回数据错误"));
                            }
                        }
                    }
                }

                @Override
                public void onFailed(int code, String desc, String data) {
                    if (!isFinishing()) {
                        String msg = StringUtils.isNullOrEmpty(desc) ? "获取船舶信息失败" : desc;
                        mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SHIP_FAILED, msg));
                    }
                }
            });
        }
    }

    /**
     * Created on first use in addShipMarker. It holds the same markers as the keys of
     * mShipMarkerVessel, and onMarkerClick uses the list to recognise ship markers.
     */
    private List<Marker> mShipMarkers;

    /**
     * Adds a marker for each non-null vessel whose position is valid, so there may be fewer
     * markers than vessels. One marker re-centres the map without changing the zoom. Several are
     * framed with a 10-pixel margin.
     */
    private void showShips() {
        if (mShips != null && !mShips.isEmpty()) {
            for (ShipVesselInformation vesselInformation : mShips) {
                if (vesselInformation != null) {
                    addShipMarker(vesselInformation);
                }
            }
            if (mShipMarkers != null && mShipMarkers.size() > 0) {
                Logger.d("添加船舶：缩放地图显示船舶");
                if (mShipMarkers.size() == 1) {
                    LatLng latLng = mShipMarkers.get(0).getPosition();
                    mAMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng));
                } else {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (Marker marker : mShipMarkers) {
                        builder.include(marker.getPosition());
                    }
                    LatLngBounds bounds = builder.build();
                    mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
                }
            }
        }
    }

    private void clearShips() {
        // Each marker is removed from the map and destroyed, then the list and the vessel map are
        // emptied. Stale markers can no longer be matched in onMarkerClick. The info-bubble marker
        // is not touched here.
        if (mShipMarkers != null && !mShipMarkers.isEmpty()) {
            for (Marker marker : mShipMarkers) {
                if (marker != null) {
                    marker.remove();
                    marker.destroy();
                }
            }
            mShipMarkers.clear();
        }
        if (mShipMarkerVessel != null) {
            mShipMarkerVessel.clear();
        }
    }

    /**
     * Skips a vessel with no dynamic information, with latitude or longitude text that does not
     * parse, or with values outside ±90 or ±180. Example: "91.2" latitude is rejected. Skipped
     * vessels get no marker and are only logged.
     */
    private void addShipMarker(ShipVesselInformation vesselInformation) {
        Logger.d("添加船舶：开始");
        if (vesselInformation.getDynamicInformation() == null) {
            Logger.d("添加船舶：船舶信息为空");
            return;
        } else {
            double latitude = 0;
            double longitude = 0;
            try {
                latitude = Double.parseDouble(vesselInformation.getDynamicInformation().getLatitudeDegree());
                longitude = Double.parseDouble(vesselInformation.getDynamicInformation().getLongitudeDegree());
            } catch (Exception e) {
                Logger.d("添加船舶：经纬度转换错误");
                return;
            }
            if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
                Logger.d("添加船舶：经纬度错误");
                return;
            }
            LatLng latLng = new LatLng(latitude, longitude);
            MarkerOptions markerOptions = new MarkerOptions();
            // The anchor (0.5, 1) puts the bottom-centre of the icon on the ship's position.
            markerOptions.anchor(0.5f, 1);
            markerOptions.draggable(false);
            markerOptions.position(latLng);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.
                    decodeResource(getResources(), R.drawable.ship)));
            markerOptions.title(vesselInformation.getMMSINumber());
            Marker marker = mAMap.addMarker(markerOptions);
            if (mShipMarkers == null) {
                mShipMarkers = new ArrayList<Marker>();
            }
            // The marker goes into both the list and the vessel map, so onMarkerClick can find the
            // vessel for a tapped marker.
            mShipMarkers.add(marker);
            mShipMarkerVessel.put(marker, vesselInformation);
            Logger.d("添加船舶：添加到地图(" + latitude + "," + longitude + ")");
        }
    }

    private Marker mShipInfoMarker;
    private Map<Marker, ShipVesselInformation> mShipMarkerVessel = new HashMap<Marker, ShipVesselInformation>();

    @Override
    public boolean onMarkerClick(Marker marker) {
        boolean flag;
        if (mShipMarkers != null && mShipMarkers.indexOf(marker) > -1) {
            flag = true;
            addShipInfoMarker(mShipMarkerVessel.get(marker));
        } else {
            flag = false;
            if (marker.equals(mShipInfoMarker)) {
                Logger.d("移除船舶详情");
                mShipInfoMarker.remove();
                mShipInfoMarker.destroy();
                mShipInfoMarker = null;
            }
        }
        return flag;
    }

    /**
     * Repeats the position checks from addShipMarker but shows toasts, since the user tapped here.
     * It then starts the weather lookup that leads to the info bubble.
     */
    private void addShipInfoMarker(ShipVesselInformation vesselInformation) {
        Logger.d("添加船舶：开始");
        if (vesselInformation == null || vesselInformation.getDynamicInformation() == null) {
            ToastUtil.showShort(mContext, "船舶信息为空");
            Logger.d("添加船舶：船舶信息为空");
            return;
        } else {
            double latitude = 0;
            double longitude = 0;
            try {
                latitude = Double.parseDouble(vesselInformation.getDynamicInformation().getLatitudeDegree());
                longitude = Double.parseDouble(vesselInformation.getDynamicInformation().getLongitudeDegree());
            } catch (Exception e) {
                ToastUtil.showShort(mContext, "船舶位置信息错误");
                Logger.d("添加船舶：经纬度转换错误");
                return;
            }
            if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
                ToastUtil.showShort(mContext, "船舶位置信息错误");
                Logger.d("添加船舶：经纬度错误");
                return;
            }
            showFullLoading("获取详情中...");
            // Each tap gets a fresh UUID. requestShipWeather only passes on a response whose id
            // matches the latest one, so an earlier tap's late reply is ignored.
            mShipWeatherId = UUID.randomUUID().toString();
            // mShipInfo must be set before the weather request, because updateShipWeather reads it
            // when the reply is handled.
            mShipInfo = vesselInformation;
            requestShipWeather(latitude, longitude);

        }
    }

    private String mShipWeatherId;
    private ShipVesselInformation mShipInfo;

    /**
     * Inflates the info layout, fills each row from the vessel with "-" for missing values, and
     * renders the whole view into a marker icon.
     */
    private BitmapDescriptor getBitmapDescriptor(ShipVesselInformation vesselInformation, List<KeyValue> values) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.ship_n_marker, null);
        final TextView tvName = (TextView) view.findViewById(R.id.tv_ship_name);
        final TextView tvMmsi = (TextView) view.findViewById(R.id.tv_ship_mmsi);
        final TextView tvCallSign = (TextView) view.findViewById(R.id.tv_ship_call_sign);
        final TextView tvImo = (TextView) view.findViewById(R.id.tv_ship_imo);
        final TextView tvType = (TextView) view.findViewById(R.id.tv_ship_type);
        final TextView tvLw = (TextView) view.findViewById(R.id.tv_ship_lw);
        final TextView tvState = (TextView) view.findViewById(R.id.tv_ship_state);
        final TextView tvBearingSpeed = (TextView) view.findViewById(R.id.tv_ship_bearing_speed);
        final TextView tvLat = (TextView) view.findViewById(R.id.tv_ship_lat);
        final TextView tvLon = (TextView) view.findViewById(R.id.tv_ship_lon);
        final TextView tvUpdate = (TextView) view.findViewById(R.id.tv_ship_update);
        final TextView tvTemp = (TextView) view.findViewById(R.id.tv_ship_temp);
        final TextView tvVis = (TextView) view.findViewById(R.id.tv_ship_vis);
        final TextView tvWind = (TextView) view.findViewById(R.id.tv_ship_wind);
        final TextView tvTempTitle = (TextView) view.findViewById(R.id.tv_ship_temp_title);
        final TextView tvVisTitle = (TextView) view.findViewById(R.id.tv_ship_vis_title);
        final TextView tvWindTitle = (TextView) view.findViewById(R.id.tv_ship_wind_title);
        //船名
        if (StringUtils.isNullOrEmpty(vesselInformation.getVesselEnglishName()) && StringUtils.isNullOrEmpty(vesselInformation.getMMSINumber())) {
            tvName.setText("-");
        } else if (!StringUtils.isNullOrEmpty(vesselInformation.getVesselEnglishName())) {
            tvName.setText(vesselInformation.getVesselEnglishName());
        } else {
            tvName.setText(vesselInformation.getMMSINumber());
        }
        //mmsi
        if (!StringUtils.isNullOrEmpty(vesselInformation.getVesselEnglishName())) {
            tvMmsi.setText(vesselInformation.getMMSINumber());
        } else {
            tvMmsi.setText("-");
        }
        //呼号
        if (StringUtils.isNullOrEmpty(vesselInformation.getVesselCallNumber())) {
            tvCallSign.setText("-");
        } else {
            tvCallSign.setText(vesselInformation.getVesselCallNumber());
        }
        //imo
        if (StringUtils.isNullOrEmpty(vesselInformation.getIMONumber())) {
            tvImo.setText("-");
        } else {
            tvImo.setText(vesselInformation.getIMONumber());
        }
        //船舶类型
        if (StringUtils.isNullOrEmpty(vesselInformation.getVesselType())) {
            tvType.setText("-");
        } else {
            tvType.setText(vesselInformation.getVesselType());
        }
        //船长\船宽\吃水
        String length = StringUtils.isNullOrEmpty(vesselInformation.getVesselLength()) ? "-" : vesselInformation.getVesselLength();
        String with = StringUtils.isNullOrEmpty(vesselInformation.getVesselMouldedBreadth()) ? "-" : vesselInformation.getVesselMouldedBreadth();
        String draught = vesselInformation.getDynamicInformation() == null || StringUtils.isNullOrEmpty(vesselInformation.getDynamicInformation().getDraught()) ? "-" : vesselInformation.getDynamicInformation().getDraught();
        tvLw.setText(length + "/" + with + "/" + draught);
        //航行状态
        if (vesselInformation.getDynamicInformation() == null || StringUtils.isNullOrEmpty(vesselInformation.getDynamicInformation().getNavistatus())) {
            tvState.setText("-");
        } else {
            tvState.setText(vesselInformation.getDynamicInformation().getNavistatus());
        }
        //航向航速
        String bearing = vesselInformation.getDynamicInformation() == null || vesselInformation.getDynamicInformation().getHeadingAndSpeedInformation() == null
                || vesselInformation.getDynamicInformation().getHeadingAndSpeedInformation().size() <= 0 || vesselInformation.getDynamicInformation().getHeadingAndSpeedInformation().get(0) == null
                || StringUtils.isNullOrEmpty(((ShipHeadingAndSpeedInformation) vesselInformation.getDynamicInformation().getHeadingAndSpeedInformation().get(0)).getHeading()) ? "-"
                : ((ShipHeadingAndSpeedInformation) vesselInformation.getDynamicInformation().getHeadingAndSpeedInformation().get(0)).getHeading();
        String speed = vesselInformation.getDynamicInformation() == null || vesselInformation.getDynamicInformation().getHeadingAndSpeedInformation() == null
                || vesselInformation.getDynamicInformation().getHeadingAndSpeedInformation().size() <= 0 || vesselInformation.getDynamicInformation().getHeadingAndSpeedInformation().get(0) == null
                || StringUtils.isNullOrEmpty(((ShipHeadingAndSpeedInformation) vesselInformation.getDynamicInformation().getHeadingAndSpeedInformation().get(0)).getSpeed()) ? "-"
                : ((ShipHeadingAndSpeedInformation) vesselInformation.getDynamicInformation().getHeadingAndSpeedInformation().get(0)).getSpeed();
        tvBearingSpeed.setText(bearing + "/" + speed);
        //纬度
        if (vesselInformation.getDynamicInformation() == null || StringUtils.isNullOrEmpty(vesselInformation.getDynamicInformation().getLatitudeDegree())) {
            tvLat.setText("-");
        } else {
            tvLat.setText(vesselInformation.getDynamicInformation().getLatitudeDegree());
        }
        //经度
        if (vesselInformation.getDynamicInformation() == null || StringUtils.isNullOrEmpty(vesselInformation.getDynamicInformation().getLongitudeDegree())) {
            tvLon.setText("-");
        } else {
            tvLon.setText(vesselInformation.getDynamicInformation().getLongitudeDegree());
        }
        //温度\可见度\风力风向
        String temp = "";
        String vis = "";
        String wind = "";
        String tempT = "";
        String visT = "";
        String windT = "";
        tvTemp.setText(temp);
        tvVis.setText(vis);
        tvWind.setText(wind);
        tvTempTitle.setText(tempT);
        tvVisTitle.setText(visT);
        tvWindTitle.setText(windT);
        if (values != null && !values.isEmpty()) {
            // Only non-null entries advance j, and entries 1 to 3 fill the temperature, visibility
            // and wind rows in that order. The labelled loop stops after the third. Example:
            // [null, A, B] puts A in the temperature row, B in the visibility row and leaves wind
            // blank.
            next:
            for (int i = 0, j = 0; i < values.size(); i++) {
                if (values.get(i) != null) {
                    ++j;
                    String title = values.get(i).getTitle();
                    // A title gets ":" appended, and a missing title or value becomes "-".
                    String tem = StringUtils.isNullOrEmpty(title) ? "-" : title + ":";
                    String value = values.get(i).getValue();
                    value = StringUtils.isNullOrEmpty(value) ? "-" : value;
                    switch (j) {
                        case 1:
                            tvTempTitle.setText(tem);
                            tvTemp.setText(value);
                            break;
                        case 2:
                            tvVisTitle.setText(tem);
                            tvVis.setText(value);
                            break;
                        case 3:
                            tvWindTitle.setText(tem);
                            tvWind.setText(value);
                            break;
                    }
                    if (j >= 3) {
                        break next;
                    }
                }
            }
        } else if (values != null && values.isEmpty()) {
            tvTempTitle.setText("温度:");
            tvTemp.setText("暂无");
            tvVisTitle.setText("能见度:");
            tvVis.setText("暂无");
            tvWindTitle.setText("风力风向:");
            tvWind.setText("暂无");
        }
        //更新时间
        if (StringUtils.isNullOrEmpty(vesselInformation.getUpdateDateTime())) {
            tvUpdate.setText("-");
        } else {
            tvUpdate.setText(vesselInformation.getUpdateDateTime());
        }
        // The inflated view is never attached to a window. fromView renders it into the bitmap
        // used as the marker icon.
        return BitmapDescriptorFactory.fromView(view);
    }

    /**
     * The request carries mShipWeatherId, and replies are only forwarded when their id still
     * matches it. Both success and failure wait 1000 ms before posting their message. Success with
     * empty data is posted as a failure.
     */
    private void requestShipWeather(double latitude, double longitude) {
        WeatherService.getInstance().getWeather(mShipWeatherId, latitude, longitude, new WeatherCallback() {
            @Override
            public void onSuccess(int code, String desc, final String id, final List<KeyValue> data) {
                if (mShipWeatherId != null && mShipWeatherId.equals(id)) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (data != null && !data.isEmpty()) {
                                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SHIP_WEATHER_SUCCESS, data));
                            } else {
                                mHandler.sendEmptyMessage(MESSAGE_SHIP_WEATHER_FAILED);
                            }
                        }
                    }, 1000);
                }
            }

            @Override
            public void onFailed(int code, String desc, final String id) {
                if (mShipWeatherId != null && mShipWeatherId.equals(id)) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(MESSAGE_SHIP_WEATHER_FAILED);
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * Does nothing unless a vessel was selected in addShipInfoMarker. It removes any earlier
     * bubble, checks the position again, and adds a new bubble marker with the rendered info view
     * as its icon.
     */
    private void updateShipWeather(List<KeyValue> values) {
        if (mShipInfo != null) {
            if (mShipInfoMarker != null) {
                mShipInfoMarker.remove();
                mShipInfoMarker.destroy();
                mShipInfoMarker = null;
            }
        } else {
            return;
        }
        Logger.d("添加船舶：开始");
        // The position is parsed and range-checked again, because mShipInfo is read here after the
        // delayed reply rather than reused from addShipInfoMarker.
        if (mShipInfo == null || mShipInfo.getDynamicInformation() == null) {
            ToastUtil.showShort(mContext, "船舶信息为空");
            Logger.d("添加船舶：船舶信息为空");
            return;
        } else {
            double latitude = 0;
            double longitude = 0;
            try {
                latitude = Double.parseDouble(mShipInfo.getDynamicInformation().getLatitudeDegree());
                longitude = Double.parseDouble(mShipInfo.getDynamicInformation().getLongitudeDegree());
            } catch (Exception e) {
                ToastUtil.showShort(mContext, "船舶位置信息错误");
                Logger.d("添加船舶：经纬度转换错误");
                return;
            }
            if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
                ToastUtil.showShort(mContext, "船舶位置信息错误");
                Logger.d("添加船舶：经纬度错误");
                return;
            }
            LatLng latLng = new LatLng(latitude, longitude);
            MarkerOptions markerOptions = new MarkerOptions();
            // Like the ship markers, the bubble is anchored at its bottom-centre, so it sits just
            // above the ship's position.
            markerOptions.anchor(0.5f, 1);
            markerOptions.draggable(false);
            markerOptions.position(latLng);
            markerOptions.icon(getBitmapDescriptor(mShipInfo, values));
            if (mShipInfoMarker != null) {
                mShipInfoMarker.remove();
                mShipInfoMarker.destroy();
            }
            Logger.d("添加船舶详情到地图");
            mShipInfoMarker = mAMap.addMarker(markerOptions);
            // The camera only re-centres on the ship and keeps the current zoom, so the bubble
            // comes into view without losing the user's scale.
            mAMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng));
        }
    }
}
