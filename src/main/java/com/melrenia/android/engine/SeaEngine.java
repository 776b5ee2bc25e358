/*
 * Forwards sea-area, port, ocean-forecast, course-line and weather requests to one SeaApi, reached
 * through a lazily created singleton. Most methods pass their arguments and callback straight
 * through. getPort by name URL-encodes the name first, and the three-string getAheadWeather adds a
 * fixed argument of 5.
 */
package com.melrenia.android.engine;

import com.melrenia.android.server.SeaApi;
import com.melrenia.android.server.callback.AheadWeatherCallback;
import com.melrenia.android.server.callback.CourseLineCallback;
import com.melrenia.android.server.callback.OceanAreaCallback;
import com.melrenia.android.server.callback.OceanForecastCallback;
import com.melrenia.android.server.callback.OceanWeatherCallback;
import com.melrenia.android.server.callback.PortCallback;
import com.melrenia.android.server.callback.ShipStringCallback;
import com.melrenia.android.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SeaEngine {

	private static volatile SeaEngine mEngine;
	/**
	 * Static, but created only by the private constructor, which getInstance runs at most once.
	 */
	private static SeaApi mSeaApi;

	private SeaEngine() {
		mSeaApi = new SeaApi();
	}

	public static SeaEngine getInstance() {
		if (mEngine == null) {
			synchronized (SeaEngine.class) {
				if (mEngine == null) {
					mEngine = new SeaEngine();
				}
			}
		}
		return mEngine;
	}

	public void getSeaArea(OceanAreaCallback callback) {
		mSeaApi.getOceanArea(callback);
	}

	public void getPort(String name, PortCallback callback) {
		try {
			// If the encoding throws, the exception is only logged and the unencoded name is sent.
			name = URLEncoder.encode(name, "utf8");
		} catch (UnsupportedEncodingException e) {
			Logger.d("不支持的编码:" + e.getMessage());
		}
		mSeaApi.getPort(name, callback);
	}

	public void getPort(double lat, double lot, PortCallback callback) {
		mSeaApi.getPort(lat, lot, callback);
	}

	public void getOceanForecast(String areaId, OceanForecastCallback callback) {
		mSeaApi.getOceanForecast(areaId, callback);
	}

	public void getOceanForecast(OceanWeatherCallback callback) {
		mSeaApi.getOceanForecast(callback);
	}

	public void getCourseLineCalculation(String start, String end, String vpoint, String planId,
			CourseLineCallback callback) {
		mSeaApi.getCourseLineCalculation(start, end, vpoint, planId, callback);
	}

	public void getAheadWeather(String start, String end, String planId, AheadWeatherCallback callback) {
		mSeaApi.getAheadWeather(start, end, planId, 5, callback);
	}

	public void getAheadWeather(String planId, String shipId, String plug, int type, ShipStringCallback callback) {
		mSeaApi.getAheadWeather(planId, shipId, plug, type, callback);
	}

	/**
	 * Returns SeaApi's boolean result directly instead of reporting through a callback.
	 */
	public boolean updateTravelPlan(String vid) {
		return mSeaApi.updateTravelPlan(vid);
	}
}
