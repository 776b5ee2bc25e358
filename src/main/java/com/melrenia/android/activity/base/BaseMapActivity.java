/*
 * Hosts an AMap map view in an activity and attaches a continuous high-accuracy location client to
 * it, leaving map setup, events and data to subclasses through abstract hooks. initView obtains
 * the map from the layout and must run before initData, which configures the location client, adds
 * the position marker, moves the camera and then calls initMapData. Each successful fix goes
 * through one shared listener that moves the marker and pushes the coordinates to NaviDataEngine,
 * AppConfig and MessageService. The lifecycle methods forward to the MapView and, when isOpenLoc
 * is true, start and stop location updates.
 */
package com.melrenia.android.activity.base;

import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.model.NaviLatLng;
import com.melrenia.android.common.AppConfig;
import com.melrenia.android.engine.NaviDataEngine;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.service.MessageService;
import com.melrenia.android.util.ConstLatLng;
import com.melrenia.android.util.ToastUtil;

/**
 * 地图基类，一些地图公共的方法都封装在这里
 */
public abstract class BaseMapActivity extends BaseActivity implements AMap.OnMapLoadedListener {

    /**
     * 高德地图view
     */
    protected MapView mAMapView;
    /**
     * Map controller taken from mAMapView in initView; every later map call goes through it.
     */
    protected AMap mAMap;

    /**
     * GPS位置
     */
    protected AMapLocation mLocation;

    /**
     * Created in initData only when isShowGpsMarker returns true, then moved to each successful
     * fix.
     */
    protected Marker mGPSMarker;

    /**
     * 定位功能
     */
    protected AMapLocationClient mLocationClient = null;
    protected AMapLocationListener mLocationListener = null;
    protected AMapLocationClientOption mLocationOption = null;
    /**
     * Latest successful fix as a navigation coordinate, rebuilt on every fix.
     */
    private NaviLatLng mMyLocation = null;

    /**
     * Set by onMapLoaded and never reset here, so it stays true once the map has finished loading.
     */
    protected boolean isMapLoaded = false;

    @Override
    protected void initView(Bundle savedInstanceState) {
        mAMapView = (MapView) this.findView(R.id.mv_map);
        mAMap = mAMapView.getMap();
        // Hands the saved state to the MapView so it can restore itself; the other lifecycle
        // methods below forward to the view the same way.
        mAMapView.onCreate(savedInstanceState);
        mAMap.setOnMapLoadedListener(this); // 设置地图加载监听回调
        initMapView();
    }

    @Override
    protected void initEvent() {
        // 地图的事件绑定方法
        initMapEvent();
    }

    @Override
    protected void initData() {
        // 隐藏自带的定位按钮
        mAMap.getUiSettings().setMyLocationButtonEnabled(false);
        // 定位服务的初始化
        mLocationClient = new AMapLocationClient(this.getApplicationContext());
        // The listener is built once and reused, so a client created again still reports to the
        // same instance.
        mLocationClient.setLocationListener(this.getLocationListener());
        // 初始化定位参数
        if (!isResetLocation()) {
            // Returning true from isResetLocation skips this block, leaving mLocationOption null
            // and the client without the options set here; with them, fixes arrive about every 10
            // seconds (10000 ms).
            mLocationOption = new AMapLocationClientOption();
            // 设置定位模式为高精度模式，
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置是否返回地址信息
            mLocationOption.setNeedAddress(true);
            // 设置是否只定位一次
            mLocationOption.setOnceLocation(false);
            // 设置是否强制刷新WIFI
            mLocationOption.setWifiActiveScan(true);
            // 设置是否允许模拟位置，不允许模拟位置
            mLocationOption.setMockEnable(false);
            // 设置定位间隔,单位毫秒
            mLocationOption.setInterval(10000);
            // 设置是否开启陀螺仪传感器
            mLocationOption.setSensorEnable(true);
            // 给定位客户端对象设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
        }

        // 显示当前位置标志
        if (isShowGpsMarker()) {
            // Anchor (0.5, 0.5) centres the icon on the coordinate it marks.
            mGPSMarker = mAMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.location_marker)))
                    .anchor(0.5f, 0.5f));
        }

        if (isMoveToHZ()) {
            // Jumps without animation to ConstLatLng.HANGZHOU at zoom 10, with no tilt or bearing.
            CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition(ConstLatLng.HANGZHOU, 10f, 0f, 0f));
            mAMap.moveCamera(cu);
        }

        // Runs last, after the marker, camera and location options exist; location updates
        // themselves start only in onResume.
        initMapData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mAMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAMapView.onPause();
        // Updates run only between onResume and onPause, and only when isOpenLoc is true;
        // mLocationClient must already exist from initData.
        if(this.isOpenLoc())
            mLocationClient.stopLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAMapView.onResume();
        if(this.isOpenLoc())
            mLocationClient.startLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAMapView.onDestroy();
        if(this.isOpenLoc())
            mLocationClient.onDestroy();
    }

    /**
     * Subclasses return false to keep the map's own starting camera instead of the jump in
     * initData.
     */
    protected boolean isMoveToHZ(){
        return true;
    }


    protected boolean isResetLocation() {
        return false;
    }

    /**
     * 地图初始化
     */
    protected abstract void initMapView();

    /**
     * 地图方法的事件初始化
     */
    protected abstract void initMapEvent();

    protected abstract boolean isOpenLoc();

    protected abstract void initMapData();

    @Override
    public void onMapLoaded() {
        isMapLoaded = true;
    }

    private AMapLocationListener getLocationListener() {
        if (mLocationListener == null) {
            mLocationListener = new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation location) {
                    // Error code 0 marks a usable fix; a null fix or any other code only shows a
                    // toast and speaks the same message, leaving every stored position unchanged.
                    if (location != null && location.getErrorCode() == 0) {
                        mMyLocation = new NaviLatLng(location.getLatitude(), location.getLongitude());

                        if (isShowGpsMarker()) {
                            mGPSMarker.setPosition(new LatLng(mMyLocation.getLatitude(), mMyLocation.getLongitude()));
                        }
                        NaviDataEngine.setLoc(mMyLocation);
                        mLocation = location;
                        //存储Loction到本地
                        Location loc = new Location("");
                        loc.setLatitude(location.getLatitude());
                        loc.setLongitude(location.getLongitude());
                        // Stores only latitude and longitude under DEFALUT_LOCATATION, so each fix
                        // overwrites the previous one.
                        AppConfig.getInstance(mContext).saveLocation("DEFALUT_LOCATATION", loc);
                        MessageService.setLocation(loc);
                        // Runs after all stores are updated, so an override already sees mLocation
                        // equal to this fix.
                        afterShowLocation(location);
                    } else {
                        ToastUtil.showShort(mContext, "定位出现异常");
                        playText("定位出现异常");
                    }
                }
            };
        }
        return mLocationListener;
    }

    /**
     * These three helpers ignore isOpenLoc and need initData to have created the client.
     */
    protected void openLocation() {
        mLocationClient.startLocation();
    }

    protected void stopLocation() {
        mLocationClient.stopLocation();
    }

    protected void destoryLocation() {
        mLocationClient.onDestroy();
    }

    /**
     * Empty by default; called once per successful fix.
     */
    protected void afterShowLocation(AMapLocation location){

    }


    /**
     * Read both in initData and on every fix; returning false means no marker is added and none is
     * moved.
     */
    protected boolean isShowGpsMarker() {
        return true;
    }

}
