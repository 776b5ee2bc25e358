/*
 * Wraps the maritime HTTP endpoints: nearby ports, port weather, all ports, the farthest sea path,
 * the ship travel plan, whether a point is at sea, and ship track lookups. Most methods check
 * their arguments, fill a form map and hand it to the shared BaseRequest with the caller's
 * callback. The port lookups add a request_id, and two of them drop any response whose ID does not
 * match the one sent. mLatLonId is the only shared state: it holds the ID of the latest
 * getPortLast call made without an ID.
 */
package com.melrenia.android.serve;

import com.melrenia.android.engine.NaviDataEngine;
import com.melrenia.android.serve.base.BaseRequest;
import com.melrenia.android.serve.callback.IsOceanCallback;
import com.melrenia.android.serve.callback.PortCallback;
import com.melrenia.android.serve.callback.PortWeatherCallback;
import com.melrenia.android.serve.callback.PortsCallback;
import com.melrenia.android.serve.callback.ServeCallback;
import com.melrenia.android.serve.callback.ShipTravelPlanCallback;
import com.melrenia.android.serve.callback.StringCallback;
import com.melrenia.android.server.callback.ShipPathCallback;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 
 * 海事服务
 * 
 */
public class SeaService {
	private BaseRequest request;
	private static volatile SeaService instance;
	/**
	 * Overwritten by each call of getPortLast(latitude, longitude, callback) and read when its
	 * responses arrive.
	 */
	private String mLatLonId;

	private SeaService() {
		request = new BaseRequest();
	}

	public static SeaService getInstance() {
		if (instance == null) {
			synchronized (SeaService.class) {
				if (instance == null) {
					instance = new SeaService();
				}
			}
		}
		return instance;
	}

	/**
	 * 获取附近港口信息
	 * 
	 * @param latitude
	 *            经纬度
	 * @param longitude
	 *            经纬度
	 * @param callback
	 *            请求返回
	 */
	public void getPorts(double latitude, double longitude,
			final PortCallback callback) {
		// Any value below 0.1 fails, so zero and negative (southern or western) coordinates are
		// rejected.
		if (latitude < 0.1 || longitude < 0.1) {
			callback.onFailed(-1000009, "经纬度错误", null);
			return;
		}
		Map<String, String> params = new HashMap<>();
		params.put("latitude", latitude + "");
		params.put("longitude", longitude + "");
		// A fresh ID for each call, captured by the callback below, so each response is matched
		// only against its own request.
		final String requestId = UUID.randomUUID().toString();
		params.put("request_id", requestId);
		request.httpPost(ServeConfig.SHIP_LATLON_PORT_URL, params,
				new ServeCallback() {

					@Override
					public void onSuccess(int code, String msg,
							String responseId, String jsonResult) {
						// A response with a different ID is dropped, and the caller is never
						// called back for it.
						if (requestId.equals(responseId)) {
							callback.onSuccess(code, msg, requestId,
									callback.translate(jsonResult));
						}
					}

					@Override
					public void onFailed(int code, String msg, String responseId) {
						if (requestId.equals(responseId)) {
							callback.onFailed(code, msg, requestId);
						}
					}

				});
	}

	/**
	 * 获取最后一次的港口信息
	 * 
	 * @param latitude
	 *            经纬度
	 * @param longitude
	 *            经纬度
	 * @param requestId
	 *            请求的UUID
	 * @param callback
	 *            请求返回
	 */
	public void getPortLast(double latitude, double longitude,
			String requestId, final PortCallback callback) {
		if (latitude < 0.1 || longitude < 0.1) {
			callback.onFailed(-1000009, "经纬度错误", requestId);
			return;
		}
		// The caller must supply the ID. Unlike the other two port lookups, the callback below
		// does not compare it with the response ID and always reports the caller's ID.
		if (StringUtils.isNullOrEmpty(requestId)) {
			callback.onFailed(-1000008, "请求参数错误",
					requestId);
			return;
		}
		Map<String, String> params = new HashMap<>();
		params.put("latitude", latitude + "");
		params.put("longitude", longitude + "");
		params.put("request_id", requestId);
		final String rid = requestId;
		request.httpPost(ServeConfig.SHIP_LATLON_PORT_URL, params,
				new ServeCallback() {

					@Override
					public void onSuccess(int code, String msg,
							String responseId, String jsonResult) {
						callback.onSuccess(code, msg, rid,
								callback.translate(jsonResult));
					}

					@Override
					public void onFailed(int code, String msg, String responseId) {
						callback.onFailed(code, msg, rid);
					}

				});
	}

