/*
 * Measures a path on an AMap map from the points the user taps. It draws markers at each point,
 * green geodesic lines between them, and a label at the last point with the summed distance.
 * mPoints keeps every tapped point in order, while mPosition counts how many of them are drawn.
 * Undo and redo move mPosition and redraw that prefix; clear sets it to 0. After any of these,
 * mOperatorState is STATE_DO, so the next tap first cuts mPoints down to mPosition and then adds
 * the new point. mMarkers and mLines hold the drawn overlays so clearDotAndLine can remove them
 * all.
 */
package com.melrenia.android.activity;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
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
import com.melrenia.android.activity.base.BaseMapActivity;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.util.NumberUtil;
import com.melrenia.android.view.DistanceMarkerView;
import com.melrenia.android.view.ScaleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 量距的activity
 *
 */
public class DistanceActivity extends BaseMapActivity implements
        AMap.OnCameraChangeListener, AMap.OnMapClickListener {
    private ImageView ivLoc;
    private ScaleView svScale;
    private TextView tvClear;

    // map marker
    private Marker mDistanceMarker;
    private LinearLayout llOperator;
    private TextView tvUndo;
    private TextView tvRedo;

    public static final String TAG = "DistanceActivity";

    /**
     * Every tapped point in tap order; it can hold more points than are drawn after an undo, which
     * is what lets redo restore them.
     */
    private List<LatLng> mPoints = new ArrayList<LatLng>();
    /**
     * Drawn markers, with red at both ends and green in between; the last entry is always the
     * latest drawn point, which onMapClick uses as the start of the next line.
     */
    private List<Marker> mMarkers = new ArrayList<Marker>();
    private List<Polyline> mLines = new ArrayList<Polyline>();
    /**
     * Running total in meters from AMapUtils.calculateLineDistance; clearDotAndLine resets it to 0
     * before any full redraw.
     */
    private float mDistance;

    /**
     * Number of leading entries of mPoints currently on the map, kept within 0 to mPoints.size()
     * by reDraw(int).
     */
    private int mPosition = 0;

    /**
     * STATE_DO after undo, redo or clear, so the next tap first drops the points beyond mPosition.
     */
    private int mOperatorState = 0; //0 = add ,1= do while add

    private static final int STATE_ADD = 0;

    private static final int STATE_DO = 1;

    /**
     * 改变地图尺寸的
     */
    private boolean isZoomBy = false;

    @Override
    protected int getStatusColor() {
        return getResources().getColor(R.color.gray_f7);
    }

    @Override
    protected boolean isCheckTripMode() {
        return false;
    }

    @Override
    protected boolean isOpenLoc() {
        return false;
    }

    @Override
    protected int getTitleId() {
        return R.layout.distance_title;
    }

    @Override
    protected int getContentId() {
        return R.layout.distance_content;
    }

    @Override
    protected int getBottomId() {
        return -1;
    }

    @Override
    protected void initMapView() {
        ivLoc = (ImageView) findView(R.id.iv_distance_loc);
        tvClear = (TextView) findView(R.id.tv_distance_clear);
        svScale = (ScaleView) findView(R.id.sv_scale);
        llOperator = (LinearLayout) findView(R.id.ll_distance_menu);

        tvUndo = (TextView) findView(R.id.tv_distance_undo);
        tvRedo = (TextView) findView(R.id.tv_distance_redo);
    }

    @Override
    protected void initMapEvent() {
        ivLoc.setOnClickListener(this);
        tvClear.setOnClickListener(this);
        mAMap.setOnMapClickListener(this);
        mAMap.setOnCameraChangeListener(this);
        tvUndo.setOnClickListener(this);
        tvRedo.setOnClickListener(this);
    }

    @Override
    protected void initMapData() {
        // Undo, redo and clear stay hidden until the second point creates the first measured
        // segment.
        mContext = this;

        hideOperator();

    }

    @Override
    protected void onTClick(View v) {
        switch (v.getId()) {
            case R.id.iv_distance_loc:
                startLoc();
                break;
            case R.id.tv_distance_undo:
                reDraw(-1);
                break;
            case R.id.tv_distance_redo:
                reDraw(1);
                break;
            case R.id.tv_distance_clear:
                // Clear keeps mPoints, so redo can bring the points back one at a time from
                // position 0.
                mPosition = 0;
                clearDotAndLine();
                mOperatorState = STATE_DO;
                break;
            default:
                break;
        }
    }

    @Override
    protected void initUI() {
    }

    @Override
    protected void initTheme() {
    }

    /**
     * 显示量距的标注
     *
     * @param distance
     */
    private void showMarker(String distance, LatLng latlng) {
        DistanceMarkerView dmView = new DistanceMarkerView(mContext);
        dmView.setDistance(distance);
        if (mDistanceMarker == null) {
            mDistanceMarker = mAMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 1F)
                    .icon(BitmapDescriptorFactory.fromView(dmView))
                    .position(latlng));
        } else {
            mDistanceMarker.setIcon(BitmapDescriptorFactory.fromView(dmView));
            mDistanceMarker.setPosition(latlng);
            mDistanceMarker.setVisible(true);
        }
    }

    /**
     * 显示误操作
     */
    private void showOperator() {
        // Checks the current visibility first, so repeated calls change nothing.
        if (llOperator.getVisibility() == View.GONE) {
            llOperator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏误操作
     */
    private void hideOperator() {
        if (llOperator.getVisibility() == View.VISIBLE) {
            llOperator.setVisibility(View.GONE);
        }
    }

    /**
     * 重画
     *
     * @param position 1为下一步操作，-1为上一步操作
     */
    private void reDraw(int position) {
        mPosition += position;
        if (mPosition < 0) {
            mPosition = 0;
        } else if (mPosition > mPoints.size()) {
            mPosition = mPoints.size();
        } else {
            clearDotAndLine();
            // A step down to 0 only clears the map, since reDraw() needs at least one point for
            // its first marker.
            if (mPosition > 0 && mPosition <= mPoints.size()) {
                reDraw();
            }
            mOperatorState = STATE_DO;
        }
    }

    private void reDraw() {
        // subList is a view over mPoints; the caller guarantees mPosition is at least 1, so
        // points.get(0) exists.
        List<LatLng> points = mPoints.subList(0, mPosition);
        if (points.size() >= 2) {
            for (int i = 1; i < points.size(); i++) {
                mLines.add(mAMap.addPolyline(new PolylineOptions()
                        .add(points.get(i - 1), points.get(i)).width(8)
                        .setDottedLine(false).geodesic(true)
                        .color(Color.GREEN)));
                // The sum starts from the 0 left by clearDotAndLine, so mDistance again covers
                // exactly the drawn prefix.
                mDistance += AMapUtils.calculateLineDistance(points.get(i - 1), points.get(i));
            }
        }
        //添加首tiao marker
        mMarkers.add(mAMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                        .decodeResource(getResources(), R.drawable.red)))
                .title("red").anchor(0.5f, 0.5f).position(points.get(0))));
        //添加中间的markers
        if (points.size() > 2) {
            // Middle points get green markers, so with 4 points markers 2 and 3 are green and the
            // ends are red.
            for (int i = 1; i < points.size() - 1; i++) {
                mMarkers.add(mAMap.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                                .decodeResource(getResources(), R.drawable.green)))
                        .title("" + (mMarkers.size() - 1)).anchor(0.5f, 0.5f)
                        .position(points.get(i))));
            }
        }
        //添加最后一个
        if (points.size() >= 2) {
            mMarkers.add(mAMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                            .decodeResource(getResources(), R.drawable.red)))
                    .title("red").anchor(0.5f, 0.5f)
                    .position(points.get(points.size() - 1))));
        }
        //添加距离
        if (points.size() >= 2) {
            showMarker(NumberUtil.getDistance((int) mDistance), points.get(points.size() - 1));
        }
    }

    @Override
    public void onMapClick(LatLng latlng) {
        // After undo, redo or clear, the points beyond mPosition are dropped. For example, with 5
        // points and mPosition 3, the new tap becomes the fourth point instead of the sixth.
        if (mOperatorState == STATE_DO) {
            List<LatLng> pointsTemp = new ArrayList<LatLng>();
            for (int i = 0; i < mPosition; i++) {
                pointsTemp.add(mPoints.get(i));
            }
            mPoints = pointsTemp;
        }

        Marker marker = mAMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                        .decodeResource(getResources(), R.drawable.red)))
                .title("red").anchor(0.5f, 0.5f));// red
        marker.setPosition(latlng);

        mPoints.add(latlng);

        // The line starts at the last marker's position, which is the previously drawn point; the
        // first tap has no marker before it and draws no line.
        if (mMarkers.size() >= 1) {//按照设计需要2个点才能绘制线
            Marker lastMarker = mMarkers.get(mMarkers.size() - 1);
            mLines.add(mAMap.addPolyline(new PolylineOptions()
                    .add(lastMarker.getPosition(), latlng).width(8)
                    .setDottedLine(false).geodesic(true).color(Color.GREEN)));
        }

        if (!mMarkers.isEmpty()) {
            mDistance += AMapUtils.calculateLineDistance(mMarkers.get(mMarkers.size() - 1).getPosition(), latlng);
        }
        //最后一个点不是第一个点时设计
        if (mMarkers.size() >= 2) {
            Marker redMarker = mMarkers.remove(mMarkers.size() - 1);
            Marker marker1 = mAMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                            .decodeResource(getResources(), R.drawable.green)))
                    .title("" + (mMarkers.size() - 1)).anchor(0.5f, 0.5f));
            marker1.setPosition(redMarker.getPosition());
            redMarker.remove();
            mMarkers.add(marker1);
        }
        mMarkers.add(marker);
        // The distance label and the undo bar appear from the second point on, once there is a
        // segment to measure.
        if (mMarkers.size() >= 2) {
            showMarker(NumberUtil.getDistance((int) mDistance), latlng);
            showOperator();
        }

        // A normal tap leaves every point drawn and returns to STATE_ADD, so the next tap appends
        // without cutting anything.
        mPosition = mPoints.size();
        mOperatorState = STATE_ADD;
    }

    // ===========================camera event==============================
    @Override
    public void onCameraChange(CameraPosition arg0) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition arg0) {
        // The scale bar is refreshed after every camera move from the current zoom and AMap's
        // scale per pixel.
        svScale.setData(mAMap.getCameraPosition().zoom, mAMap.getScalePerPixel());
        if (!isZoomBy) {
            // Zooms in by three levels on the first settle only; the finish caused by this
            // animation then just updates the scale.
            CameraUpdate cameraUpdate = CameraUpdateFactory.zoomBy(3f);// 放大三级
            mAMap.animateCamera(cameraUpdate);
            isZoomBy = true;
        }
    }

    private void startLoc() {
        openLocation();

    }

    @Override
    protected void afterShowLocation(AMapLocation amapLocation) {
        // Centres the camera on the fix and then stops location, so each press of the locate
        // button moves the map once.
        CameraUpdate cameraUpdate = CameraUpdateFactory
                .changeLatLng(new LatLng(amapLocation.getLatitude(),
                        amapLocation.getLongitude()));// 移动到指定位置
        mAMap.animateCamera(cameraUpdate);
        stopLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destoryLocation();
    }

    /**
     * Removes the overlays, hides the label and zeroes the distance, but leaves mPoints and
     * mPosition to the caller.
     */
    private void clearDotAndLine() {
        for (Marker marker : mMarkers) {
            marker.remove();
            marker.destroy();
        }
        mMarkers.clear();
        for (Polyline polyline : mLines) {
            polyline.remove();
        }
        mLines.clear();
        mDistance = 0;
        if (mDistanceMarker != null) {
            mDistanceMarker.setPosition(null);
            mDistanceMarker.setVisible(false);
        }
    }
}
