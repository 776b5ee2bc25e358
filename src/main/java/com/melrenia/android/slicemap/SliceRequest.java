/*
 * Builds GET requests for radar, satellite, weather and tile-map data through one shared
 * BaseRequest, and checks that dateTime and type are non-empty before any network call. Each fetch
 * method puts both values into a query map under "datetime" and "type"; the callback passed in
 * decides, through its transform, how the server's result becomes objects. The two "Now" wrappers
 * sit on top of the list fetches: they reuse getRadarData or getSatelliteData and reduce the
 * returned list to the file name of the current entry.
 */
package com.melrenia.android.slicemap;

import com.melrenia.android.slicemap.base.BaseRequest;
import com.melrenia.android.slicemap.callback.RadarCallback;
import com.melrenia.android.slicemap.callback.SatelliteCallback;
import com.melrenia.android.slicemap.callback.SliceMapCallback;
import com.melrenia.android.slicemap.callback.SliceMapInfoCallback;
import com.melrenia.android.slicemap.callback.StringCallback;
import com.melrenia.android.slicemap.callback.WeatherCallback;
import com.melrenia.android.slicemap.vo.Radar;
import com.melrenia.android.slicemap.vo.Satellite;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 瓦片图实时数据
 */
public class SliceRequest {

    /**
     * One instance serves every static method here; it is public and not final, so replacing it
     * changes where all later requests from this class go.
     */
    public static BaseRequest mRequest = new BaseRequest();

    /**
     * Fails fast: a null or empty dateTime or type reports onFailed at once and sends nothing.
     * Otherwise the request goes to the radar/satellite endpoint, and the RadarCallback's
     * transform shapes the result into the list its onSuccess receives.
     */
    public static void getRadarData(String dateTime, String type, final RadarCallback callback) {
        if (StringUtils.isNullOrEmpty(dateTime) || StringUtils.isNullOrEmpty(type)) {
            Logger.d("参数错误");
            callback.onFailed("参数错误");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("datetime", dateTime);
        params.put("type", type);
        String url = ServerMethod.SERVER_URI + "RealData/GetRadarSatData";
        mRequest.httpGet(url, params, callback);
    }

    /**
     * Reduces the radar list to one file name. The first entry whose isNow() is true wins. A null
     * list, an empty list and a list with no current entry all give onSuccess(null) rather than a
     * failure. Failures, including the parameter check in getRadarData, pass through unchanged.
     */
    public static void getRadarNow(String dateTime, String type, final StringCallback callback) {
        getRadarData(dateTime, type, new RadarCallback() {
            @Override
            public void onSuccess(List<Radar> result) {
                if (result == null || result.isEmpty()) {
                    callback.onSuccess(null);
                } else {
                    Radar radar = null;
                    // The loop stops at the first match, so with two current entries only the
                    // earlier one's file name is reported.
                    for (Radar r : result) {
                        if (r.isNow()) {// 当前的数据
                            radar = r;
                            break;
                        }
                    }
                    if (radar != null) {
                        callback.onSuccess(radar.getFileName());
                    } else {
                        callback.onSuccess(null);
                    }
                }
            }

            @Override
            public void onFailed(String msg) {
                callback.onFailed(msg);
            }
        });
    }

    /**
     * Uses the same validation, parameters and endpoint as getRadarData; only the
     * SatelliteCallback's transform makes the result a Satellite list.
     */
    public static void getSatelliteData(String dateTime, String type, final SatelliteCallback callback) {
        if (StringUtils.isNullOrEmpty(dateTime) || StringUtils.isNullOrEmpty(type)) {
            Logger.d("参数错误");
            callback.onFailed("参数错误");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("datetime", dateTime);
        params.put("type", type);
        String url = ServerMethod.SERVER_URI + "RealData/GetRadarSatData";
        mRequest.httpGet(url, params, callback);
    }

    /**
     * Mirrors getRadarNow for satellites: the first current entry's file name, or null when no
     * entry is current.
     */
    public static void getSatelliteNow(String dateTime, String type, final StringCallback callback) {
        getSatelliteData(dateTime, type, new SatelliteCallback() {
            @Override
            public void onSuccess(List<Satellite> result) {
                if (result == null || result.isEmpty()) {
                    callback.onSuccess(null);
                } else {
                    Satellite satellite = null;
                    for (Satellite r : result) {
                        if (r.isNow()) {// 当前的数据
                            satellite = r;
                            break;
                        }
                    }
                    if (satellite != null) {
                        callback.onSuccess(satellite.getFileName());
                    } else {
                        callback.onSuccess(null);
                    }

                }
            }

            @Override
            public void onFailed(String msg) {
                callback.onFailed(msg);
            }
        });
    }

    /**
     * Applies the same checks as the other fetches but targets the real-time data endpoint instead
     * of the radar/satellite one.
     */
    public static void getWeatherNow(String dateTime, String type, WeatherCallback callback) {
        if (StringUtils.isNullOrEmpty(dateTime) || StringUtils.isNullOrEmpty(type)) {
            Logger.d("参数错误");
            callback.onFailed("参数错误");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("datetime", dateTime);
        params.put("type", type);
        String url = ServerMethod.SERVER_URI + "RealData/GetRealData";
        mRequest.httpGet(url, params, callback);
    }

    /**
     * Shares the radar/satellite endpoint; the SliceMapCallback's transform decides what shape the
     * same response takes.
     */
    public static void getSliceMapInfo(String dateTime, String type, SliceMapCallback callback) {
        if (StringUtils.isNullOrEmpty(dateTime) || StringUtils.isNullOrEmpty(type)) {
            Logger.d("参数错误");
            callback.onFailed("参数错误");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("datetime", dateTime);
        params.put("type", type);
        String url = ServerMethod.SERVER_URI + "RealData/GetRadarSatData";
        mRequest.httpGet(url, params, callback);
    }

    /**
     * Sends exactly the same request as getSliceMapInfo; the two differ only in callback type, so
     * any difference in result comes from SliceMapInfoCallback's transform, not from the query.
     */
    public static void getSliceMapInfoNow(String dateTime, String type, SliceMapInfoCallback callback) {
        if (StringUtils.isNullOrEmpty(dateTime) || StringUtils.isNullOrEmpty(type)) {
            Logger.d("参数错误");
            callback.onFailed("参数错误");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("datetime", dateTime);
        params.put("type", type);
        String url = ServerMethod.SERVER_URI + "RealData/GetRadarSatData";
        mRequest.httpGet(url, params, callback);
    }

}
