/*
 * Lets the user edit the stops of a planned sea route on a map and then requests a new route built
 * from them. The stops live in pois, which comes from NaviDataEngine. mMarkers holds their map
 * markers at matching indexes, and the side list and small overview map are updated alongside them
 * on every drag, add, remove or swap. A drag or map tap starts an ocean check and then a
 * nearest-port search, both through SeaService callbacks that post to mHandler; the port the user
 * picks becomes mCurrentPoi, which only the hint finish button writes into pois. The route finish
 * button compares pois with the snapshot taken at start and, if they differ, requests a new path,
 * saves it and opens RouteActivity.
 */
package com.melrenia.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.melrenia.android.activity.base.AbstractBaseActivity;
import com.melrenia.android.activity.base.BaseSeaMapActivity;
import com.melrenia.android.adapter.AdjustRightAdapter;
import com.melrenia.android.adapter.base.AbstractBaseAdapter;
import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.bean.vo.CourseLine;
import com.melrenia.android.bean.vo.Port;
import com.melrenia.android.engine.DaoEngine;
import com.melrenia.android.engine.NaviDataEngine;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.SeaService;
import com.melrenia.android.serve.callback.IsOceanCallback;
import com.melrenia.android.serve.callback.PortCallback;
import com.melrenia.android.server.callback.ShipPathCallback;
import com.melrenia.android.util.DialogUtil;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.RouteObjHelper;
import com.melrenia.android.util.StringUtils;
import com.melrenia.android.util.ToastUtil;
import com.melrenia.android.view.AdjustMapList;
import com.melrenia.android.view.AdjustSmallMap;
import com.melrenia.android.view.ShipAdjustOperatorView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 海上微调规划路径界面
 *
 */
