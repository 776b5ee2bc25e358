/*
 * Lets the user edit an ordered list of route points on a full map, a small overview map and a
 * side list, then re-plans a multi-point route from them. The list comes from
 * NaviDataEngine.getPathPoint() and is copied as rounded coordinates for change detection. It is
 * kept index-aligned with mMarkers, so index i in pois, marker i and side row i all mean the same
 * point (index 0 is the start, the last index is the end). A side-row tap opens an option dialog
 * that starts a drag, add, swap or delete. Drag and add run as one operation at a time, tracked by
 * mCurrentOperator and mCurrentOperatorPos; map taps or marker drags feed a search in the
 * AdjustMapList panel, and the hint bar's cancel or confirm ends the operation. The finish button
 * writes the list back and requests a multi-route calculation, opening RouteActivity on success.
 */
package com.melrenia.android.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import com.melrenia.android.activity.base.BaseMapActivity;
import com.melrenia.android.adapter.AdjustRightAdapter;
import com.melrenia.android.adapter.base.AbstractBaseAdapter;
import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.engine.DaoEngine;
import com.melrenia.android.engine.NaviDataEngine;
import com.melrenia.android.engine.RouteEngine;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.MeteorologyRequestService;
import com.melrenia.android.util.DialogUtil;
import com.melrenia.android.view.AdjustMapList;
import com.melrenia.android.view.AdjustOperatorView;
import com.melrenia.android.view.AdjustSmallMap;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 调整途经点
 */
