/*
 * Wraps the sea navigation endpoints: sea areas, ocean and harbor forecasts, port search by name
 * or position, route calculation, weather ahead on a route and travel plan updates. Each query
 * method that takes inputs checks them first and returns silently, without calling the callback,
 * when a check fails. Otherwise the query sends a GET through BaseApi.get, so results reach a
 * BaseCallback. updateTravelPlan instead posts synchronously with HttpRequestor and reports
 * whether the post threw.
 */
package com.melrenia.android.server;

import com.melrenia.android.engine.NaviDataEngine;
import com.melrenia.android.server.callback.BaseCallback;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.StringUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class SeaApi extends BaseApi {
	private final String WATERNAVIGATION = "waternavigation/";
	private final String GetOceanArea = ServerRoot + WATERNAVIGATION + "GetOceanArea";
	private final String OceanForecast = ServerRoot + WATERNAVIGATION + "GetOceanForecast";
	private final String OceanWeather = ServerRoot + WATERNAVIGATION + "GetHarborForecast";
	private final String PortSearchByLocation = ServerRoot + WATERNAVIGATION + "PortSearchByLocation";
	private final String PortSearchByName = ServerRoot + WATERNAVIGATION + "PortSearchByName";
	private final String UpdateTravelPlan = ServerRoot + WATERNAVIGATION + "UpdateTravelPlan";
	private final String CourseLineCalculation = ServerRoot + WATERNAVIGATION + "CourseLineCalculation";//航线
	private final String GetAheadWeather = ServerRoot + WATERNAVIGATION + "GetAheadWeather";//航线天气预报
	
	/**
	 * 获取海域
	 */
	public void getOceanArea(BaseCallback callback) {
		get(GetOceanArea, null, callback);
	}
	
	/**
	 * 获取港口  名称查询
	 */
	public void getPort(String port, BaseCallback callback) {
		if(StringUtils.isNullOrEmpty(port)) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("keyword", port);
		get(PortSearchByName, params, callback);
	}
	
	/**
	 * 获取周边港口
	 */
	public void getPort(double lat, double lng, BaseCallback callback) {
		// Coordinates below 0.1 stop the search, but unlike RemindApi, exactly 0.1 is allowed
		// here.
		if(lat < 0.1 || lng < 0.1) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("latitude", lat +"");
		params.put("longitude", lng +"");
		get(PortSearchByLocation, params, callback);
	}
	
	/**
	 * 获取海域 预报
	 */
	public void getOceanForecast(String seaArea, BaseCallback callback) {
		if(StringUtils.isNullOrEmpty(seaArea)) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("seaarea", seaArea);
		get(OceanForecast, params, callback);
	}
	
	/**
	 * 获取港口 预报
	 */
	public void getOceanForecast(BaseCallback callback) {
		get(OceanWeather, null, callback);
	}
	
	/**
	 * 航线计算
	 * @param speed 速度
	 * @param time 出发时间
	 * @param x 起点坐标 x纬度 y经度
	 * @param y 终点坐标 
	 * @param callback
	 */
	public void getCourseLineCalculation(String speed, String time,String x, String y, BaseCallback callback) {
		// The speed must parse as a number, so "12.5" passes while "fast" or null stops the
		// request; the other three values only need to be non-empty.
		if(!isNum(speed) || StringUtils.isNullOrEmpty(time) || StringUtils.isNullOrEmpty(x) || StringUtils.isNullOrEmpty(y)) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("speed", speed);
		params.put("time", time);
		params.put("x", x);
		params.put("y", y);
		get(CourseLineCalculation, params, callback);
	}
	
	/**
	 * Uses BigDecimal's parser as the test; any exception, including a NullPointerException for
	 * null, leaves the result false.
	 */
	private boolean isNum(String num) {
		boolean res = false;
		try {
			new BigDecimal(num);
			res = true;
		} catch (Exception e) {
			
		}
		return res;
	}
	
	/**
	 * 航线天气预报
	 * @param angle 航向
	 * @param latitude 纬度
	 * @param longitude 经度 
	 * @param length 距离
	 * @param callback
	 */
	public void getAheadWeather(String angle, String latitude,
			String longitude, int length, BaseCallback callback) {
		if(StringUtils.isNullOrEmpty(angle) || StringUtils.isNullOrEmpty(latitude) || StringUtils.isNullOrEmpty(longitude)) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("angle", angle);
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("length", length +"");
		// Ship tonnage and wind resistance are read from NaviDataEngine on each call, so the
		// request carries whatever values are set at that moment.
		params.put("weight", NaviDataEngine.getShipTonnage() +"");
		params.put("windRisk", NaviDataEngine.getShipAntiWind() +"");
		Logger.d("request:"+GetAheadWeather);
		get(GetAheadWeather, params, callback);
	}
	
	/**
	 * 更新航行计划
	 */
	public boolean updateTravelPlan(String json){
		boolean res = false;
		if(StringUtils.isNullOrEmpty(json)) {
			return res;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("json", json);
		// Runs on the calling thread and blocks until the post ends; true means only that doPost
		// did not throw, since its response is ignored.
		try {
			HttpRequestor rq = new HttpRequestor();
			rq.doPost(UpdateTravelPlan, params);
			res = true;
		} catch (Exception e) {
	
		}
		return res;
	}	
}
