/*
 * Receives one of three outcomes, each with a status, message and requestId: a ColorBatch list, a
 * RoadInfo list, or a failure.
 */
package com.melrenia.android.serve.callback;

import com.melrenia.android.bean.RoadInfo;
import com.melrenia.android.slicemap.vo.ColorBatch;

import java.util.List;

public interface WeatherTrafficCallback {
    void onRainbow(int status, String message,String requestId, List<ColorBatch> colorBatchList);
    void onWeatherTraffic(int status, String message,String requestId, List<RoadInfo> roadInfoList);
    void onFailed(int status, String message,String requestId);
}
