/*
 * Exposes POI search, reverse geocoding and nearby search through one shared GeoEngine, turning
 * its single result listener into one-shot, per-request callbacks. Each request method stores its
 * callback in a static field, creates the GeoEngine on first use and starts the search. The shared
 * listener passes the result to the stored callback of the matching kind and then clears it.
 * Failures go to every pending callback. tripMode is copied from NaviDataEngine on each
 * getInstance call and gates getBoundSearch.
 */
package com.melrenia.android.engine;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;

public class PoiEngine {

    private static GeoEngine geoEngine;
    /**
     * Pending callbacks hold one slot per kind; a newer request of the same kind overwrites the
     * slot, so the earlier caller gets no reply.
     */
    private static OnPoiResult poiListener;
    private static OnRegeoResult regeoListener;
    private static OnGeoResult geoListener;
    private static PoiEngine engine;
    private static Context context;
    private static int tripMode;

    private PoiEngine(Context context){
        PoiEngine.context = context.getApplicationContext();
    }

    /**
     * The context matters only on first creation. tripMode is refreshed on every call, so request
     * methods use the mode seen at the most recent getInstance.
     */
    public static PoiEngine getInstance(Context context){
        if(engine == null){
            synchronized (PoiEngine.class){
                if(engine == null){
                    engine = new PoiEngine(context);
                }
            }
        }
        tripMode = NaviDataEngine.getTripMode();
        return engine;
    }

    /**
     * 搜索POI信息
     * @param poiName         查询的内容
     * @param poiListener     查询返回数据监听
     */
    public void getSearchPois(String poiName, final OnPoiResult poiListener){
        PoiEngine.poiListener = poiListener;

        // 1、通过POI关键字搜索POI
        if(tripMode == 1){
            if(geoEngine == null){
                geoEngine = new GeoEngine(context);
                geoEngine.setOnGeoResultListener(getGeoResultListener());
            }
            geoEngine.poiSearch(poiName);
        }else{
            if(geoEngine == null){
                geoEngine = new GeoEngine(context);
                geoEngine.setOnGeoResultListener(getGeoResultListener());
            }
            geoEngine.poiSearch(poiName);
        }
    }

    /**
     * 根据经纬度搜索详细地址信息和POI信息(单次请求)
     * @param locationPoint
     * @param radius 范围，单位为米
     * @param regeoListener
     */
    public void getResearch(LatLonPoint locationPoint,int radius,final OnRegeoResult regeoListener){
        PoiEngine.regeoListener = regeoListener;

        if(tripMode == 1){
            if(geoEngine == null){
                geoEngine = new GeoEngine(context);
                geoEngine.setOnGeoResultListener(getGeoResultListener());
            }
            geoEngine.reSearch(locationPoint, radius);
        }else{
            if(geoEngine == null){
                geoEngine = new GeoEngine(context);
                geoEngine.setOnGeoResultListener(getGeoResultListener());
            }
            geoEngine.reSearch(locationPoint, radius);
        }

    }

    /**
     * 根据地址兴趣点周边搜索POI信息(单次请求)
     * @param addressPoint
     * @param locName
     * @param type
     * @param city
     * @param radius
     * @param pageSize
     * @param pageNum
     * @param poiListener
     */
    public void getBoundSearch(LatLonPoint addressPoint, String locName, String type, String city,
                               int radius, int pageSize, int pageNum, final OnPoiResult poiListener){
        PoiEngine.poiListener = poiListener;

        // Only tripMode 1 starts a search. For any other mode nothing is searched, and the stored
        // callback waits until a later POI result or failure reaches it.
        if(tripMode == 1){
            if(geoEngine == null){
                geoEngine = new GeoEngine(context);
                geoEngine.setOnGeoResultListener(getGeoResultListener());
            }
            geoEngine.boundSearch(addressPoint, locName, type, city, radius, pageSize, pageNum);

        }

    }

    /**
     * Called only when geoEngine is created, so one listener instance serves all requests.
     */
    private GeoEngine.OnGeoResultListener getGeoResultListener(){

        return new GeoEngine.OnGeoResultListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result) {
                if(regeoListener!=null){
                    regeoListener.onResult(result);
                    regeoListener = null;
                }
            }

            @Override
            public void onPoiSearched(PoiResult result) {
                if(poiListener!=null){
                    poiListener.onResult(result);
                    poiListener = null;
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result) {
                if(geoListener!=null){
                    geoListener.onResult(result);
                    geoListener = null;
                }
            }

            // GeoEngine failures do not say which search failed, so every pending callback
            // receives the code and is cleared. For example, with a POI search and a reverse
            // geocode both pending, a network error from either gives both onFail(0), and the
            // other's later success finds no callback.
            @Override
            public void onFail(int code) {
                if(poiListener!=null){
                    poiListener.onFail(code);
                    poiListener = null;
                }
                if(geoListener!=null){
                    geoListener.onFail(code);
                    geoListener = null;
                }
                if(regeoListener!=null){
                    regeoListener.onFail(code);
                    regeoListener = null;
                }
            }
        };
    }

    public interface OnPoiResult{
        void onResult(PoiResult result);
        void onFail(int code);
    }

    public interface OnRegeoResult{
        void onResult(RegeocodeResult result);
        void onFail(int code);
    }

    public interface OnGeoResult{
        void onResult(GeocodeResult result);
        void onFail(int code);
    }

}
