/*
 * Asks the server for weather along a route, given encoded points and matching times.
 * getOnthewayWeather posts through Volley and returns the raw text to an ApiCallback.
 * getOnthewayWeatherHttp posts with HttpRequestor on a new thread, parses a Data object and passes
 * its datas through the BaseCallback's transform.
 */
package com.melrenia.android.server;

import com.alibaba.fastjson.JSON;
import com.melrenia.android.server.callback.BaseCallback;
import com.melrenia.android.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class RouteApi extends BaseApi {
	private final String LandNavigation = "LandNavigation/";
	private final String GetOnthewayWeather = ServerRoot + LandNavigation + "GetOnthewayWeather";

	public void getOnthewayWeather(String point_str, String timeList,
			ApiCallback callback) {
		if(null == point_str || null == timeList 
				|| point_str.isEmpty() || timeList.isEmpty()) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("pointstr", point_str);
		params.put("timeList", timeList);
		httpPost(GetOnthewayWeather, params, callback);
	}

	public void getOnthewayWeatherHttp(String point_str, String timeList,
			final BaseCallback callback) {
		if (null == point_str || null == timeList || point_str.isEmpty()
				|| timeList.isEmpty()) {
			return;
		}
		final Map<String, String> params = new HashMap<String, String>();
		params.put("pointstr", point_str);
		params.put("timeList", timeList);
		// The callback methods run on this background thread, not on the thread that made the
		// call.
		new Thread() {
			@Override
			public void run() {
				// Any failure, including a null parse result that makes getDatas throw, is logged
				// and reported as a network error.
				try {
					HttpRequestor util = new HttpRequestor();
					String result = util.doPost(GetOnthewayWeather, params);
					Data data = JSON.parseObject(result, Data.class);
					callback.onSucceed(callback.transform(data.getDatas()));
				} catch (Exception e) {
					Logger.d(e);
					callback.onFailed("网络请求错误");
				}
			}
		}.start();
	}
}
