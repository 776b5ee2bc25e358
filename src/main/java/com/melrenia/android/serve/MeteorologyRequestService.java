/*
 * Serves weather for navigation routes from two HTTP endpoints: one for townships along a route
 * and one for the weather grading of the whole line. Each public request reads a route from
 * RouteEngine on a new thread and turns it into a point string. It hands that string back through
 * a Handler to the calling thread, then posts it with the shared BaseRequest. mTownState and
 * mLineState act as busy flags, so a second request of the same kind is refused with code -1000004
 * until the first one reports back. Township results are cached per route ID until removeTownCache
 * clears them.
 */
package com.melrenia.android.serve;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviLatLng;
import com.melrenia.android.engine.RouteEngine;
import com.melrenia.android.serve.base.BaseRequest;
import com.melrenia.android.serve.callback.Callback;
import com.melrenia.android.serve.callback.LineWeatherCallback;
import com.melrenia.android.serve.callback.ServeCallback;
import com.melrenia.android.serve.callback.TownWeatherCallback;
import com.melrenia.android.server.TownshipWeather;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 交通气象服务请求管理
 * 
 */
public class MeteorologyRequestService {
	/**
	 * Shared by both HTTP calls and created once in the private constructor.
	 */
	private BaseRequest request;
	/**
	 * 数据请求完成
	 */
	private final static int REQUEST_PREPARED = 1;
	/**
	 * 数据请求中
	 */
	private final static int REQUEST_LOADING = 0;
	/**
	 * 沿路县乡气象请求识别值
	 */
	private final static int REQUEST_TOWNSHIP_WEATHER = 100000000;
	/**
	 * 天气缓存数据失效时间(毫秒)
	 */
	private final static int WEATHER_INVALIDATE_TIMES = 15 * 60000;
	/**
	 * Volatile so that the double-checked lock in getInstance publishes a fully built object to
	 * other threads.
	 */
	private static volatile MeteorologyRequestService instance;

	// 缓存各条路线乡镇气象数据
	private Map<Integer, List<TownshipWeather>> mTownWeatherCache;

	/**
	 * 乡镇数据请求标志,数据请求中---0，数据未请求(或请求完成)---1
	 */
	private int mTownState;
	/**
	 * 路线数据请求标志,数据请求中---0，数据未请求(或请求完成)---1
	 */
	private int mLineState;

	/**
	 * Both flags start as REQUEST_PREPARED, so the first call of each kind is never refused.
	 */
	private MeteorologyRequestService() {
		request = new BaseRequest();
		mTownWeatherCache = new HashMap<Integer, List<TownshipWeather>>();
		mTownState = REQUEST_PREPARED;
		mLineState = REQUEST_PREPARED;
	}

	/**
	 * Builds the instance lazily; the second null check inside the lock stops two threads that
	 * both saw null from each building one.
	 */
	public static MeteorologyRequestService getInstance() {
		if (instance == null) {
			synchronized (MeteorologyRequestService.class) {
				if (instance == null) {
					instance = new MeteorologyRequestService();
				}
			}
		}
		return instance;
	}

	public void getWeather() {
	}

	/**
	 * 清除县乡气象数据缓存
	 */
	public void removeTownCache() {
		// After clearing, the next getTownWeather for any route goes to the server again.
		if (mTownWeatherCache != null)
			mTownWeatherCache.clear();
	}

