/*
 * Wraps AMapHelper to run POI searches by coordinates or by keyword and one-shot location
 * requests. Each comes in three variants. The plain variant passes the caller's callback straight
 * through with a null request id. The Last variant tags each request with a fresh UUID and
 * forwards only results whose id still matches the newest one. The Once variant ignores calls
 * while an earlier request of the same kind is pending, using a state flag per kind. Coordinate
 * searches, keyword searches and location requests each have their own id and flag, so they never
 * filter or block one another.
 */
package com.melrenia.android.serve;

import android.content.Context;

import com.amap.api.maps.MapView;
import com.amap.api.services.core.LatLonPoint;
import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.serve.callback.AddressCallback;
import com.melrenia.android.serve.callback.LatLonCallback;
import com.melrenia.android.serve.callback.LocationCallback;
import com.melrenia.android.serve.callback.NaviPathCallback;
import com.melrenia.android.serve.callback.PoiCallback;
import com.melrenia.android.serve.vo.MyLocation;

import java.util.List;
import java.util.UUID;

/**
 * 功能:地图服务类
 */
public class MapService {
    /**
     * Marks a kind whose Once request has been sent and has not yet called back.
     */
    private static final int REQUEST_LOADING = 0;
    private static final int REQUEST_PREPARED = 1;

    private AMapHelper helper;
    private Context context;
    /**
     * Each holds the UUID of the newest Last request of its kind and is overwritten on every call.
     */
    private String poiId,keyId,locationId;
    /**
     * Each flag starts PREPARED and is set to LOADING only by the matching Once method.
     */
    private int mPoiState=REQUEST_PREPARED;
    private int mKeyState=REQUEST_PREPARED;
    private int mLocationState=REQUEST_PREPARED;
    /**
     * Every request goes through the one helper built here around the given map view.
     */
    public MapService(Context cxt, MapView mapView) {
        context = cxt;
        helper = new AMapHelper(context, mapView);
    }

    /**
     * 功能:获取Poi信息列表(根据经纬度)只接收最后一次请求
     *
     * @param latitude  纬度
     * @param longitude 经度
     * @param callback  回调接口
     */
    public void getPoisLast(double latitude, double longitude, final PoiCallback callback) {
        // Suppose call A gets id1 and call B gets id2 before A returns. When A's result arrives,
        // id1 no longer equals poiId and is dropped, and only B's result reaches its callback.
        poiId = UUID.randomUUID().toString();
        LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
        helper.boundSearch(latLonPoint, poiId, new PoiCallback() {
            @Override
            public void onSuccess(int code, String msg, String requestId, List<PoiItem> items) {
                // poiId is read when the result arrives, not when the request was made, which is
                // what lets a newer call make older results stale.
                if (poiId.equals(requestId)) {       //判断是否与当前保存的请求ID相同
                    callback.onSuccess(code, msg, requestId, items);
                }
            }

            @Override
            public void onFailed(int code, String msg, String requestId) {
                if (poiId.equals(requestId)) {       //判断是否与当前保存的请求ID相同
                    callback.onFailed(code, msg, requestId);
                }
            }
        });
    }

    /**
     * 功能:获取Poi信息列表(根据经纬度)
     *
     * @param latitude  纬度
     * @param longitude 经度
     * @param callback  回调接口
     */
    public void getPois(double latitude, double longitude, PoiCallback callback) {
        LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
        // A null id means no filtering: every result reaches the callback, including results from
        // overlapping calls.
        helper.boundSearch(latLonPoint, null, callback);
    }

    public void getPoisOnce(double latitude, double longitude, final PoiCallback callback) {
        // A call made while the flag is LOADING returns without sending a request and without
        // calling either callback method.
        if (mPoiState==REQUEST_LOADING){
            return;
        }else {
            mPoiState = REQUEST_LOADING;
            LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
            helper.boundSearch(latLonPoint, null, new PoiCallback() {
                @Override
                public void onSuccess(int code, String msg, String requestId, List<PoiItem> items) {
                    callback.onSuccess(code, msg, requestId, items);
                    // The flag is reset only after the caller's callback returns, so a getPoisOnce
                    // call made from inside that callback is still ignored.
                    mPoiState = REQUEST_PREPARED;
                }

                @Override
                public void onFailed(int code, String msg, String requestId) {
                    callback.onFailed(code, msg, requestId);
                    // The flag goes back to PREPARED only in these two methods, so the next
                    // request can go out only after the helper reports a result.
                    mPoiState = REQUEST_PREPARED;
                }
            });
        }
    }