	/**
	 * 获取最后一次的港口信息
	 * 
	 * @param latitude
	 *            经纬度
	 * @param longitude
	 *            经纬度
	 * @param callback
	 *            请求返回
	 */
	public void getPortLast(double latitude, double longitude,
			final PortCallback callback) {
		if (latitude < 0.1 || longitude < 0.1) {
			callback.onFailed(-1000009, "经纬度错误", null);
			return;
		}
		Map<String, String> params = new HashMap<>();
		params.put("latitude", latitude + "");
		params.put("longitude", longitude + "");
		// Each call replaces the stored ID, so when calls overlap only responses to the latest one
		// reach a callback. Earlier responses fail the check below and are dropped, failures
		// included.
		mLatLonId = UUID.randomUUID().toString();
		params.put("request_id", mLatLonId);
		request.httpPost(ServeConfig.SHIP_LATLON_PORT_URL, params,
				new ServeCallback() {

					@Override
					public void onSuccess(int code, String msg,
							String responseId, String jsonResult) {
						// Compares against the field as it is now, not as it was when this request
						// was sent.
						if (mLatLonId.equals(responseId)) {
							callback.onSuccess(code, msg, mLatLonId,
									callback.translate(jsonResult));
						}
					}

					@Override
					public void onFailed(int code, String msg, String responseId) {
						if (mLatLonId.equals(responseId)) {
							callback.onFailed(code, msg, mLatLonId);
						}
					}

				});
	}
	
	public void getPorts( String time,
			final PortCallback callback) {
		
	}

	/**
	 * 获取两点最远航距
	 * 
	 * @param speed
	 * @param time
	 * @param callback
	 */
	public void getPath(int speed, String time, ShipPathCallback callback) {
		// The start coordinates come from NaviDataEngine, not from the arguments; empty values
		// fail the check below with -1000008.
		String x = NaviDataEngine.getSeaX();
		String y = NaviDataEngine.getSeaY();
		// 验证参数
		if (speed <= 0 || StringUtils.isNullOrEmpty(time)
				|| StringUtils.isNullOrEmpty(x) || StringUtils.isNullOrEmpty(y)) {
			callback.onFailed(-1000008, "请求参数错误", null);
			return;
		}
		Map<String, String> params = new HashMap<>();
		params.put("speed", speed + "");
		params.put("time", time);
		// 起点坐标转换为X Y
		params.put("x", x);
		params.put("y", y);
		Logger.d("x:" + x);
		Logger.d("y:" + y);
		// The response goes to the ShipPathCallback without further handling here.
		request.httpPost(ServeConfig.SHIP_ROUTE_URL, params, callback);
	}

	/**
	 * 更新船舶航行计划
	 * 
	 * @param json
	 * @param callback
	 */
	public void updateShipPlan(String json, ShipTravelPlanCallback callback) {
		if (StringUtils.isNullOrEmpty(json)) {
			callback.onFailed(-1000008, "请求参数错误", null);
			return;
		}
		Logger.d("海路航行计划：" + json);
		Map<String, String> params = new HashMap<>();
		// The plan is sent as a single form field holding the caller's JSON text.
		params.put("json", json);
		request.httpPost(ServeConfig.SHIP_NAVIGATIONAL_PLAN_URL, params,
				callback);
	}