public class ShipAdjustActivity extends BaseSeaMapActivity implements
        AMap.OnMapClickListener, AMap.OnMarkerDragListener {
    /**
     * Hint kinds passed to showTitleHint to choose the tip text; any value other than TYPE_DRAG or
     * TYPE_EDIT falls through to the add tip.
     */
    private static final int TYPE_ADD = 0;
    private static final int TYPE_DRAG = 1;
    private static final int TYPE_EDIT = 2;
    /**
     * Values of msg.what posted to mHandler by the SeaService callbacks; the codes only need to
     * differ from each other.
     */
    private static final int MESSAGE_PORT_SUCCESS = 10403;
    private static final int MESSAGE_PORT_FAILED = 10404;
    private static final int MESSAGE_LINE_SUCCESS = 10405;
    private static final int MESSAGE_LINE_FAILED = 10406;
    private static final int MESSAGE_OCEAN_SUCCESS = 10407;
    private static final int MESSAGE_OCEAN_LAND = 10408;
    private static final int MESSAGE_OCEAN_FAILED = 10409;

    /**
     * Values of mMapClick: a map tap becomes a candidate stop only while it is MAP_CLICK_PASS,
     * which the add action in showOperatorDialog sets and every path that ends an add resets.
     */
    private static final int MAP_CLICK_PASS = 1;
    private static final int MAP_CLICK_NONE = 2;

    /**
     * The edit in progress. The cancel and finish branches of onTClick choose their work from it,
     * and a side list tap opens the operator dialog only while it is OPERATOR_NONE.
     */
    private static final int OPERATOR_NONE = -1;
    private static final int OPERATOR_DRAG = 1;
    private static final int OPERATOR_ADD = 2;

    private LinearLayout llTopTitle;
    private TextView tvFinish;
    private MapView mAMapView;
    private AMap mAMap;
    private AdjustMapList amlList;
    private LinearLayout llTitle, llHintTitle;
    private TextView tvHint;
    private TextView tvHintCancel, tvHintFinish;

    /**
     * Overview map mirroring the stops; every change to pois is repeated on it through the
     * index-based calls below.
     */
    private AdjustSmallMap mSmallMap;
    private ImageView ivSmallMap;

    private ListView lvPoints;
    private AdjustRightAdapter mPointsAdatper;

    private AbstractBaseAdapter.OnViewClickListener mRightClickListener;
    private AdjustMapList.OnViewClickListener amlListener;

    /**
     * Marker for the location being tried during an add. It is not in mMarkers, and whenever the
     * add ends it is hidden and its position cleared.
     */
    private Marker mPassTempMarker;
    /**
     * Markers in stop order: the marker at index i belongs to the stop at index i of pois, so
     * every insert, remove and swap below is applied to both lists together.
     */
    private List<Marker> mMarkers = new ArrayList<Marker>();

    /**
     * Bounds of all stops, built by initMarker and rebuilt by zoomPoints; changeMapBounds does
     * nothing while this is null.
     */
    private LatLngBounds mBounds;
    /**
     * Location of the last ocean check; showNoPort and the weather lookup in mHandler read it.
     */
    private LatLng mCurrentLatLng;

    private List<PoiItem> pois;
    /**
     * Stop picked from the port panel for the current edit. It stays null until a pick is made,
     * and while it is null the hint finish button opens a "not finished" dialog instead of
     * committing.
     */
    private PoiItem mCurrentPoi;

    private int mMapClick = MAP_CLICK_NONE;
    private int mCurrentOperator = OPERATOR_NONE;
    /**
     * Index in pois of the stop being edited; an add inserts the new stop right after it, at this
     * index plus one.
     */
    private int mCurrentOperatorPos = -1;

    /**
     * True between onPause and onResume; while it is set, mHandler does not handle replies.
     */
    private boolean isLeave = false;
    /**
     * Copy of a route reply that arrived while the screen was paused; onResume sends it again so
     * that the loading screen is hidden and the next screen opens.
     */
    private Message mPendingLineMsg;
    // 判断是够有改变的状态
    private List<TLatLng> mOriginStateList = new ArrayList<TLatLng>();

    /**
     * Animation length in milliseconds for the hint title and the small map. The STATE_ values
     * track each of those views, so a show or hide starts only from a settled state.
     */
    private static final int ANIM_TIME = 200;
    private static final int STATE_SHOW = 1;
    private static final int STATE_SHOWING = 2;
    private static final int STATE_HIDE = 3;
    private static final int STATE_HIDEING = 4;
    /**
     * The hint title starts hidden and the small map starts shown, matching how the layout first
     * appears.
     */
    private int mHintTitleState = STATE_HIDE;
    private int mSmallMapState = STATE_SHOW;
    private AdjustSmallMap.OnViewClickListener mSmallMapCloseListener;

    // 港口搜索请求id，用于匹配回调
    private String mPortRequestId;
    /**
     * Built while the activity is constructed, so it runs on that thread's looper and the cases
     * below can touch views; each message carries a LatLng, a port list or an error text in obj.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies arrive from SeaService callbacks and are posted here. A route reply that
            // arrives while paused is kept and handled on resume; anything else that arrives
            // while the screen is paused or finishing is discarded, not queued.
            if (!isLeave && !isFinishing()) {
                switch (msg.what) {
                    case MESSAGE_PORT_SUCCESS:
                        // 查询最近的港口，加载数据到adapger
                        showPort((List<Port>) msg.obj);
                        break;
                    case MESSAGE_PORT_FAILED:
                        // A failed port search clears any earlier pick so that finish cannot
                        // commit a stop for another location, then resets the bottom panel.
                        mCurrentPoi = null;
                        ToastUtil.showShort(mContext, (String) msg.obj);
                        amlList.setData(3, null,
                                null);
                        break;
                    case MESSAGE_LINE_SUCCESS:
                        // Hides the loading screen that reCalRoute showed, then moves on to the
                        // route screen.
                        hideFullLoading();
                        toRouteActivity();
                        break;
                    case MESSAGE_LINE_FAILED:
                        hideFullLoading();
                        ToastUtil.showShort(mContext, (String) msg.obj);
                        break;
                    case MESSAGE_OCEAN_SUCCESS:
                        // The port search uses the location carried in the message, while the
                        // weather lookup reads mCurrentLatLng, the most recent location sent for a
                        // check.
                        startSearch((LatLng) msg.obj);
                        if (mCurrentLatLng != null) {
                            amlList.getWeather(mCurrentLatLng.latitude,
                                    mCurrentLatLng.longitude);
                        }
                        break;
                    case MESSAGE_OCEAN_LAND:
                        // On land no port search is made, and the pick is cleared so finish shows
                        // its "not finished" dialog.
                        mCurrentPoi = null;
                        ToastUtil.showShort(mContext, "当前为陆地，请选择海上搜索");
                        showNoPort();
                        break;
                    case MESSAGE_OCEAN_FAILED:
                        mCurrentPoi = null;
                        ToastUtil.showShort(mContext, (String) msg.obj);
                        amlList.setData(3, null,
                                null);
                        break;
                }
            } else if (!isFinishing() && (msg.what == MESSAGE_LINE_SUCCESS
                    || msg.what == MESSAGE_LINE_FAILED)) {
                // Message.obtain(msg) makes a copy because the looper recycles msg after
                // handleMessage returns. Only the latest route reply is kept, since each new one
                // overwrites the field.
                mPendingLineMsg = Message.obtain(msg);
            }

        }
    };

    /**
     * 保存初始的点位置
     *
     */
    private void saveOriginState() {
        // Positions go through TLatLng in stop order; this runs once from initMapData before any
        // edit, so the snapshot holds the route as it was opened.
        int len = pois.size();
        for (int i = 0; i < len; i++) {
            PoiItem poi = pois.get(i);
            mOriginStateList.add(new TLatLng(poi.getLat(), poi.getLng()));
        }
    }

    /**
     * 比较是或出发改变
     */
    private boolean isChanged() {
        // An added or removed stop counts as a change without comparing any positions.
        if (mOriginStateList.size() != pois.size()) {
            return true;
        } else {
            int len = mOriginStateList.size();
            // Positions are compared index by index, so swapping two stops counts as a change even
            // though the same positions remain. Two positions that round to the same millionth of
            // a degree count as equal.
            for (int i = 0; i < len; i++) {
                PoiItem poi = pois.get(i);

                TLatLng newll = new TLatLng(poi.getLat(), poi.getLng());
                TLatLng oll = mOriginStateList.get(i);

                if (!newll.equals(oll)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected int getStatusColor() {
        return getResources().getColor(R.color.ship_bg);
    }

    @Override
    protected boolean isOpenLoc() {
        // Location tracking is turned off on this screen.
        return false;
    }

    @Override
    protected int getTitleId() {
        return R.layout.ship_adjust_title;
    }

    @Override
    protected int getContentId() {
        return R.layout.ship_adjust_content;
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
        // Trip mode 2 gives the title bar a fixed colour value; other modes keep the colour from
        // the layout.
        if (NaviDataEngine.getTripMode() == 2) {
            llTopTitle.setBackgroundColor(-6893825);
        }
    }

    @Override
    protected void initMapView() {
        // Views are looked up first; mAMap comes from the MapView here so that initMapData can add
        // markers to it.
        llTopTitle = (LinearLayout) findView(R.id.ll_top_title);
        tvFinish = (TextView) findView(R.id.tv_route_finish);
        mAMapView = (MapView) findView(R.id.mv_map);
        mAMap = mAMapView.getMap();
        amlList = (AdjustMapList) findView(R.id.aml_list);
        llTitle = (LinearLayout) findView(R.id.ll_adjust_title);
        llHintTitle = (LinearLayout) findView(R.id.ll_adjust_hint_title);
        tvHint = (TextView) findView(R.id.tv_adjust_hint);
        tvHintCancel = (TextView) findView(R.id.tv_adjust_cancel);
        tvHintFinish = (TextView) findView(R.id.tv_adjust_finish);

        mSmallMap = (AdjustSmallMap) findView(R.id.asm_map);
        ivSmallMap = (ImageView) findView(R.id.iv_small_map);

        lvPoints = (ListView) findView(R.id.lv_points);
    }

    @Override
    protected void initMapEvent() {
        // The map sends taps and marker drags to onMapClick and the onMarkerDrag methods below;
        // the buttons and the small map icon share this activity as their click listener.
        tvFinish.setOnClickListener(this);
        amlList.setOnViewClickListener(getListViewClickListener());
        mAMap.setOnMarkerDragListener(this);
        mAMap.setOnMapClickListener(this);
        tvHintFinish.setOnClickListener(this);
        tvHintCancel.setOnClickListener(this);
        mSmallMap.setOnViewClickListener(getSmallMapCloseListener());
        ivSmallMap.setOnClickListener(this);
    }

    @Override
    protected void initMapData() {
        // mContext is set before the adapter, dialogs and toasts below use it.
        mContext = this;
        // Created once with no position and reused for every add; onMapClick and the port panel
        // move it.
        mPassTempMarker = mAMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                        .decodeResource(getResources(), R.drawable.ppp)))
                .draggable(false).title("temp"));

        // The snapshot is taken right after loading and before any edit, so isChanged compares
        // against the route as opened; the side list and markers are then built from the same
        // stops.
        pois = NaviDataEngine.getPathPoint();
        saveOriginState();

        initRightView();
        initMarker();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mSmallMap is used right after super.onCreate, so it must already have been looked up by
        // initMapView during that call; the small map then receives the starting stops.
        mSmallMap.onCreateMap(savedInstanceState);
        mSmallMap.changePoints(getLatLngs());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mSmallMap.onSaveInstanceStateMap(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSmallMap.onResumeMap();
        isLeave = false;
        // isLeave is already false, so a stored route reply is handled this time instead of being
        // stored again.
        if (mPendingLineMsg != null) {
            mHandler.sendMessage(mPendingLineMsg);
            mPendingLineMsg = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSmallMap.onPauseMap();
        // From here on, mHandler stores route replies and discards the others until onResume.
        isLeave = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSmallMap.onDestroyMap();
    }

    /**
     * Converts pois to LatLngs in stop order for the small map, and returns null rather than an
     * empty list when there are no stops.
     */
    private List<LatLng> getLatLngs() {
        List<LatLng> lls = null;
        if (pois == null || pois.isEmpty()) {
            return null;
        }
        lls = new ArrayList<LatLng>();
        int len = pois.size();
        for (int i = 0; i < len; i++) {
            LatLng ll = new LatLng(pois.get(i).getLat(), pois.get(i).getLng());
            lls.add(ll);
        }

        return lls;
    }

    /**
     * 初始化右边列表
     *
     */
    private void initRightView() {
        // Side list items are only indexes into pois: with 4 stops the items are 0, 1, 2 and 3.
        int size = pois.size();
        List<Integer> is = new ArrayList<Integer>(size);
        for (int i = 0; i < size; i++) {
            is.add(i);
        }
        // The temp slot is static on the adapter, so it is cleared here to keep any earlier
        // placeholder row from showing.
        AdjustRightAdapter.setTempPos(-1);

        mPointsAdatper = new AdjustRightAdapter(mContext, is);
        mPointsAdatper.setOnViewClickListener(getRightViewClickListener());
        lvPoints.setAdapter(mPointsAdatper);
    }

    private void initMarker() {
        // The first stop gets the start icon with zIndex 1, the last stop gets the end icon with
        // zIndex equal to the stop count, and each middle stop i gets the pass icon, title i and
        // zIndex i+2, so stop 3 has title "3" and zIndex 5.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        PoiItem p = pois.get(0);
        LatLng ll = new LatLng(p.getLat(), p.getLng());
        Marker m = mAMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.start)))
                .draggable(true).title("start").position(ll).zIndex(1));
        mMarkers.add(m);
        builder.include(ll);

        int e = pois.size() - 1;
        // With two stops e is 1, so no pass markers are added, only start and end.
        if (e > 1) {
            for (int i = 1; i < e; i++) {

                p = pois.get(i);
                ll = new LatLng(p.getLat(), p.getLng());
                m = mAMap.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                                .decodeResource(getResources(),
                                        R.drawable.pass)))
                        .title("" + i).draggable(true).position(ll)
                        .zIndex(i + 2));
                mMarkers.add(m);
                builder.include(ll);
            }
        }

        p = pois.get(pois.size() - 1);
        ll = new LatLng(p.getLat(), p.getLng());
        m = mAMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                        .decodeResource(getResources(), R.drawable.end)))
                .draggable(true).title("end").position(ll).zIndex(pois.size()));
        mMarkers.add(m);
        builder.include(ll);

        mBounds = builder.build();
        // If the map has not loaded yet, the camera move waits: onMapLoaded later calls
        // changeMapBounds with these bounds.
        if (isMapLoaded) {
            changeMapBounds();
        }
    }

    private void changeMapBounds() {
        // Fits all stops in view with 20 pixels of padding.
        if (mBounds != null) {
            // 调整显示到全部marker的大小
            CameraUpdate position = CameraUpdateFactory.newLatLngBounds(mBounds,
                    20);
            mAMap.animateCamera(position);
        }
    }

    @Override
    protected void onTClick(View v) {
        switch (v.getId()) {
            case R.id.iv_small_map:
                showSmallMap();
                break;
            case R.id.tv_route_finish:
                // If every stop is still where it started, finish just goes back; otherwise a new
                // route is requested, and the screen moves on only when mHandler gets the reply.
                if (isChanged()) {
                    reCalRoute();
                } else {
                    mApp.back();
                }
                break;
            case R.id.tv_adjust_cancel:


                // Cancelling a drag puts the marker and small map point back at the position still
                // held in pois, which a drag does not change before finish.
                if (mCurrentOperator == OPERATOR_DRAG) {
                    // 恢复原来的位置（拽编辑）
                    changeDrag(true);
                    mSmallMap.stopFlick(mCurrentOperatorPos);
                    zoomPoints();
                    LatLng ll = new LatLng(pois.get(mCurrentOperatorPos)
                            .getLat(), pois.get(mCurrentOperatorPos).getLng());
                    mMarkers.get(mCurrentOperatorPos).setPosition(ll);
                    mSmallMap.backPosition(mCurrentOperatorPos);// 回退移动的点


                    listChildUnselectAnim();
                    hideList();
                } else if (mCurrentOperator == OPERATOR_ADD) {
                    // Cancelling an add unlocks all markers, hides the try marker and removes the
                    // placeholder row; pois itself was never touched.
                    changeDrag(true);
                    mPassTempMarker.setPosition(null);
                    mPassTempMarker.setVisible(false);
                    mSmallMap.removeTempFlick();
                    mMapClick = MAP_CLICK_NONE;

                    // 看所有的points
                    zoomPoints();
                    hideList();
                    notifyRemoveAddTempRight();
                    // 还原
                }

                // Both cancel paths end with no edit in progress and the hint title fading out.
                mCurrentOperator = OPERATOR_NONE;
                hideTitleHint();
                break;

            case R.id.tv_adjust_finish:
                if (mCurrentOperator == OPERATOR_DRAG) {
                    // adjust manual route

                    if (mCurrentPoi == null) {
                        showDragNullDialog();
                    } else {
                        // 拖拽完成
                        changeDrag(true);

                        hideList();
                        // The picked stop replaces the edited one at the same index, and the small
                        // map point moves to its coordinates; pois changes here and nowhere else
                        // during a drag.
                        pois.set(mCurrentOperatorPos, mCurrentPoi);
                        mSmallMap.stopFlick(mCurrentOperatorPos);
                        mSmallMap.changePosLatLng(mCurrentOperatorPos,
                                mCurrentPoi.getLat(), mCurrentPoi.getLng());

                        listChildUnselectAnim();
                        // 看所有的points
                        zoomPoints();

                        mCurrentOperator = OPERATOR_NONE;
                        hideTitleHint();
                        mCurrentPoi = null;
                    }

                } else if (mCurrentOperator == OPERATOR_ADD) {
                    if (mCurrentPoi == null) {
                        showAddNullDialog();
                    } else {
                        changeDrag(true);

                        // The new stop goes in after the edited one: editing from index 2 puts it
                        // at 3, and its marker also goes to 3 with title "3" and zIndex 5, the
                        // same scheme initMarker uses for a middle stop.
                        pois.add(mCurrentOperatorPos + 1, mCurrentPoi);
                        LatLng ll = new LatLng(mCurrentPoi.getLat(),
                                mCurrentPoi.getLng());
                        mSmallMap.addPoint(mCurrentOperatorPos, ll);
                        // Rebuilds the side list from the grown pois and drops the placeholder row
                        // that was shown during the add.
                        notifyAddList();
                        // 看所有的points
                        zoomPoints();
                        mPassTempMarker.setPosition(null);
                        mPassTempMarker.setVisible(false);
                        Marker m = mAMap.addMarker(new MarkerOptions()
                                .icon(BitmapDescriptorFactory
                                        .fromBitmap(BitmapFactory
                                                .decodeResource(getResources(),
                                                        R.drawable.pass)))
                                .title("" + (mCurrentOperatorPos + 1)).draggable(true)
                                .position(ll)
                                .zIndex(mCurrentOperatorPos + 3));
                        // The marker is inserted at the same index as its stop so that mMarkers
                        // stays aligned with pois.
                        mMarkers.add(mCurrentOperatorPos + 1, m);

                        hideList();

                        // 还原
                        mCurrentOperator = OPERATOR_NONE;
                        hideTitleHint();
                        mMapClick = MAP_CLICK_NONE;
                    }
                }
                break;
            default:
                break;
        }
    }

    private AbstractBaseAdapter.OnViewClickListener getRightViewClickListener() {
        // Built once and reused. A row tap records the stop and opens its operator dialog only
        // when no edit is running; taps during an edit are ignored.
        if (mRightClickListener == null) {
            mRightClickListener = new AbstractBaseAdapter.OnViewClickListener() {

                @Override
                public void onViewClick(int section, final int position) {
                    if (mCurrentOperator == OPERATOR_NONE) {
                        // 位置
                        mCurrentOperatorPos = position;
                        showOperatorDialog(position);
                    }
                }
            };
        }
        return mRightClickListener;
    }

    /**
     * 通知添加一个临时节点
     */
    private void notifyAddTempRight() {
        // One item more than there are stops, with the adapter's temp slot right after the edited
        // stop: with 4 stops and stop 1 chosen, the items are 0 to 4 and the placeholder is at 2.
        List<Integer> is = new ArrayList<Integer>();
        int size = pois.size() + 1;
        for (int i = 0; i < size; i++) {
            is.add(i);
        }
        AdjustRightAdapter.setTempPos(mCurrentOperatorPos + 1);

        if (mPointsAdatper != null) {
            mPointsAdatper.setItems(is);
            mPointsAdatper.notifyDataSetChanged();
        }
    }

    /**
     * 通知移除临时节点
     */
    private void notifyRemoveAddTempRight() {
        // Rebuilds the items from the current stop count and clears the temp slot; it runs after
        // an add is cancelled, abandoned or committed, and after a removal.
        List<Integer> is = new ArrayList<Integer>();
        int size = pois.size();
        for (int i = 0; i < size; i++) {
            is.add(i);
        }
        AdjustRightAdapter.setTempPos(-1);
        if (mPointsAdatper != null) {
            mPointsAdatper.setItems(is);
            mPointsAdatper.notifyDataSetChanged();
        }
    }

    private void notifyAddList() {
        notifyRemoveAddTempRight();
    }

    @Override
    public void onMapLoaded() {
        // Covers the case where initMarker ran before the map had finished loading.
        changeMapBounds();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Taps count only during an add: they show and move the try marker, centre the map, flash
        // the small map at the spot, and start the ocean check that leads to a port list.
        if (mMapClick == MAP_CLICK_PASS) {
            if (!mPassTempMarker.isVisible()) {
                mPassTempMarker.setVisible(true);
            }
            mPassTempMarker.setPosition(latLng);
            changeCenter(latLng);
            mSmallMap.changeTempFlick(mCurrentOperatorPos, latLng);
            isOcrean(latLng);
        }
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // The marker's index comes from indexOf. The ocean check and port search start from the
        // drop point, and pois stays unchanged until finish.
        changeCenter(marker.getPosition());
        mSmallMap.changePoint(marker.getPosition(), mMarkers.indexOf(marker));
        isOcrean(marker.getPosition());
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        int pos = mMarkers.indexOf(marker);
        // A new drag edit starts only while the hint title is fully hidden, meaning no edit is
        // running. Dragging the same marker again during its edit keeps the current state and
        // pick.
        if (mHintTitleState == STATE_HIDE) {
            mCurrentOperatorPos = pos;
            mCurrentPoi = null;
            showTitleHint(TYPE_DRAG, pos);
            // Locks every other marker so that the edit stays on this stop.
            disableOtherDrag(marker);
            mCurrentOperator = OPERATOR_DRAG;
            mSmallMap.startFlick(pos);
            listSelectAnim();
        }
        PoiItem poi = pois.get(pos);
    }

    /**
     * flag 移动方向 -1：上1：下
     */
    private void showSwapDialog(final int flag) {
        // flag -1 moves the stop up and 1 moves it down, and the text names the target index, so
        // stop 3 moving up reads 2. Confirm swaps pois and mMarkers, then the small map; cancel
        // only removes the highlight.
        listSelectAnim();
        mSmallMap.startFlick(mCurrentOperatorPos);
        AbstractBaseActivity.OnDialogClicked listener = new AbstractBaseActivity.OnDialogClicked() {

            @Override
            public void onConfirm() {
                swapPostion(flag);
                mSmallMap.swapPoint(mCurrentOperatorPos, flag);
                listChildUnselectAnim();
                mSmallMap.stopFlick(mCurrentOperatorPos);
            }

            @Override
            public void onCancel() {
                listChildUnselectAnim();
                mSmallMap.stopFlick(mCurrentOperatorPos);
            }
        };
        showInfo("当前点将移动到途径点" + (mCurrentOperatorPos + flag) + "的位置", listener);
    }

    /**
     * Swapping both lists keeps marker i paired with stop i, and no marker moves on the map. For
     * example, current 2 with off 1 swaps indexes 2 and 3.
     */
    private void swapPostion(int off) {
        int fromPos = mCurrentOperatorPos;
        int toPos = mCurrentOperatorPos + off;

        PoiItem tmpPoi = pois.get(fromPos);
        pois.set(fromPos, pois.get(toPos));
        pois.set(toPos, tmpPoi);

        // 交换marker
        Marker tmpMarker = mMarkers.get(fromPos);
        mMarkers.set(fromPos, mMarkers.get(toPos));
        mMarkers.set(toPos, tmpMarker);

    }

    /**
     * Confirm removes the stop and the marker at the same index, takes the marker off the map,
     * updates the small map, rebuilds the side list and refits the view. mCurrentOperator is not
     * changed here because removals start only while it is OPERATOR_NONE.
     */
    private void showRemoveDialog() {
        listSelectAnim();
        mSmallMap.startFlick(mCurrentOperatorPos);

        AbstractBaseActivity.OnDialogClicked listener = new AbstractBaseActivity.OnDialogClicked() {

            @Override
            public void onConfirm() {
                pois.remove(mCurrentOperatorPos);
                Marker tmpMarker = mMarkers.remove(mCurrentOperatorPos);
                if (null != tmpMarker) {
                    tmpMarker.remove();
                    tmpMarker.destroy();
                }
                mSmallMap.removePoint(mCurrentOperatorPos);
                notifyAddList();
                zoomPoints();
            }

            @Override
            public void onCancel() {
                listChildUnselectAnim();
                mSmallMap.stopFlick(mCurrentOperatorPos);
            }
        };
        showInfo("删除该途径点?", listener);
    }

    private void showAddNullDialog() {
        AbstractBaseActivity.OnDialogClicked lisnter = new AbstractBaseActivity.OnDialogClicked() {

            @Override
            public void onConfirm() {
                // Confirm performs the same teardown as cancelling an add. onCancel does nothing,
                // so the add stays open for another tap or pick.
                changeDrag(true);
                // 看所有的points
                zoomPoints();
                mPassTempMarker.setPosition(null);
                mPassTempMarker.setVisible(false);
                mSmallMap.removeTempFlick();
                hideList();
                notifyRemoveAddTempRight();
                mCurrentOperator = OPERATOR_NONE;
                hideTitleHint();

                mMapClick = MAP_CLICK_NONE;
            }

            @Override
            public void onCancel() {

            }
        };
        showInfo("添加未完成，是否退出", lisnter);
    }

    /**
     * 拖动未完成
     */
    private void showDragNullDialog() {
        String msg = "";
        // The text is chosen by which stop is being dragged: index 0 is the start, the last index
        // is the end, and any other index is a middle stop.
        if (mCurrentOperatorPos == 0) {
            msg = "起点未改变,是否退出修改";
        } else if (mCurrentOperatorPos == pois.size() - 1) {
            msg = "终点未改变,是否退出修改";
        } else {
            msg = "途径点未改变,是否退出修改";
        }
        AbstractBaseActivity.OnDialogClicked lisnter = new AbstractBaseActivity.OnDialogClicked() {

            @Override
            public void onConfirm() {
                // 恢复原来的位置（拽编辑）
                changeDrag(true);
                // 看所有的points
                zoomPoints();
                // Restores the marker from pois exactly as the cancel button does, because nothing
                // was committed.
                LatLng ll = new LatLng(pois.get(mCurrentOperatorPos).getLat(),
                        pois.get(mCurrentOperatorPos).getLng());
                mMarkers.get(mCurrentOperatorPos).setPosition(ll);
                mSmallMap.stopFlick(mCurrentOperatorPos);
                mSmallMap.backPosition(mCurrentOperatorPos);// 回退移动的点

                listChildUnselectAnim();
                hideList();

                mCurrentOperator = OPERATOR_NONE;
                hideTitleHint();
            }

            // Declining keeps the drag edit open so that a port can still be picked.
            @Override
            public void onCancel() {

            }
        };
        showInfo(msg, lisnter);
    }

    private void showOperatorDialog(int pos) {
        // Any mode other than 1 passes Integer.MAX_VALUE, so there is no stop limit. The dialog
        // receives the stop count, the chosen index and the limit, and it reports the chosen
        // action as a number.
        int maxPt = Integer.MAX_VALUE;
        if (NaviDataEngine.getTripMode() == 1) {
            maxPt = 6;// 该模式最多只能规划六个点
        }
        DialogUtil.showShipAdjustPointDialong(mContext, pois.size(), pos, maxPt,
                new ShipAdjustOperatorView.OnViewClickListener() {

                    @Override
                    public void onViewClick(int action) {
                        switch (action) {
                            case 1:// 拽编辑
                                // Unlike a drag started on the map, this also zooms to level 16
                                // around the stop; the pick is cleared so that finish waits for a
                                // new one.
                                mCurrentOperator = OPERATOR_DRAG;
                                showTitleHint(TYPE_DRAG, pos);
                                disableOtherDrag(pos);
                                mSmallMap.startFlick(pos);
                                zoomCenter(16, pos);
                                listSelectAnim();
                                mCurrentPoi = null;
                                break;
                            case 4:// 添加途径点
                                mCurrentOperator = OPERATOR_ADD;
                                showTitleHint(TYPE_ADD, pos);
                                // All markers are locked so that no drag can start while map taps
                                // are placing the new stop.
                                changeDrag(false);
                                mMapClick = MAP_CLICK_PASS;
                                mCurrentPoi = null;
                                notifyAddTempRight();
                                break;
                            case 5:// 删除
                                // Remove and both moves open their own confirm dialogs, and
                                // mCurrentOperator stays OPERATOR_NONE for them.
                                showRemoveDialog();
                                break;
                            case 2:// 上移
                                showSwapDialog(-1);

                                break;
                            case 3:// 下移
                                showSwapDialog(1);
                                break;
                            case 0:// 退出
                                mCurrentOperator = OPERATOR_NONE;
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    private AdjustSmallMap.OnViewClickListener getSmallMapCloseListener() {
        // Built once; the small map's close control collapses it back to the icon.
        if (mSmallMapCloseListener == null) {
            mSmallMapCloseListener = new AdjustSmallMap.OnViewClickListener() {

                @Override
                public void onClose() {
                    hideSmallMap();
                }
            };
        }
        return mSmallMapCloseListener;
    }

    private AdjustMapList.OnViewClickListener getListViewClickListener() {
        if (amlListener == null) {
            amlListener = new AdjustMapList.OnViewClickListener() {

                @Override
                public void onViewClick(int action, PoiItem poi) {
                    // Action 0 closes the bottom panel. Action 1 opens it and takes the given
                    // stop, and action 3 takes it, centres the map on it and moves a marker there.
                    // A taken stop gets type 1 in trip mode 1 and type 2 otherwise.
                    switch (action) {
                        case 0:
                            hideList();
                            break;
                        case 1:
                            showList();
                            if (poi != null) {
                                mCurrentPoi = poi;
                                if (NaviDataEngine.getTripMode() == 1) {
                                    mCurrentPoi.setType(1);
                                } else {
                                    mCurrentPoi.setType(2);
                                }
                            }
                            break;
                        case 3:
                            // 移动图标位置
                            if (poi != null) {
                                mCurrentPoi = poi;
                                if (NaviDataEngine.getTripMode() == 1) {
                                    mCurrentPoi.setType(1);
                                } else {
                                    mCurrentPoi.setType(2);
                                }
                                LatLng to = new LatLng(poi.getLat(),
                                        poi.getLng());
                                CameraUpdate update = CameraUpdateFactory
                                        .changeLatLng(to);
                                mAMap.animateCamera(update);

                                if (mCurrentOperator == OPERATOR_ADD) {
                                    mPassTempMarker.setPosition(to);
                                } else {
                                    // Outside an add, the marker of the stop being edited moves to
                                    // the pick; pois changes only when the hint finish button is
                                    // pressed.
                                    mMarkers.get(mCurrentOperatorPos).setPosition(to);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        return amlListener;
    }

    private void changeCenter(LatLng center) {
        // Pans to the point and keeps the current zoom.
        CameraUpdate update = CameraUpdateFactory.changeLatLng(center);
        mAMap.animateCamera(update);
    }

    private void changeCenter(int pos) {
        changeCenter(new LatLng(pois.get(pos).getLat(), pois.get(pos).getLng()));
    }

    private void changeDrag(boolean isDrag) {
        // Null entries are skipped; true unlocks every marker and false locks them all.
        for (Marker marker : mMarkers) {
            if (marker != null) {
                marker.setDraggable(isDrag);
            }
        }
    }

    private void disableOtherDrag(Marker marker) {
        // Locks everything and then unlocks just the one marker.
        changeDrag(false);
        marker.setDraggable(true);
    }

    private void disableOtherDrag(int pos) {
        changeDrag(false);
        Marker marker = mMarkers.get(pos);
        marker.setDraggable(true);
    }

    private void zoomPoints() {
        // 全部显示
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Bounds come from pois rather than from the markers, so the try marker and a cancelled
        // drag position do not widen the view; 30 pixels of padding are used, and mBounds is
        // replaced too.
        for (PoiItem tp : pois) {

            LatLng tmpLl = new LatLng(tp.getLat(), tp.getLng());
            builder.include(tmpLl);
        }
        mBounds = builder.build();

        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(mBounds, 30);
        mAMap.animateCamera(update);
    }

    /**
     * 以到点为中心的zoom
     */
    private void zoomCenter(float zoom, LatLng to) {
        // Sets the centre and zoom level in one camera move; showOperatorDialog uses level 16.
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(to, zoom);
        mAMap.animateCamera(update);
    }

    /**
     * 以地图pos点为中心的zoom
     */
    private void zoomCenter(float zoom, int pos) {
        PoiItem poi = pois.get(pos);
        zoomCenter(zoom, new LatLng(poi.getLat(), poi.getLng()));
    }

    /**
     * @param type 0：add 1:drag 2:edit
     * @param p 点的位置
     */
    private void showTitleHint(int type, int p) {
        // The tip for a drag depends on the stop's position, as in showDragNullDialog. The text is
        // always updated, but the fade runs only from STATE_HIDE: the hint fades in as the normal
        // title fades out over ANIM_TIME, and then the title becomes INVISIBLE and the state
        // becomes STATE_SHOW.
        String tip;
        if (type == TYPE_DRAG) {
            if (p == 0) {
                tip = "拖动起点，改变起点位置";
            } else if (p == pois.size() - 1) {
                tip = "拖动终点，改变终点位置";
            } else {
                tip = "拖动途径点，改变途径点位置";
            }
        } else if (type == TYPE_EDIT) {
            tip = "修改途径点";
        } else {
            tip = "点击地图添加途径点";
        }

        tvHint.setText(tip);
        if (mHintTitleState == STATE_HIDE) {
            mHintTitleState = STATE_SHOWING;
            llHintTitle.setVisibility(View.VISIBLE);

            AlphaAnimation aa = new AlphaAnimation(0, 1f);
            aa.setDuration(ANIM_TIME);
            aa.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mHintTitleState = STATE_SHOW;
                    llTitle.setVisibility(View.INVISIBLE);
                    llHintTitle.clearAnimation();
                    llTitle.clearAnimation();
                }
            });
            AlphaAnimation aa2 = new AlphaAnimation(1f, 0);
            aa2.setDuration(ANIM_TIME);

            llHintTitle.startAnimation(aa);
            llTitle.startAnimation(aa2);

        }
    }

    private void hideTitleHint() {
        // Runs only from STATE_SHOW, so a call made during the fade-in does nothing. The title is
        // made visible first so that its fade-in can be seen, and the hint becomes GONE when the
        // fade ends.
        if (mHintTitleState == STATE_SHOW) {
            mHintTitleState = STATE_HIDEING;
            llTitle.setVisibility(View.VISIBLE);
            AlphaAnimation aa = new AlphaAnimation(1f, 0f);
            aa.setDuration(ANIM_TIME);
            aa.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mHintTitleState = STATE_HIDE;
                    llHintTitle.setVisibility(View.GONE);
                    llHintTitle.clearAnimation();
                    llTitle.clearAnimation();
                }
            });

            AlphaAnimation aa2 = new AlphaAnimation(0f, 1f);
            aa2.setDuration(ANIM_TIME);

            llHintTitle.startAnimation(aa);
            llTitle.startAnimation(aa2);
        }
    }

    /**
     * 显示点击窗口
     */
    private void showList() {
        // Slides up from 1.1 times its own height below its place over 200 ms; the check for GONE
        // means a view that is already showing or still sliding out is left alone.
        if (amlList.getVisibility() == View.GONE) {
            amlList.setVisibility(View.VISIBLE);

            Animation animation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 1.1f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f);
            animation.setDuration(200);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    amlList.clearAnimation();
                }
            });
            amlList.startAnimation(animation);

        }
    }

    private void hideList() {
        // Slides down by 1.1 heights and becomes GONE only when the slide ends, so showList called
        // during the slide sees VISIBLE and does nothing.
        if (amlList.getVisibility() == View.VISIBLE) {
            Animation animation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 1.1f);
            animation.setDuration(200);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    amlList.setVisibility(View.GONE);
                    amlList.clearAnimation();
                }
            });
            amlList.startAnimation(animation);
        }
    }

    /**
     * 隐藏小地图
     */
    private void hideSmallMap() {
        // The map shrinks toward its top-left corner, with the pivot at 0,0 relative to itself,
        // while the icon fades in; the map becomes GONE at the end. This runs only from
        // STATE_SHOW.
        if (mSmallMapState == STATE_SHOW) {
            mSmallMapState = STATE_HIDEING;
            ivSmallMap.setVisibility(View.VISIBLE);
            AlphaAnimation aa = new AlphaAnimation(0f, 1f);
            aa.setDuration(ANIM_TIME);

            ScaleAnimation sa = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                    0);
            sa.setDuration(ANIM_TIME);
            sa.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mSmallMapState = STATE_HIDE;
                    mSmallMap.setVisibility(View.GONE);
                    mSmallMap.clearAnimation();
                    ivSmallMap.clearAnimation();
                }
            });
            ivSmallMap.startAnimation(aa);
            mSmallMap.startAnimation(sa);
        }
    }

    private void showSmallMap() {
        // The reverse of hideSmallMap: the map becomes visible and grows from its top-left corner
        // while the icon fades out, and the icon becomes GONE at the end. This runs only from
        // STATE_HIDE.
        if (mSmallMapState == STATE_HIDE) {
            mSmallMapState = STATE_SHOWING;
            AlphaAnimation aa = new AlphaAnimation(1f, 0f);
            aa.setDuration(ANIM_TIME);
            mSmallMap.setVisibility(View.VISIBLE);

            ScaleAnimation sa = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                    0);
            sa.setDuration(ANIM_TIME);

            sa.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mSmallMapState = STATE_SHOW;
                    mSmallMap.clearAnimation();
                    ivSmallMap.setVisibility(View.GONE);
                    ivSmallMap.clearAnimation();
                }
            });
            ivSmallMap.startAnimation(aa);
            mSmallMap.startAnimation(sa);
        }
    }

    /**
     * 列表选中缩放动画
     */
    private void listSelectAnim() {
        // A ListView has child views only for rows on screen, so the child index is the position
        // minus the first visible position; a row scrolled off screen gives null, and no animation
        // runs.
        View row = lvPoints.getChildAt(mCurrentOperatorPos
                - lvPoints.getFirstVisiblePosition());
        if (row == null) {
            return;
        }
        final View tv = row.findViewById(
                R.id.iv_adjust_point_pass);

        // The icon shrinks to half size and then grows to 0.8, where it stays because of
        // setFillAfter; this marks the stop as selected.
        ScaleAnimation sa = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        sa.setDuration(100);
        sa.setFillAfter(true);
        final ScaleAnimation sa2 = new ScaleAnimation(0.5f, 0.8f, 0.5f, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        sa2.setDuration(100);
        sa2.setFillAfter(true);

        sa.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tv.startAnimation(sa2);
            }
        });
        tv.startAnimation(sa);
    }

    /**
     * 列表取消选中缩放动画
     */
    private void listChildUnselectAnim() {
        View row = lvPoints.getChildAt(mCurrentOperatorPos
                - lvPoints.getFirstVisiblePosition());
        if (row == null) {
            return;
        }
        final View tv = row.findViewById(
                R.id.iv_adjust_point_pass);

        // Reverses the selection: the icon goes from 0.8 to 0.5 and then back to full size, and
        // clearing the animation at the end drops the kept scale.
        ScaleAnimation sa = new ScaleAnimation(0.8f, 0.5f, 0.8f, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        sa.setDuration(100);
        sa.setFillAfter(true);
        final ScaleAnimation sa2 = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        sa2.setDuration(100);
        sa.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tv.startAnimation(sa2);

            }
        });
        sa2.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tv.clearAnimation();

            }
        });
        tv.startAnimation(sa);
    }

    private void isOcrean(final LatLng latlng) {
        // The location is stored before the request for showNoPort and the weather lookup. The
        // callback posts either sea or land with the location, or on failure the service text,
        // with a fixed text when that is empty.
        mCurrentLatLng = latlng;
        SeaService.getInstance().isOcean(latlng.latitude, latlng.longitude,
                new IsOceanCallback() {

                    @Override
                    public void onSuccess(int returnCode, String msg,
                                          String requestId, Boolean isOcean) {
                        if (isOcean) {
                            mHandler.sendMessage(mHandler.obtainMessage(
                                    MESSAGE_OCEAN_SUCCESS, latlng));
                        } else {
                            mHandler.sendMessage(mHandler.obtainMessage(
                                    MESSAGE_OCEAN_LAND, latlng));
                        }

                    }

                    @Override
                    public void onFailed(int returnCode, String msg,
                                         String requestId) {
                        String s = "搜索港口失败";
                        if (!StringUtils.isNullOrEmpty(msg)) {
                            s = msg;
                        }
                        mHandler.sendMessage(mHandler.obtainMessage(
                                MESSAGE_OCEAN_FAILED, s));
                    }
                });
    }

    private void startSearch(LatLng latlng) {
        // Each search gets a fresh id, and replies whose requestId does not match the latest id
        // are dropped, so after two quick taps only the second tap's ports reach the panel. A null
        // or empty list is posted as a failure, so showPort always gets at least one port.
        mPortRequestId = UUID.randomUUID().toString();
        SeaService.getInstance().getPortLast(latlng.latitude, latlng.longitude,
                mPortRequestId, new PortCallback() {

                    @Override
                    public void onSuccess(int returnCode, String msg,
                                          String requestId, List<Port> data) {
                        if (mPortRequestId.equals(requestId)) {
                            if ((data == null || data.isEmpty())) {
                                mHandler.sendMessage(mHandler.obtainMessage(
                                        MESSAGE_PORT_FAILED, "请求港口信息失败"));
                            } else {
                                mHandler.sendMessage(mHandler.obtainMessage(
                                        MESSAGE_PORT_SUCCESS, data));
                            }
                        }

                    }

                    @Override
                    public void onFailed(int returnCode, String msg,
                                         String requestId) {
                        if (mPortRequestId.equals(requestId)) {
                            String s = "港口搜索失败";
                            if (!StringUtils.isNullOrEmpty(msg)) {
                                s = msg;
                            }
                            mHandler.sendMessage(mHandler.obtainMessage(
                                    MESSAGE_PORT_FAILED, s));
                        }
                    }
                });
    }

    private void showPort(List<Port> lp) {
        if (lp != null) {
            // remove(0) takes the first port out of the list to be the main entry, leaving the
            // rest as the other choices; latitude comes from getRy and longitude from getRx. With
            // 3 ports, one is the main entry and two are converted by RouteObjHelper; with 1 port,
            // code 2 is used and no list is passed.
            Port p = lp.remove(0);
            PoiItem poi = new PoiItem();
            poi.setTitle(p.getPortName());
            poi.setDetail(p.getPortName());
            poi.setCityName("");
            poi.setLat(p.getRy());
            poi.setLng(p.getRx());
            poi.setType(8);

            if (lp.size() <= 0) {
                amlList.setData(2, poi, null);
            } else {
                List<PoiItem> pois = RouteObjHelper.shipToLocalPoiItem(lp);

                amlList.setData(0, poi, pois);
            }
            // The panel slides in only after its data has been set.
            showList();
        }
    }

    // 当前为陆地
    private void showNoPort() {
        PoiItem poi = new PoiItem();
        poi.setLat(mCurrentLatLng.latitude);
        poi.setLng(mCurrentLatLng.longitude);
        poi.setType(8);
        amlList.setData(5, null, null);
    }

    private void reCalRoute() {
        // The loading screen shown here is hidden by the MESSAGE_LINE_ cases in mHandler, and the
        // edited stops are handed to NaviDataEngine before the request is sent.
        showFullLoading();
        NaviDataEngine.setData(pois);
        shipRoute();
    }

    /**
     * 重新规划路径
     *
     */
    @SuppressLint("SimpleDateFormat")
    private void shipRoute() {
        // The start time is formatted to the minute and "00" is appended for seconds, giving a
        // 14-digit yyyyMMddHHmmss string.
        int speed = NaviDataEngine.getShipSpeed();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
        String startTime = df.format(NaviDataEngine.getShipStartTime()) + "00";
        SeaService.getInstance().getPath(speed, startTime, new ShipPathCallback() {

            @Override
            public void onSuccess(int returnCode, String msg, String requestId,
                                  CourseLine data) {
                // A success reply with no route is posted as a failure with its own text.
                if (data == null) {
                    mHandler.sendMessage(mHandler.obtainMessage(
                            MESSAGE_LINE_FAILED, "无航线信息"));

                } else {
                    // The line and the stops are saved before the message is posted, so they are
                    // stored even if the screen is paused when the reply comes.
                    Logger.d("重新规划路径,点集合数量:" + pois.size());
                    // 获取海上规划路径成功
                    NaviDataEngine.saveShipLine(data);
                    saveLine();
                    mHandler.sendMessage(mHandler.obtainMessage(
                            MESSAGE_LINE_SUCCESS, data));
                }

            }

            @Override
            public void onFailed(int returnCode, String msg, String requestId) {
                String s = "请求航线信息错误";
                if (!StringUtils.isNullOrEmpty(msg)) {
                    s = msg;
                }
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_LINE_FAILED,
                        s));

            }
        });

    }

    private void toRouteActivity() {
        Intent intent = new Intent(mContext, RouteActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, if RouteActivity is already in the task, the activities
        // above it, this one included, are finished, and the existing instance gets the intent
        // through onNewIntent instead of being created again.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * 保存路径到数据库
     */
    private void saveLine() {
        // Reads the stops back from NaviDataEngine, where reCalRoute stored them, and saves them
        // through DaoEngine.
        List<PoiItem> ps = NaviDataEngine.getPathPoint();
        DaoEngine.savePath(ps);
    }

    /**
     * Coordinates are scaled by a million and rounded to ints, so they compare exactly to a
     * millionth of a degree: 31.2345678 becomes 31234568. A longitude of 180 becomes 180000000,
     * which fits in an int.
     */
    private class TLatLng {

        public static final int RATE = 1000000;
        public int lat;
        public int lng;

        public TLatLng(double lat, double lng) {
            this.lat = (int) Math.round(lat * RATE);
            this.lng = (int) Math.round(lng * RATE);
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // The outer activity is mixed into the hash to match equals, which also requires the
            // same outer instance.
            result = prime * result + getOuterType().hashCode();
            result = prime * result + lat;
            result = prime * result + lng;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            TLatLng other = (TLatLng) obj;
            // Two values are equal only if they belong to the same activity and have the same
            // scaled latitude and longitude.
            if (!getOuterType().equals(other.getOuterType()))
                return false;
            if (lat != other.lat)
                return false;
            if (lng != other.lng)
                return false;
            return true;
        }

        private ShipAdjustActivity getOuterType() {
            return ShipAdjustActivity.this;
        }
    }

}
