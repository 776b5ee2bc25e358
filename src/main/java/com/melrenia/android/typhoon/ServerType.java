/*
 * Parameter names and flag values used when building typhoon request maps, such as those built by
 * ParamHelper. Each map is keyed by these names.
 */
package com.melrenia.android.typhoon;

/**
 * 服务器常量参数属性<br />
 * 
 */
public class ServerType {

	// 请求参数名
	public static final String APP_TYPE = "appType";
	public static final String APP_VERSION = "appVersion";

	/**
	 * 当前台风名称
	 */
	public static final String TYPHOON_CURRENT_NAME = "current";
	/**
	 * 台风ID
	 */
	public static final String TYPHOON_NO = "typhoonNo";

	/**
	 * 台风当前经度
	 */
	public static final String LONGITUDE = "longitude";
	/**
	 * 台风当前纬度
	 */
	public static final String LATITUDE = "latitude";

	// 请求参数名，主要用于请求的标识ID，同时可以做同步或异步处理
	public static final String REQUEST_ID = "request_id";
	// 异步请求参数属性
	public static final String REQUEST_ASYNC = "request_async";
	public static final String REQUEST_CONCURRENT = "request_async";
	public static final String REQUEST_LAST = "request_last";
	// 异步请求参数属性值
	public static final String ASYNC_NO = "0";
	/**
	 * Flag values are the strings "0" and "1" rather than booleans, because parameter maps are
	 * String to String.
	 */
	public static final String ASYNC_YES = "1";
	public static final String CONCURRENT_NO = "0";
	public static final String CONCURRENT_YES = "1";
	public static final String LAST_NO = "0";
	public static final String LAST_YES = "1";

}