	/**
	 * 判断是否为海洋
	 * 
	 * @param latitude
	 * @param longitude
	 * @param callback
	 */
	public void isOcean(double latitude, double longitude,
			IsOceanCallback callback) {
		// Uses the same 0.1 threshold as the port lookups, but fails with -1000008 instead of
		// -1000009.
		if (latitude < 0.1 || longitude < 0.1) {
			callback.onFailed(-1000008, "请求参数错误", null);
			return;
		}
		Map<String, String> params = new HashMap<>();
		params.put("latitude", latitude + "");
		params.put("longitude", longitude + "");
		request.httpPost(ServeConfig.SHIP_IS_OCEAN_URL, params, callback);
	}

	/**
	 * 获取所有港口信息
	 * 
	 * @param callback
	 */
	public void getPorts(PortsCallback callback) {
		// Takes no parameters; the whole port list comes back through the callback.
		request.httpPost(ServeConfig.SHIP_PORTS_URL, new HashMap<String, String>(), callback);
	}

	/**
	 * 获取港口天气信息
	 * 
	 * @param latitude
	 *            经纬度
	 * @param longitude
	 *            经纬度
	 * @param callback
	 *            请求返回
	 */
	public void getPortWeather(double latitude, double longitude,
			PortWeatherCallback callback) {
		if (latitude < 0.1 || longitude < 0.1) {
			callback.onFailed(-1000008, "请求参数错误", null);
			return;
		}
		Map<String, String> params = new HashMap<>();
		params.put("latitude", latitude + "");
		params.put("longitude", longitude + "");
		request.httpPost(ServeConfig.SHIP_PORT_WEATHER_URL, params, callback);
	}

	public void getShipToken(StringCallback callback) {
		Map<String, String> params = new HashMap<>();
		// The account fields are sent as parameters of a GET request through httpGet.
		params.put("userid", "YOUR_USER_ID");
		params.put("password", "YOUR_PASSWORD");
		params.put("resource", "YOUR_RESOURCE_ID");
		request.httpGet(ServeConfig.url("https://ssl.logink.org/authapi/rest/auth/apply"),
				params, callback);
	}

	public void getShip(String token, String ship, StringCallback callback) {
		Map<String, String> params = new HashMap<>();
		params.put("method", "logink.track.ais");
		params.put("result_type", "2");
		params.put("charset", "utf-8");
		params.put("enc_type", "base64");
		params.put("sign", "");
		// The token is spliced into this JSON text by string concatenation.
		params.put("sec", "{\"userid\":\"YOUR_USER_ID\",\"token\":\"" + token + "\"}");
		params.put("version", "");
		// A ship given as digits only, such as "123456789", is searched by MMSI with search code
		// 12; anything else, such as "ABC", takes the other branch.
		if (ship.matches("^\\d+$")) {
			String bizConent = "{\"SearchTypeCode\":\"12\",\"VesselEnglishName\":\"\","
					+ "\"MMSINumber\":\""
					+ ship
					+ "\",\"TimeZoneIdentifier\":\"8\",\"StartTime\":\"\","
					+ "\"EndTime\":\"\",\"Xmin\":\"122.7\",\"Ymin\":\"36.5\","
					+ "\"Xmax\":\"123\",\"Ymax\":\"37\",\"PartyFunctionCode\":\"SHIPXY\"}";
			params.put("biz_content", bizConent);
			request.httpGet(
					ServeConfig.url("http://track.logink.org:9082/OceanTracking/AISService"),
					params, callback);
		} else {

			// This body uses search code 11 and a fixed MMSI and does not include the ship
			// argument. Both bodies share the same fixed X/Y range, time zone identifier and party
			// code.
			String bizConent = "{\"SearchTypeCode\":\"11\","
					+ "\"VesselEnglishName\":\"\",\"MMSINumber\":\"412123456\","
					+ "\"TimeZoneIdentifier\":\"8\",\"StartTime\":\"\","
					+ "\"EndTime\":\"\",\"Xmin\":\"122.7\",\"Ymin\":\"36.5\","
					+ "\"Xmax\":\"123\",\"Ymax\":\"37\",\"PartyFunctionCode\":\"SHIPXY\"}";
			params.put("biz_content", bizConent);
			request.httpGet(
					ServeConfig.url("http://track.logink.org:9082/OceanTracking/AISService"),
					params, callback);
		}
	}
}
