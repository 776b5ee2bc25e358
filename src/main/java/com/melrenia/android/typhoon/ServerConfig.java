/*
 * Holds the typhoon service endpoints. Each full URL is the shared base, passed through
 * ServeConfig.url, followed by a method name.
 */
package com.melrenia.android.typhoon;

import com.melrenia.android.serve.ServeConfig;

/**
 * 服务器配置
 * 
 * 
 */
public class ServerConfig {

	// 正式线上环境的基础地址
	public static final String TYPHOON_URI = ServeConfig.url("http://203.0.113.10:81/dataservice.asmx/");

	/**
	 * 台风预报线路
	 */
	public static final String TYPHOON_LINE_METHOD = "GetTyphoonDetail";
	/**
	 * Example: TYPHOON_LINE_URL is the base followed by GetTyphoonDetail.
	 */
	public static final String TYPHOON_LINE_URL = TYPHOON_URI + TYPHOON_LINE_METHOD;

	/**
	 * 台风预报范围
	 */
	public static final String TYPHOON_AREA_METHOD = "GetForecastPolygon";
	public static final String TYPHOON_AREA_URL = TYPHOON_URI + TYPHOON_AREA_METHOD;

	/**
	 * 当前台风实时路径
	 */
	public static final String TYPHOON_LINE_CURRENT_METHOD = "GetNewestTyphoon";
	public static final String TYPHOON_LINE_CURRENT_URL = TYPHOON_URI + TYPHOON_LINE_CURRENT_METHOD;

	/**
	 * 软件更新地址
	 */
	public static final String UPDATE_URL = "";

}
