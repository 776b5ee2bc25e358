/*
 * Gets a single device position and hands it back as the app's PoiItem through a process-wide
 * singleton. init creates the location client once with high-accuracy, address-returning, one-shot
 * options; getLocPoiItem then installs a new callback and starts positioning. All state is static,
 * so init must run before getLocPoiItem, or locationClient is null.
 */
package com.melrenia.android.engine;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.melrenia.android.bean.po.PoiItem;

public class LocationEngine {

    private static LocationEngine engine;
    private static AMapLocationClient locationClient = null;
    private static AMapLocationClientOption locationOption = null;
    /**
     * Reset at the start of each request and set on the first reply, so the caller's listener
     * fires at most once per request.
     */
    private static boolean isResultBack = false;

    private LocationEngine(Context context){
        locationClient = new AMapLocationClient(context.getApplicationContext());
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置是否需要显示地址信息
        locationOption.setNeedAddress(true);
        // 设置是否单次定位
        locationOption.setOnceLocation(true);
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
    }

    /**
     * Double-checked creation: the context is used only on the first call, and later contexts are
     * ignored.
     */
    public static LocationEngine init(Context context){
        if(engine == null){
            synchronized (LocationEngine.class){
                if(engine == null){
                    engine = new LocationEngine(context);
                }
            }
        }
        return engine;
    }


    /**
     * 获取当前位置的信息
     */
    public static void getLocPoiItem(final OnLocChangedListener listener){
        isResultBack = false;
        // 设置定位监听
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // Positioning stops on the first reply, whether or not it succeeded.
                locationClient.stopLocation();
                // Error code 0 means success; a null location or any other code reports the fixed
                // message through onFail.
                if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                    PoiItem locPoiItem = new PoiItem();
                    locPoiItem.setCityName(amapLocation.getCity());
                    locPoiItem.setDetail(amapLocation.getAddress());
                    locPoiItem.setLat(amapLocation.getLatitude());
                    locPoiItem.setLng(amapLocation.getLongitude());
                    locPoiItem.setProvinceName(amapLocation.getProvince());
                    // The title is the city name, while the street address goes into detail.
                    locPoiItem.setTitle(amapLocation.getCity());

                    if(!isResultBack){
                        isResultBack = true;
                        listener.onChanged(locPoiItem);
                    }

                } else {
                    if(!isResultBack){
                        isResultBack = true;
                        listener.onFail("定位失败");
                    }
                }
            }
        });//设置定位回调监听
        locationClient.startLocation();
    }


    public interface OnLocChangedListener{
        void onChanged(PoiItem poiItem);
        void onFail(String tip);
    }


}