public class AdjustActivity extends BaseMapActivity implements AMap.OnMapClickListener, AMap.OnMarkerDragListener,
        AMap.OnMarkerClickListener {
    // 途经点地图
    private MapView mAMapView;

    // 顶部自定义
    private LinearLayout llTopTitle;
    /**
     * Finish button in the top bar; onTClick re-plans the route when isChanged() reports an edit
     * and otherwise just goes back.
     */
    private TextView tvFinish;

    // 地图
    private AMap mAMap;
    // 每个点标记
    private List<Marker> mMarkers = new ArrayList<Marker>();

    // 地图单次点击事件
    // 点击地图旗帜移动
    private static final int MAP_CLICK_PASS = 1;
    // 地图点击无效
    private static final int MAP_CLICK_NONE = 2;

    /**
     * Decides what a tap on the main map does. Only MAP_CLICK_PASS, set while adding a point,
     * moves the temporary flag and starts a search; MAP_CLICK_NONE ignores taps.
     */
    private int mMapClick = MAP_CLICK_NONE;

    // 当前进行的操作
    private static final int OPERATOR_DRAG = 1; // 拖动
    private static final int OPERATOR_ADD = 2; // 添加
    private static final int OPERATOR_NONE = -1; // 无操作

    /**
     * Operation in progress, one of the OPERATOR_ constants; -1 equals OPERATOR_NONE. While it is
     * not NONE, side-row taps are ignored, so only one drag or add runs at a time.
     */
    private int mCurrentOperator = -1;

    // 当前操作的途径点position
    private int mCurrentOperatorPos = -1;

    // 保存原始列表每个点的精确坐标,用于isChanged()判断
    private List<TLatLng> mOriginStateList = new ArrayList<TLatLng>();

    /**
     * Coordinate stored as integers in millionths of a degree, so comparing a saved point with a
     * current one ignores floating-point noise below that resolution. For example latitude
     * 39.9087654 becomes round(39908765.4) = 39908765, and any two values that round to the same
     * integer compare equal. As an inner class, its equality and hash also include the owning
     * activity instance, so only values made by the same activity can match.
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
            // Mixes in the enclosing activity's hash, matching equals, which also requires the
            // same outer instance.
            result = prime * result + getOuterType().hashCode();
            result = prime * result + lat;
            result = prime * result + lng;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            TLatLng other = (TLatLng) obj;
            if (!getOuterType().equals(other.getOuterType())) {
                return false;
            }
            if (lat != other.lat) {
                return false;
            }
            if (lng != other.lng) {
                return false;
            }
            return true;
        }

        private AdjustActivity getOuterType() {
            return AdjustActivity.this;
        }
    }

    /**
     * 标记原始点的位置
     */
    private void saveOriginState() {
        // Copies the points in their current order. isChanged() compares against this by index, so
        // a reorder counts as a change even when the coordinates are the same. The snapshot is
        // only appended to, so it must be taken once, right after pois is loaded.
        for (int i = 0; i < pois.size(); i++) {
            PoiItem item = pois.get(i);
            mOriginStateList.add(new TLatLng(item.getLat(), item.getLng()));
        }
    }

    /**
     * 事件:用户是否对列表有修改
     * 
     * @return
     */
    private boolean isChanged() {
        // Starts as changed and is only cleared when the counts match, so any add or delete
        // reports a change without comparing coordinates. With equal counts, each index is
        // compared after rounding to millionths. A point dragged away and then put back within
        // half a millionth of a degree of its old spot counts as unchanged.
        boolean isChanged = true;
        if (mOriginStateList.size() == pois.size()) {
            isChanged = false;
            int size = mOriginStateList.size();
            for (int i = 0; i < size; i++) {
                PoiItem item = pois.get(i);
                TLatLng tLatLng = new TLatLng(item.getLat(), item.getLng());
                if (!tLatLng.equals(mOriginStateList.get(i))) {
                    isChanged = true; // 有一个点改变了坐标,返回
                    break;
                }
            }
        }

        return isChanged;
    }

    // 点列表
    private List<PoiItem> pois;

    // title栏
    // 自定义添加途经点,修改途经点操作的时候显示地图点
    private LinearLayout llHintTitle;
    /**
     * Normal title row; it fades out while the hint row is shown and fades back when the hint
     * hides.
     */
    private LinearLayout llTitle;
    private TextView tvHint;
    /**
     * Cancel and confirm buttons of the hint row; both go through onTClick, which acts according
     * to mCurrentOperator.
     */
    private TextView tvHintCancel;
    private TextView tvHintFinish;

    // title 栏动画
    private static final int ANIM_TIME = 200; // 动画时间,写死

    /**
     * Four-state animation flag used by the hint title and the small map. A show only starts from
     * HIDE and a hide only from SHOW, so calls made while a 200 ms animation runs are ignored.
     */
    private static final int STATE_SHOW = 1; // 完全显示
    private static final int STATE_SHOWING = 2; // 正在显示
    private static final int STATE_HIDE = 3; // 隐藏
    private static final int STATE_HIDEING = 4; // 正在隐藏
    /**
     * The hint row starts hidden; onMarkerDragStart also checks this state to decide whether a
     * drag begins a new operation.
     */
    private int mHintTitleState = STATE_HIDE;

    // 途径点方案列表
    private ListView lvPoints;
    /**
     * Adapter of the side list. It receives position numbers rather than points, plus a static
     * placeholder position set through setTempPos.
     */
    private AdjustRightAdapter mPointsAdatper;

    // 相机,通过此属性改变地图显示范围
    private LatLngBounds mBounds;

    /**
     * Bottom panel that runs the search started by startCar and reports picks through
     * getListViewClickListener.
     */
    private AdjustMapList amlList;
    private AdjustMapList.OnViewClickListener amlListener;
    /**
     * Button shown while the small map is collapsed; tapping it expands the small map again.
     */
    private ImageView ivSmallMap;
    private AdjustSmallMap mSmallMap;
    private AdjustSmallMap.OnViewClickListener mSmallMapCloseListener;

    /**
     * The small map starts expanded.
     */
    private int mSmallMapState = STATE_SHOW;
    /**
     * Point picked from the search panel for the current drag or add. It is null until a pick
     * arrives, and confirm will not apply the operation while it is null.
     */
    private PoiItem mCurrentPoi;

    /**
     * Flag marker for a point being added. It is created once with no position and is not
     * draggable; it is shown only while an add places it.
     */
    private Marker mPassTempMarker;
    
    @Override
    protected int getStatusColor() {
        return getResources().getColor(R.color.search_green);
    }

    @Override
    protected boolean isOpenLoc() {
        return false;
    }
    
    @Override
    protected void initMapView() {
        llTopTitle = (LinearLayout) findView(R.id.ll_top_title);
        tvFinish = (TextView) findView(R.id.tv_route_finish);
        mAMapView = (MapView) findView(R.id.mv_map);
        mAMap = mAMapView.getMap();
        amlList = (AdjustMapList) findView(R.id.aml_list);

        // 操作提示
        llTitle = (LinearLayout) findView(R.id.ll_adjust_title);
        llHintTitle = (LinearLayout) findView(R.id.ll_adjust_hint_title);
        tvHint = (TextView) findView(R.id.tv_adjust_hint);
        tvHintCancel = (TextView) findView(R.id.tv_adjust_cancel);
        tvHintFinish = (TextView) findView(R.id.tv_adjust_finish);

        // 小地图相关控件
        mSmallMap = (AdjustSmallMap) findView(R.id.asm_map);
        ivSmallMap = (ImageView) findView(R.id.iv_small_map);
        lvPoints = (ListView) findView(R.id.lv_points);
    }

    @Override
    protected void initMapEvent() {
        // Every button click goes to onTClick through this activity. The list panel, small map and
        // side list each get their own lazily built listener.
        tvFinish.setOnClickListener(this);

        amlList.setOnViewClickListener(getListViewClickListener());

        mAMap.setOnMarkerDragListener(this);
        mAMap.setOnMapClickListener(this);
        mAMap.setOnMarkerClickListener(this);

        tvHintFinish.setOnClickListener(this);
        tvHintCancel.setOnClickListener(this);

        mSmallMap.setOnViewClickListener(getSmallMapCloseListener());
        ivSmallMap.setOnClickListener(this);
    }

    @Override
    protected void initMapData() {
        mContext = this;

        // The temporary add marker is created before the route markers and is never put in
        // mMarkers, so marker indexes still line up with pois.
        mPassTempMarker = mAMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.ppp))).draggable(false).title("temp"));

        // saveOriginState must follow directly so the snapshot reflects the loaded order.
        pois = NaviDataEngine.getPathPoint();
        saveOriginState(); //标记原始点

        // The side list is built before the markers; both number the points by the same index.
        initRightView();
        initMarker();

    }

    @Override
    protected int getTitleId() {
        return R.layout.adjust_title;
    }

    @Override
    protected int getContentId() {
        return R.layout.adjust_content;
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
        // Trip mode 2 gets a different, opaque top-bar background; other modes keep the layout
        // colour.
        if (NaviDataEngine.getTripMode() == 2) {
            llTopTitle.setBackgroundColor(0xFF96CEFF);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forwards the lifecycle to the small map's own map, then gives it the starting points.
        // getLatLngs() returns null when there are none.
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
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSmallMap.onPauseMap();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSmallMap.onDestroyMap();
    }

    /**
     * Builds a fresh LatLng list in pois order. It returns null rather than an empty list when
     * pois is null or empty.
     */
    private List<LatLng> getLatLngs() {
        List<LatLng> latlngs = null;
        if (pois != null && !pois.isEmpty()) {
            latlngs = new ArrayList<LatLng>();
            int size = pois.size();
            for (int i = 0; i < size; i++) {
                latlngs.add(new LatLng(pois.get(i).getLat(), pois.get(i).getLng()));
            }
        }
        return latlngs;
    }

    /**
     * 初始化右侧列表
     */
    private void initRightView() {
        // The adapter gets the indexes 0..size-1 instead of the points; for example, three points
        // give [0, 1, 2]. The static placeholder position is reset to -1 first, so no placeholder
        // row is left over from earlier.
        int size = pois.size();
        List<Integer> positions = new ArrayList<Integer>(size);
        for (int i = 0; i < size; i++) {
            positions.add(i);
        }
        AdjustRightAdapter.setTempPos(-1);
        mPointsAdatper = new AdjustRightAdapter(mContext, positions);
        mPointsAdatper.setOnViewClickListener(getRightViewClickListener());
        lvPoints.setAdapter(mPointsAdatper);
    }

    /**
     * 地图上点标记
     */
    private void initMarker() {
        // 计算多点显示
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // 地图显示标记起点
        PoiItem item = pois.get(0);
        // Adds markers in pois order so that mMarkers[i] matches pois[i]: the start flag first,
        // pass markers next and the end flag last, all draggable. The bounds builder collects the
        // same points for the opening camera. Needs at least one point; with a single point, the
        // start and end markers are both placed on it.
        LatLng latlng = new LatLng(item.getLat(), item.getLng());
        Marker m = mAMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.start))).draggable(true).title("start").position(latlng).zIndex(1.0f));
        mMarkers.add(m);
        builder.include(latlng);

        // Pass points are indexes 1..size-2. With 4 points, passSize is 3 and the loop adds
        // indexes 1 and 2. With 2 points, passSize is 1 and no pass marker is added.
        int passSize = pois.size() - 1;
        if (passSize > 1) {
            for (int i = 1; i < passSize; i++) {
                PoiItem pi = pois.get(i);
                LatLng ll = new LatLng(pi.getLat(), pi.getLng());
                // Pass marker i gets title i and z-index i+2, above the start marker's 1.
                m = mAMap.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.pass))).title("" + i).draggable(true).position(ll).zIndex(i + 2));
                mMarkers.add(m);

                builder.include(ll);
            }
        }

        PoiItem itemEnd = pois.get(pois.size() - 1);
        LatLng latlngEnd = new LatLng(itemEnd.getLat(), itemEnd.getLng());
        // The end marker's z-index is the point count, for example 4 for four points.
        Marker mEnd = mAMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.end))).draggable(true).title("end").position(latlngEnd).zIndex(pois.size()));

        mMarkers.add(mEnd);

        builder.include(latlngEnd);

        mBounds = builder.build();

        // Moves the camera now only if the map has loaded; otherwise onMapLoaded applies the
        // stored bounds later.
        if (isMapLoaded) {
            changeMapBounds();
        }
    }

    private void changeMapBounds() {
        if (mBounds != null) {
            // Fits all points with a padding of 20 around the bounds; zoomPoints uses 30.
            CameraUpdate u = CameraUpdateFactory.newLatLngBounds(mBounds, 20);
            mAMap.animateCamera(u);
        }
    }

    @Override
    protected void onTClick(View v) {

        // Handles the finish, cancel, confirm and small-map buttons. Cancel and confirm branch on
        // mCurrentOperator and set it back to OPERATOR_NONE when they complete.
        switch (v.getId()) {

        case R.id.iv_small_map:
            showSmallMap();
            break;
        case R.id.tv_route_finish:
            // With nothing changed there is no route request; the screen simply goes back.
            if (isChanged()) {
                reCalRoute();
            } else {
                mApp.back();
            }
            break;
        case R.id.tv_adjust_cancel:
            // pois is not touched during a drag until confirm, so the dragged marker can be
            // restored from the stored coordinates at the same index.
            if (mCurrentOperator == OPERATOR_DRAG) {

                changeDrag(true);
                mSmallMap.stopFlick(mCurrentOperatorPos);

                zoomPoints();

                // 取消拖动的对应的marker
                LatLng chBackLatLng = new LatLng(pois.get(mCurrentOperatorPos).getLat(), pois.get(
                        mCurrentOperatorPos).getLng());
                mMarkers.get(mCurrentOperatorPos).setPosition(chBackLatLng);

                mSmallMap.backPosition(mCurrentOperatorPos);

                listChildUnselectAnim();
                hideList();
            } else if (mCurrentOperator == OPERATOR_ADD) {
                // Cancelling an add makes all markers draggable again, hides the flag and removes
                // the placeholder row, so the side list again has one row per point.
                changeDrag(true);

                // 取消h移除临时点
                mPassTempMarker.setPosition(null);
                mPassTempMarker.setVisible(false);

                // 取消小地图临时点闪烁
                mSmallMap.removeTempFlick();
                mMapClick = MAP_CLICK_NONE;

                zoomPoints();

                hideList();
                notifyRemoveAddTempRight();
            }
            // Runs for every operator value, so a cancel while nothing is running just tries to
            // hide the hint.
            mCurrentOperator = OPERATOR_NONE;
            hideTitleHint();
            break;
        case R.id.tv_adjust_finish:
            // 确定修改当前点坐标
            if (mCurrentOperator == OPERATOR_DRAG) {
                // No search result has been picked yet, so the user is asked whether to abandon
                // the drag instead of committing the marker's raw drop position.
                if (mCurrentPoi == null) {
                    showDragNullDialog();
                } else {
                    changeDrag(true);
                    hideList();

                    // Commits the picked point in place of the old one. The marker is already
                    // where the drag or the panel's type-3 pick left it.
                    pois.set(mCurrentOperatorPos, mCurrentPoi);
                    mSmallMap.stopFlick(mCurrentOperatorPos);
                    mSmallMap.changePosLatLng(mCurrentOperatorPos, mCurrentPoi.getLat(), mCurrentPoi.getLng());

                    listChildUnselectAnim();
                    zoomPoints();
                    mCurrentOperator = OPERATOR_NONE;
                    hideTitleHint();
                    mCurrentPoi = null;
                }

            } else if (mCurrentOperator == OPERATOR_ADD) {
                if (mCurrentPoi == null) {
                    // 没添加点,提示是否返回map
                    showAddNullDialog();
                } else {
                    // 确定添加点
                    changeDrag(true);

                    // The new point goes right after the chosen one. With mCurrentOperatorPos 2,
                    // it lands at index 3 of pois; the new marker gets title "3" and z-index 5 and
                    // is inserted at index 3 of mMarkers, keeping both lists aligned.
                    pois.add(mCurrentOperatorPos + 1, mCurrentPoi);
                    LatLng ll = new LatLng(mCurrentPoi.getLat(), mCurrentPoi.getLng());
                    mSmallMap.addPoint(mCurrentOperatorPos, ll);
                    // pois is updated before this, so the rebuilt rows include the new point and
                    // drop the placeholder.
                    notifyAddList();
                    zoomPoints();

                    mPassTempMarker.setPosition(null);
                    mPassTempMarker.setVisible(false);

                    Marker mAdd = mAMap.addMarker(new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                                    R.drawable.pass))).title("" + (mCurrentOperatorPos + 1)).draggable(true)
                            .position(ll).zIndex(mCurrentOperatorPos + 3));
                    mMarkers.add(mCurrentOperatorPos + 1, mAdd);
                    hideList();
                    mCurrentOperator = OPERATOR_NONE;
                    hideTitleHint();
                    mMapClick = MAP_CLICK_NONE;
                }
            }
            break;
        }
    }

    /**
     * Created once by getRightViewClickListener and reused afterwards.
     */
    private AbstractBaseAdapter.OnViewClickListener mRightClickListener;

    private AbstractBaseAdapter.OnViewClickListener getRightViewClickListener() {
        if (mRightClickListener == null) {
            mRightClickListener = new AbstractBaseAdapter.OnViewClickListener() {

                @Override
                public void onViewClick(int which, final int pos) {

                    // Row taps are ignored while a drag or add is running. Otherwise the row index
                    // becomes the operation target before the option dialog opens.
                    if (mCurrentOperator == OPERATOR_NONE) {
                        mCurrentOperatorPos = pos;
                        showOperatorDialog(pos);
                    }
                }
            };
        }
        return mRightClickListener;
    }

    /**
     * 右侧列表添加临时点,选择操作进行中
     */
    private void notifyAddTempRight() {
        // Shows one extra row for the point being added. With 4 points and mCurrentOperatorPos 1,
        // the adapter gets [0, 1, 2, 3, 4] with the placeholder at row 2. The static position is
        // set before the data change so the redraw sees it.
        List<Integer> positions = new ArrayList<Integer>();
        int size = pois.size() + 1;
        for (int i = 0; i < size; i++) {
            positions.add(i);
        }
        AdjustRightAdapter.setTempPos(mCurrentOperatorPos + 1);
        if (mPointsAdatper != null) {
            mPointsAdatper.setItems(positions);
            mPointsAdatper.notifyDataSetChanged();
        }
    }

    /**
     * 右侧列表移除临时点,通知数据更新
     */
    private void notifyRemoveAddTempRight() {
        // Rebuilds the rows to exactly one per point and clears the placeholder with -1. Used
        // after cancelling an add and, through notifyAddList, after a confirmed add or a delete.
        List<Integer> positions = new ArrayList<Integer>();
        int size = pois.size();
        for (int i = 0; i < size; i++) {
            positions.add(i);
        }
        AdjustRightAdapter.setTempPos(-1);
        if (mPointsAdatper != null) {
            mPointsAdatper.setItems(positions);
            mPointsAdatper.notifyDataSetChanged();
        }
    }

    private void notifyAddList() {
        notifyRemoveAddTempRight();
    }

    @Override
    public void onMapLoaded() {
        // Applies the bounds computed by initMarker when the map was not yet loaded at that time.
        changeMapBounds();
    }

    @Override
    public void onMapClick(LatLng point) {

        // Each tap in add mode moves the flag to the tap, centres the map, passes the tap to the
        // small map with mCurrentOperatorPos, and starts a new search there.
        switch (mMapClick) {
        case MAP_CLICK_PASS:
            if (!mPassTempMarker.isVisible()) {
                mPassTempMarker.setVisible(true);
            }
            mPassTempMarker.setPosition(point);

            changeCenter(point);

            mSmallMap.changeTempFlick(mCurrentOperatorPos, point);

            startSearch(point);

            break;
        case MAP_CLICK_NONE:
            break;
        }
    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // The marker's index in mMarkers is the point index, which the small map uses to move its
        // copy. A search at the drop spot then opens the panel. pois keeps the old coordinates
        // until confirm.
        changeCenter(marker.getPosition());
        mSmallMap.changePoint(marker.getPosition(), mMarkers.indexOf(marker));

        startSearch(marker.getPosition());
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        // A direct drag starts a new drag operation only when the hint row is fully hidden. During
        // a drag, only the operated marker stays draggable, so a second drag of it just moves it
        // and searches again.
        int pos = mMarkers.indexOf(marker);

        if (mHintTitleState == STATE_HIDE) {
            mCurrentOperatorPos = pos;
            showTitleHint(OPERATOR_DRAG, pos);
            disableOtherDrag(marker); // 禁止其他标记可拖动
            mCurrentOperator = OPERATOR_DRAG;
            mCurrentPoi = null;

            // 小视图
            mSmallMap.startFlick(pos);

            // 右侧子项动画
            listSelectAnim();
        }

        PoiItem item = pois.get(pos);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only recentres on the tapped marker. Returning true marks the click as handled, so the
        // map's default marker-click behaviour does not run.
        mAMap.animateCamera(CameraUpdateFactory.changeLatLng(marker.getPosition()));
        return true;
    }

    /**
     * 列表移动操作 确定是否交换
     */
    private void showSwapDialog(final int sign) {
        // 列表子项动画
        listSelectAnim();
        // 小视图
        mSmallMap.startFlick(mCurrentOperatorPos);

        // sign is -1 or 1, and the message names the target index mCurrentOperatorPos + sign; for
        // example, point 2 with sign -1 names position 1. The row and small-map point are
        // highlighted before the dialog and un-highlighted whichever button is pressed.
        showInfo("当前点将移动到途径点" + (mCurrentOperatorPos + sign) + "的位置",
                new AbstractBaseActivity.OnDialogClicked() {

            @Override
            public void onConfirm() {
                // Swaps in pois and mMarkers first, then on the small map, all using the unchanged
                // mCurrentOperatorPos.
                swapPostion(sign);

                // 交换小视图标点
                mSmallMap.swapPoint(mCurrentOperatorPos, sign);

                listChildUnselectAnim();

                mSmallMap.stopFlick(mCurrentOperatorPos);
            }

            @Override
            public void onCancel() {
                listChildUnselectAnim();
                mSmallMap.stopFlick(mCurrentOperatorPos);
            }
        });
    }

    /**
     * 交换点位置
     * 
     * @param sign -1与前一个点交换,1与后一个点交换
     */
    private void swapPostion(int sign) {
        // Swaps the same two indexes in pois and in mMarkers so the lists stay aligned. Only the
        // list order changes; each marker keeps its icon, title and map position.
        int p1 = mCurrentOperatorPos;
        int p2 = mCurrentOperatorPos + sign;

        PoiItem temp = pois.get(p1);
        pois.set(p1, pois.get(p2));
        pois.set(p2, temp);

        Marker tempMark = mMarkers.get(p1);
        mMarkers.set(p1, mMarkers.get(p2));
        mMarkers.set(p2, tempMark);
    }

    /**
     * 删除选定的途经点
     */
    private void showRemoveDialog() {
        // 列表子项动画
        listSelectAnim();
        // 小视图
        mSmallMap.startFlick(mCurrentOperatorPos);

        showInfo("删除该途径点?", new AbstractBaseActivity.OnDialogClicked() {

            @Override
            public void onConfirm() {
                // Removes the same index from pois and mMarkers and takes the marker off the map.
                // It then rebuilds the side rows and reframes the camera. mCurrentOperator stays
                // OPERATOR_NONE throughout.
                pois.remove(mCurrentOperatorPos);
                Marker m = mMarkers.remove(mCurrentOperatorPos);
                if (m != null) {
                    m.remove();
                    m.destroy();
                }

                // 小视图
                mSmallMap.removePoint(mCurrentOperatorPos);

                notifyAddList();
                zoomPoints();
            }

            @Override
            public void onCancel() {
                listChildUnselectAnim();

                mSmallMap.stopFlick(mCurrentOperatorPos);
            }
        });
    }

    /**
     * 自定义添加,取消提示
     */
    private void showAddNullDialog() {
        // Confirm abandons the add the same way the cancel button does. Cancel leaves the
        // operation running so the user can still pick a point.
        showInfo("添加未完成，是否退出", new AbstractBaseActivity.OnDialogClicked() {

            @Override
            public void onConfirm() {
                // 确定退出,移除临时点
                changeDrag(true);
                zoomPoints();

                // 取消h移除临时点
                mPassTempMarker.setPosition(null);
                mPassTempMarker.setVisible(false);

                // 取消小地图临时点闪烁
                mSmallMap.removeTempFlick();

                hideList();
                notifyRemoveAddTempRight();
                mCurrentOperator = OPERATOR_NONE;
                hideTitleHint();
                mMapClick = MAP_CLICK_NONE;

            }

            @Override
            public void onCancel() {
                // 取消保留列表
            }
        });
    }

    /**
     * 自定义拖动,取消提示
     */
    private void showDragNullDialog() {
        // The wording names the start for index 0, the end for the last index, and a pass point
        // otherwise.
        String hint = "途径点未改变,是否退出修改";
        if (mCurrentOperatorPos == 0) {
            hint = "起点未改变,是否退出修改";
        } else if (mCurrentOperatorPos == pois.size() - 1) {
            hint = "终点未改变,是否退出修改";
        }
        showInfo(hint, new AbstractBaseActivity.OnDialogClicked() {

            @Override
            public void onConfirm() {
                // Confirm restores the marker from pois, which still holds the pre-drag point, and
                // ends the operation.
                changeDrag(true);
                zoomPoints();

                LatLng chBackLatLng = new LatLng(pois.get(mCurrentOperatorPos).getLat(), pois
                        .get(mCurrentOperatorPos).getLng());
                mMarkers.get(mCurrentOperatorPos).setPosition(chBackLatLng);

                mSmallMap.stopFlick(mCurrentOperatorPos);
                mSmallMap.backPosition(mCurrentOperatorPos);

                listChildUnselectAnim();
                hideList();
                mCurrentOperator = OPERATOR_NONE;
                hideTitleHint();

            }

            @Override
            public void onCancel() {
                // 取消保留列表
            }
        });
    }

    /**
     * 显示对应点选项dialog
     * 
     * @param pos 点位置
     */
    private void showOperatorDialog(final int pos) {
        // Trip mode 1 passes 6 as endLimit to the dialog builder; other modes pass
        // Integer.MAX_VALUE. In the callback, 0 closes, 1 starts a drag, 2 and 3 ask to swap with
        // the previous or next point, 4 starts an add after pos, and 5 asks to delete.
        int endLimit = Integer.MAX_VALUE;
        if (NaviDataEngine.getTripMode() == 1) {
            endLimit = 6;
        }
        DialogUtil.showAdjustPointDialong(mContext, pois.size(), pos, endLimit,
                new AdjustOperatorView.OnViewClickListener() {

            @Override
            public void onViewClick(int which) {
                switch (which) {
                case 0: // 取消
                    mCurrentOperator = OPERATOR_NONE;
                    break;
                case 1: // 拖动
                    // A drag started from the dialog leaves only this marker draggable and zooms
                    // to level 16 on it.
                    mCurrentOperator = OPERATOR_DRAG;
                    showTitleHint(OPERATOR_DRAG, pos);// 设置提示

                    disableOtherDrag(pos); // 禁止其他标记可拖动

                    // 小视图
                    mSmallMap.startFlick(pos);

                    zoomCenter(16, pos);

                    // 右侧子项动画
                    listSelectAnim();

                    mCurrentPoi = null;

                    break;
                case 2:// 后退
                    showSwapDialog(-1);
                    break;
                case 3: // 前进
                    showSwapDialog(1);
                    break;
                case 4:
                    // showTitleHint gets 0, which matches neither case there, so the default
                    // tap-to-add text appears. All markers are locked, map taps now place the
                    // flag, and a placeholder row appears after pos.
                    mCurrentOperator = OPERATOR_ADD;
                    showTitleHint(0, pos);
                    // 禁止所有标记拖动
                    changeDrag(false);
                    mMapClick = MAP_CLICK_PASS;

                    mCurrentPoi = null;
                    
                    notifyAddTempRight();
                    break;
                case 5: // 删除
                    showRemoveDialog();
                    break;
                }
            }
        });
    }

    /**
     * Built once; the small map's close control collapses it through hideSmallMap.
     */
    private AdjustSmallMap.OnViewClickListener getSmallMapCloseListener() {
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
                public void onViewClick(int type, PoiItem item) {
                    // type 0 hides the list. Type 1 shows the list and takes the item if there is one. Type 3
                    // takes the item and moves the camera and the current marker to it. The item
                    // itself is modified: its type is 1 for trip mode 1 and 2 otherwise.
                    switch (type) {
                    case 0:
                        hideList();
                        break;

                    case 1:
                        showList();
                        if (item == null) {
                            break;
                        }
                        mCurrentPoi = item;
                        if (NaviDataEngine.getTripMode() == 1) {
                            mCurrentPoi.setType(1);
                        } else {
                            mCurrentPoi.setType(2);
                        }
                        break;

                    case 3:
                        mCurrentPoi = item;
                        if (NaviDataEngine.getTripMode() == 1) {
                            mCurrentPoi.setType(1);
                        } else {
                            mCurrentPoi.setType(2);
                        }

                        LatLng ll = new LatLng(item.getLat(), item.getLng());
                        CameraUpdate u = CameraUpdateFactory.changeLatLng(ll);
                        mAMap.animateCamera(u);
                        if (mCurrentOperator == OPERATOR_ADD) {
                            mPassTempMarker.setPosition(ll);
                        } else {
                            // Outside add mode, the marker at mCurrentOperatorPos moves to the
                            // pick, so it matches the point that confirm commits.
                            mMarkers.get(mCurrentOperatorPos).setPosition(ll);
                        }

                        break;

                    }
                }
            };
        }
        return amlListener;

    }

    private void changeCenter(LatLng latlng) {
        CameraUpdate u = CameraUpdateFactory.changeLatLng(latlng);
        mAMap.animateCamera(u);
    }
    
    private void changeCenter(int pos){
        changeCenter(new LatLng(pois.get(pos).getLat(), pois.get(pos).getLng()));
    }

    private void changeDrag(boolean isDrag) {
        // Sets draggability on every tracked marker. The temporary add flag is not in mMarkers and
        // is unaffected.
        for (Marker m : mMarkers) {
            if (m != null) {
                m.setDraggable(isDrag);
            }
        }
    }

    private void disableOtherDrag(Marker current) {
        // Locks all markers first, then unlocks this one; the reverse order would leave it locked.
        changeDrag(false);
        current.setDraggable(true);
    }

    private void disableOtherDrag(int position) {
        changeDrag(false);
        mMarkers.get(position).setDraggable(true);
    }

    /**
     * 缩放地图以显示多标记
     */
    private void zoomPoints() {

        // Rebuilds mBounds from the current pois, so added, removed or committed points are
        // included, then animates to them with padding 30.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (PoiItem item : pois) {
            builder.include(new LatLng(item.getLat(), item.getLng()));
        }
        mBounds = builder.build();
        CameraUpdate u = CameraUpdateFactory.newLatLngBounds(mBounds, 30);
        mAMap.animateCamera(u);
    }

    /**
     * 缩放地图并置中
     * 
     * @param zoomScale
     * @param latlng
     */
    private void zoomCenter(float zoomScale, LatLng latlng) {
        CameraUpdate u = CameraUpdateFactory.newLatLngZoom(latlng, zoomScale);
        mAMap.animateCamera(u);

    }
    
    private void zoomCenter(float zoomScale, int pos){
        PoiItem item = pois.get(pos);
        zoomCenter(zoomScale, new LatLng(item.getLat(), item.getLng()));
    }

    /**
     * 显示标题提示
     * 
     * @param operatorId
     */
    private void showTitleHint(int operatorId, int position) {

        // The text defaults to the add prompt; drag picks start, end or pass wording by position.
        // The text always updates, but the fade runs only from STATE_HIDE. The hint row fades in
        // while the normal title fades out over 200 ms; then the title is set invisible and the
        // state becomes SHOW.
        String hintTitle = "点击地图添加途径点";
        switch (operatorId) {
        case OPERATOR_DRAG:
            hintTitle = "拖动途径点，改变途径点位置";
            if (position == 0) {
                hintTitle = "拖动起点，改变起点位置";
            } else if (position == pois.size() - 1) {
                hintTitle = "拖动终点，改变终点位置";
            }
            break;
        case OPERATOR_ADD:
            hintTitle = "修改途径点";
            break;
        }

        tvHint.setText(hintTitle);
        if (mHintTitleState == STATE_HIDE) {
            mHintTitleState = STATE_SHOWING;
            llHintTitle.setVisibility(View.VISIBLE);

            // 动画
            AlphaAnimation anim1 = new AlphaAnimation(0, 1);
            anim1.setDuration(ANIM_TIME);
            anim1.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing the finished fades leaves the views showing their plain visibility.
                    mHintTitleState = STATE_SHOW;
                    llTitle.setVisibility(View.INVISIBLE);
                    llHintTitle.clearAnimation();
                    llTitle.clearAnimation();
                }
            });
            AlphaAnimation anim2 = new AlphaAnimation(1, 0);
            anim2.setDuration(ANIM_TIME);
            llHintTitle.startAnimation(anim1);
            llTitle.startAnimation(anim2);
        }
    }

    private void hideTitleHint() {
        // Runs only from STATE_SHOW; a call during the fade-in does nothing. The normal title is
        // made visible before it fades in, and the hint row becomes GONE when the fade ends.
        if (mHintTitleState == STATE_SHOW) {
            mHintTitleState = STATE_HIDEING;
            llTitle.setVisibility(View.VISIBLE);

            // 动画
            AlphaAnimation anim1 = new AlphaAnimation(1, 0);
            anim1.setDuration(ANIM_TIME);
            anim1.setAnimationListener(new Animation.AnimationListener() {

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
            AlphaAnimation anim2 = new AlphaAnimation(0, 1);
            anim2.setDuration(ANIM_TIME);
            llHintTitle.startAnimation(anim1);
            llTitle.startAnimation(anim2);
        }
    }

    private void showList() {
        // Runs only from GONE. The panel becomes visible and slides up over 200 ms from 1.1 of its
        // own height below its place.
        if (amlList.getVisibility() == View.GONE) {
            amlList.setVisibility(View.VISIBLE);
            TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.1f,
                    Animation.RELATIVE_TO_SELF, 0);

            anim.setDuration(ANIM_TIME);
            anim.setAnimationListener(new Animation.AnimationListener() {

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
            amlList.startAnimation(anim);
        }
    }

    private void hideList() {
        // Slides down by 1.1 of its own height and becomes GONE only when the slide ends; until
        // then it still reads VISIBLE.
        if (amlList.getVisibility() == View.VISIBLE) {
            TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1.1f);
            anim.setDuration(ANIM_TIME);
            anim.setAnimationListener(new Animation.AnimationListener() {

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
            amlList.startAnimation(anim);
        }
    }

    private void hideSmallMap() {
        // Collapses the small map toward its top-left corner while fading in the button that
        // reopens it. The state goes SHOW, then HIDEING, then HIDE at the end.
        if (mSmallMapState == STATE_SHOW) {
            mSmallMapState = STATE_HIDEING;
            ivSmallMap.setVisibility(View.VISIBLE);

            AlphaAnimation alphaIn = new AlphaAnimation(0, 1);
            alphaIn.setDuration(ANIM_TIME);

            ScaleAnimation scaleOut = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
            scaleOut.setDuration(ANIM_TIME);
            scaleOut.setAnimationListener(new Animation.AnimationListener() {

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

            ivSmallMap.startAnimation(alphaIn);
            mSmallMap.startAnimation(scaleOut);
        }
    }

    private void showSmallMap() {
        // Reverse of hideSmallMap: grows the small map from its top-left corner while fading the
        // reopen button out, then hides that button and sets the state to SHOW.
        if (mSmallMapState == STATE_HIDE) {
            mSmallMapState = STATE_SHOWING;
            AlphaAnimation alphaOut = new AlphaAnimation(1, 0);
            alphaOut.setDuration(ANIM_TIME);
            mSmallMap.setVisibility(View.VISIBLE);

            ScaleAnimation scaleIn = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
            scaleIn.setDuration(ANIM_TIME);
            scaleIn.setAnimationListener(new Animation.AnimationListener() {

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

            ivSmallMap.startAnimation(alphaOut);
            mSmallMap.startAnimation(scaleIn);
        }
    }

    // 子项动画效果
    private void listSelectAnim() {
        // getChildAt counts rows currently on screen, so the first visible position is subtracted
        // to find the row for mCurrentOperatorPos.
        final View childView = lvPoints.getChildAt(mCurrentOperatorPos - lvPoints.getFirstVisiblePosition());
        // The row for this point is off screen, so there is nothing to animate.
        if (childView == null) {
            return;
        }
        final View tv = childView.findViewById(R.id.iv_adjust_point_pass);
        // Shrinks the row's icon to half size in 100 ms, then grows it to 0.8 and holds it there
        // with fillAfter, marking the row as selected until listChildUnselectAnim.
        ScaleAnimation bigAnim = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        bigAnim.setDuration(100);
        bigAnim.setFillAfter(true);

        final ScaleAnimation littleAnim = new ScaleAnimation(0.5f, 0.8f, 0.5f, 0.8f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        littleAnim.setDuration(100);
        littleAnim.setFillAfter(true);
        bigAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tv.startAnimation(littleAnim);
            }
        });
        tv.startAnimation(bigAnim);
    }

    private void listChildUnselectAnim() {
        final View childView = lvPoints.getChildAt(mCurrentOperatorPos - lvPoints.getFirstVisiblePosition());
        if (childView == null) {
            return;
        }
        final View tv = childView.findViewById(R.id.iv_adjust_point_pass);

        // Reverses the selection mark: 0.8 to 0.5, then back to full size, and clears the
        // animation at the end so no scale remains.
        ScaleAnimation littleAnim = new ScaleAnimation(0.8f, 0.5f, 0.8f, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        littleAnim.setDuration(100);
        littleAnim.setFillAfter(true);
        final ScaleAnimation bigAnim = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        bigAnim.setDuration(100);

        littleAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tv.startAnimation(bigAnim);
            }
        });
        bigAnim.setAnimationListener(new Animation.AnimationListener() {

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
        tv.startAnimation(littleAnim);
    }

    /**
     * 搜索车辆,寻找最佳位置
     */
    private void startSearch(LatLng originPoint) {
        // Each search gets a fresh random id.
        String poiId = UUID.randomUUID().toString();
        startCar(poiId, originPoint);
    }

    /**
     * 途经点及修改起点终点都计算车辆
     * 
     * @param poiId
     * @param originPoint
     */
    private void startCar(String poiId, LatLng originPoint) {
        showList();

        // Tells the panel what the search is for: -1 when dragging the start, -2 when dragging the
        // end, the point index for a pass point or an add, and -100 when no operation runs. With 5
        // points, dragging index 4 sends -2; adding after index 0 sends 0.
        int operatorPos = -100;
        // 自定义寻找车辆操作的操作行为
        if (mCurrentOperator == OPERATOR_DRAG) {
            // 起点为-1,终点为-2
            if (mCurrentOperatorPos == 0) {
                operatorPos = -1;
            } else if (mCurrentOperatorPos == pois.size() - 1) {
                operatorPos = -2;
            } else {
                operatorPos = mCurrentOperatorPos;
            }
        } else if (mCurrentOperator == OPERATOR_ADD) {
            operatorPos = mCurrentOperatorPos;
        }

        amlList.startCarSearch(operatorPos, originPoint);
    }


    /**
     * 重新路线规划
     */
    private void reCalRoute() {
        // Hands the edited list to the engine before planning; saveLine later reads it back from
        // there.
        showFullLoading();
        // 重设数据
        NaviDataEngine.setData(pois);
        carRoute();
    }

    /**
     * 开始执行多点路线规划
     */
    private void carRoute() {
        // Registers a listener, then starts the calculation. A return of 1 from multiRouteCal
        // means the request started and the result arrives through the listener; any other value
        // is shown at once as a failure code. Retry calls carRoute again, which registers a new
        // listener.
        RouteEngine engine = RouteEngine.getInstance(mContext);
        engine.setOnRouteCalListener(new RouteEngine.OnRouteCalListener() {

            @Override
            public void onMultiRoutesSuccess(int[] routeIds) {
                // The listener is removed before saving and navigating, so it does not hear later
                // calculations.
                RouteEngine.getInstance(mContext).removeRouteCalListener(); // 移除路线计算监听
                // 保存路线
                saveLine();
                // 清除城镇缓存
                MeteorologyRequestService.getInstance().removeTownCache();
                // 跳转到路线显示
                toRouteActivity();
            }

            @Override
            public void onFail(int code) {
                hideFullLoading();
                showFailDialog(code, "取消", "重试", new AbstractBaseActivity.OnDialogClicked() {

                    @Override
                    public void onConfirm() {
                        carRoute();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                RouteEngine.getInstance(mContext).removeRouteCalListener(); // 移除路线计算监听
            }

        });

        int success = RouteEngine.getInstance(mContext).multiRouteCal();
        if (success != 1) {
            hideFullLoading();
            showFailDialog(success, "取消", "重试", new AbstractBaseActivity.OnDialogClicked() {

                @Override
                public void onConfirm() {
                    carRoute();
                }

                @Override
                public void onCancel() {
                }
            });

        }
    }

    private void toRouteActivity() {
        // CLEAR_TOP with SINGLE_TOP returns to a RouteActivity already in the task, closing the
        // screens above it, and delivers the intent to that instance instead of creating a new
        // one.
        setResult(10087);
        Intent intent = new Intent(mContext, RouteActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void saveLine() {
        // Saves the list held by the engine, which reCalRoute set to the edited points.
        DaoEngine.savePath(NaviDataEngine.getPathPoint());
    }

}