	/**
	 * 请求导航过程中的实时乡镇气象数据
	 * 
	 * @param routeId
	 *            路线ID
	 * @param callback
	 *            请求结果返回
	 */
	@SuppressLint("HandlerLeak")
	public void getTownWeather(final int routeId,
			final TownWeatherCallback callback) {
		// 数据请求中则等待
		if (mTownState == REQUEST_LOADING) {
			// The call is refused before the cache is read, even when the route asked for is
			// already cached.
			callback.onFailed(-1000004, "数据请求中，请稍后",
					null);
			return;
		}
		// 有缓存数据则直接返回缓存数据
		List<TownshipWeather> weathers = mTownWeatherCache.get(routeId);

		// An empty cached list counts as a miss, though the success path never stores one.
		if (weathers != null && !weathers.isEmpty()) {
			callback.onSuccess(0, "请求成功", null, weathers);
			return;
		}
		// Set before the thread starts so that a call arriving while the points are still being
		// built is refused; handleMessage or the HTTP callbacks set it back.
		mTownState = REQUEST_LOADING;
		// The no-argument Handler binds to the Looper of the thread calling getTownWeather, so
		// that thread needs one, and handleMessage and the HTTP request then run on it.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				String timers = bundle.getString("times");
				String latLngs = bundle.getString("latlngs");
				if (StringUtils.isNullOrEmpty(timers)
						|| StringUtils.isNullOrEmpty(latLngs)) {
					// Released here because no HTTP call follows that would release it.
					mTownState = REQUEST_PREPARED;
					callback.onFailed(-1000008,
							"请求参数错误", null);
					return;
				}
				// Calls the four-argument overload, whose server callbacks clear the busy flag.
				getTownWeather(routeId, latLngs, timers, callback);
			}
		};
		// Route points are read off the calling thread; here RouteEngine's path list is indexed by
		// routeId.
		new Thread() {
			@Override
			public void run() {
				// 获取路线途经点
				final AMapNaviPath path = RouteEngine.getInstance(null)
						.getMMPaths().get(routeId).getPath();
				StringBuilder latLngBuilder = new StringBuilder();
				StringBuilder timeBuilder = new StringBuilder();
				// 起点坐标
				NaviLatLng endCoord = path.getSteps().get(0).getLinks().get(0)
						.getCoords().get(0);
				// The first coordinate of the first link of the first step leads the list and gets
				// time 0, so the point list and the time list stay the same length.
				latLngBuilder.append(endCoord.getLatitude()).append(",")
						.append(endCoord.getLongitude()).append(";");
				int minute = 0;
				timeBuilder.append(minute).append(",");
				// Only steps 0, 2, 4 and so on are sampled, using each step's last coordinate. The
				// time sums every step up to the sampled one. For example, step times 300, 120 and
				// 240 give "0,300,660".
				for (int i = 0; i < path.getStepsCount(); i += 2) {
					AMapNaviStep step = path.getSteps().get(i);
					if (i > 0) {
						minute += path.getSteps().get(i - 1).getTime();
					}
					NaviLatLng coords = step.getCoords().get(
							step.getCoords().size() - 1);
					latLngBuilder.append(coords.getLatitude()).append(",")
							.append(coords.getLongitude()).append(";");
					minute += step.getTime();
					timeBuilder.append(minute).append(",");
				}
				// Drops the trailing ";" and "," the loop leaves, so "0,300," becomes "0,300".
				latLngBuilder.deleteCharAt(latLngBuilder.length() - 1);
				timeBuilder.deleteCharAt(timeBuilder.length() - 1);
				// 发送请求
				Message msg = Message.obtain();
				// handleMessage does not check what; only the two bundle keys matter.
				msg.what = REQUEST_TOWNSHIP_WEATHER;
				Bundle bundle = new Bundle();
				bundle.putString("latlngs", latLngBuilder.toString());
				bundle.putString("times", timeBuilder.toString());
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 实际请求乡镇气象数据Http接口
	 * 
	 * @param routeId
	 * @param latLngs
	 * @param times
	 * @param callback
	 */
	public void getTownWeather(final int routeId, final String latLngs,
			String times, final TownWeatherCallback callback) {

		Map<String, String> params = new HashMap<>();
		// The two strings are matched by position: the k-th time belongs to the k-th point.
		params.put("pointstr", latLngs);
		params.put("timeList", times);
		request.httpPost(ServeConfig.LAND_TOWN_WEATHER_URL, params,
				new ServeCallback() {

					@Override
					public void onSuccess(int code, String message,
							String responseId, String result) {
						// Cleared first, so the flag is released even when the body is empty or
						// fails to parse.
						mTownState = REQUEST_PREPARED;
						try {
							JSONObject jobj = JSON.parseObject(result);
							if (jobj == null) {
								callback.onFailed(-1000000,
										"返回结果为空", responseId);
								return;
							}
							// The Datas field holds the array of township records; a null or empty
							// list becomes failure -1000000.
							String data = jobj.getString("Datas");
							List<TownshipWeather> weathers = JSON.parseArray(
									data, TownshipWeather.class);
							if (weathers == null || weathers.isEmpty()) {
								callback.onFailed(-1000000,
										"返回结果为空", responseId);
								return;
							}
							// Only a non-empty list is cached, so the next call for this route is
							// answered from the cache.
							mTownWeatherCache.put(routeId, weathers);
							callback.onSuccess(0, message,
									responseId, weathers);
						} catch (JSONException e) {
							// Parse errors are reported without the response ID.
							callback.onFailed(-1000005,
									"数据格式错误，JSON转换失败", null);
						}

					}

					@Override
					public void onFailed(int code, String msg,
							String responseId) {
						// A server failure frees the flag and passes code, message and response ID
						// through unchanged.
						mTownState = REQUEST_PREPARED;
						callback.onFailed(code, msg, responseId);
					}
				});

	}

	/**
	 * 请求导航实时路线的交通气象数据
	 * 
	 * @param position
	 * @param callback
	 */
	@SuppressLint("HandlerLeak")
	public void getLineWeather(int position, final LineWeatherCallback callback) {
		// 数据请求中则等待
		if (mLineState == REQUEST_LOADING) {
			// Same guard as the township request, but there is no cache, so every accepted call
			// goes to the server.
			callback.onFailed(-1000004, "数据请求中，请稍后",
					null);
			return;
		}
		mLineState = REQUEST_LOADING;
		// An effectively final copy of position for the thread below.
		final int pos = position;
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				String latlngs = bundle.getString("latlngs");
				// Only an empty point string fails here; this request sends no time list.
				if (StringUtils.isNullOrEmpty(latlngs)) {
					mLineState = REQUEST_PREPARED;
					callback.onFailed(-1000008,
							"请求参数错误", null);
				} else {
					getLineWeather(latlngs, callback);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				// Indexed by the caller's position rather than by a route ID.
				AMapNaviPath path = RouteEngine.getInstance(null).getMMPaths()
						.get(pos).getPath();
				NaviLatLng startLatLng = path.getSteps().get(0).getLinks()
						.get(0).getCoords().get(0);
				StringBuilder latLngBuilder = new StringBuilder();
				latLngBuilder.append(startLatLng.getLatitude()).append(",")
						.append(startLatLng.getLongitude()).append(";");
				// Every coordinate of every step is sent, not a sample, so the string grows with
				// the route. For example, start (30.1,120.2) and one step with points (30.1,120.2)
				// and (30.3,120.4) give "30.1,120.2;30.1,120.2;30.3,120.4" once the trailing ";"
				// is dropped.
				for (int i = 0; i < path.getStepsCount(); i++) {
					AMapNaviStep step = path.getSteps().get(i);
					for (NaviLatLng navilatLng : step.getCoords()) {
						latLngBuilder.append(navilatLng.getLatitude())
								.append(",").append(navilatLng.getLongitude())
								.append(";");
					}
				}
				latLngBuilder.deleteCharAt(latLngBuilder.length() - 1);
				Message msg = Message.obtain();
				Bundle bundle = new Bundle();
				bundle.putString("latlngs", latLngBuilder.toString());
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Http请求路线气象分级
	 * 
	 * @param latLngs
	 *            路线点位(所有点)
	 * @param callback
	 *            请求结果
	 */
	private void getLineWeather(String latLngs, final LineWeatherCallback callback) {
		Map<String, String> params = new HashMap<>();
		params.put("pointstr", latLngs);
		request.httpPost(ServeConfig.LAND_LINE_WEATHER_URL, params,
				new Callback<String, String>() {
					@Override
					public void onSuccess(int code, String message,
							String responseId, String result) {
						// The flag is released before the result is looked at.
						mLineState = REQUEST_PREPARED;
						// An empty body counts as success with a null result and a fixed message,
						// not as a failure.
						if (StringUtils.isNullOrEmpty(result)) {
							callback.onSuccess(code, "无交通气象分布数据", responseId,
									null);
							Logger.d("无交通气象分布数据");
						} else {
							// 数据分析
							callback.onSuccess(code, message, responseId, callback.translate(result));
						}
					}

					@Override
					public void onFailed(int code, String message,
							String responseId) {
						mLineState = REQUEST_PREPARED;
						// An empty server message is replaced by a fixed one, so the caller always
						// gets text.
						if (StringUtils.isNullOrEmpty(message)) {
							message = "获取路线交通气象等级分布失败";
						}
						Logger.d("交通气象等级分布错误:" + message);
						callback.onFailed(code, message, responseId);
					}

					// This inner callback returns the data unchanged; the success path converts it
					// with the caller's callback.translate instead.
					@Override
					public String translate(String data) {
						return data;
					}

				});
	}
}
