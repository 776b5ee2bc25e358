/*
 * Holds the app-wide keys, file suffix, share label and debug switch that other classes read as
 * static constants.
 */
package com.melrenia.android.slicemap;

public class BaseAppConstant {
	public static final String IS_LOC = "isLoc";
	public static final String APP_SRC = "melrenia/SafeNavi";
	/**
	 * While false, the logging helpers in BaseAppMothod write nothing.
	 */
	public static final Boolean isDebug = false;

	public static final String SELECT_BINARY = "select_binary";
	public static final String STORE_AREA_KEY = "store_area_key";

	public static final String DEFALUT_LOC = "loc";
	/**
	 * 压缩包密码
	 */
	public static final String ZIP_PWD = "ZIP_PASSWORD_PLACEHOLDER";

	public static final String  LAST_NAME = ".melrenia";

	/**
	 * 分享
	 */
	public static final String SHARE_STRING = "WeatherForcast";

	/**
	 * 自有数据目录
	 */
	public static final String OWN_DATAPATH = "com.melrenia.android.main";
}