    /**
     * 功能:获取Poi信息列表(根据关键字)只接收最后一次请求
     *
     * @param keyword  关键字
     * @param callback 回调接口
     */
    public void getPoisLast(String keyword, PoiCallback callback) {
        // Uses keyId, not poiId, so a coordinate search and a keyword search in flight together do
        // not discard each other's results.
        keyId = UUID.randomUUID().toString();
        helper.keySearch(keyword, keyId, new PoiCallback() {
            @Override
            public void onSuccess(int code, String msg, String requestId, List<PoiItem> items) {
                if (keyId.equals(requestId)) {
                    callback.onSuccess(code, msg, requestId, items);
                }
            }

            @Override
            public void onFailed(int code, String msg, String requestId) {
                if (keyId.equals(requestId)) {
                    callback.onFailed(code, msg, requestId);
                }
            }
        });
    }

    /**
     * 功能:获取Poi信息列表(根据关键字)
     *
     * @param keyword  关键字
     * @param callback 回调接口
     */
    public void getPois(String keyword, PoiCallback callback) {
        helper.keySearch(keyword, null, callback);
    }

    public void getPoisOnce(String keyword, final PoiCallback callback) {
        if (mKeyState==REQUEST_LOADING){
            return;
        }else {
            // Same guard as the coordinate version, but on mKeyState, so a pending coordinate
            // search does not block a keyword search.
            mKeyState = REQUEST_LOADING;
            helper.keySearch(keyword, null, new PoiCallback() {
                @Override
                public void onSuccess(int code, String msg, String requestId, List<PoiItem> items) {
                    callback.onSuccess(code, msg, requestId, items);
                    mKeyState = REQUEST_PREPARED;
                }

                @Override
                public void onFailed(int code, String msg, String requestId) {
                    callback.onFailed(code, msg, requestId);
                    mKeyState = REQUEST_PREPARED;
                }
            });
        }
    }

    /**
     * 功能:获取当前位置，只执行最后一次请求
     *
     * @param callback 回调接口
     */
    public void getLocationOnceLast(final LocationCallback callback) {
        locationId = UUID.randomUUID().toString();
        // Passes the same arguments as getLocationOnce, apart from the request id used to filter
        // stale results.
        helper.initLocation(0, true, locationId, new LocationCallback() {
            @Override
            public void onSuccess(int code, String msg, String requestId, MyLocation location) {
                if (locationId.equals(requestId)) {
                    callback.onSuccess(code, msg, requestId, location);
                }
            }

            @Override
            public void onFailed(int code, String msg, String requestId) {
                if (locationId.equals(requestId)) {
                    callback.onFailed(code, msg, requestId);
                }
            }
        });
    }

    /**
     * 功能:获取当前位置
     *
     * @param callback 回调接口
     */
    public void getLocationOnce(LocationCallback callback) {
        helper.initLocation(0, true, null, callback);
    }

    /**
     * The location counterpart of getPoisOnce, guarded by mLocationState and released only when
     * the helper calls back.
     */
    public void getLocationOnceO(final LocationCallback callback) {
        if (mLocationState==REQUEST_LOADING){
            return;
        }else {
            mLocationState = REQUEST_LOADING;
            helper.initLocation(0, true, null, new LocationCallback() {
                @Override
                public void onSuccess(int code, String msg, String requestId, MyLocation location) {
                    callback.onSuccess(code, msg, requestId, location);
                    mLocationState = REQUEST_PREPARED;
                }

                @Override
                public void onFailed(int code, String msg, String requestId) {
                    callback.onFailed(code, msg, requestId);
                    mLocationState = REQUEST_PREPARED;
                }
            });
        }
    }

    /**
     * 功能:位置服务
     *
     * @param frequency 多少秒进行频率定位
     * @param callback  回调接口
     */
    public void getLocations(int frequency, LocationCallback callback) {

    }

    /**
     * 功能:逆地理编码
     *
     * @param lat      纬度
     * @param lon      经度
     * @param callback 回调接口
     */
    public void getAddress(double lat, double lon, AddressCallback callback) {

    }

    /**
     * 功能:地理编码
     *
     * @param address  地址
     * @param callback 回调接口
     */
    public void getLatLon(String address, LatLonCallback callback) {

    }

    /**
     * 功能:获取路线
     *
     * @param callback 回调接口
     */
    public void getRoute(NaviPathCallback callback) {

    }

}
