/*
 * Collects string keys, grouped by feature: tracing, client identity, coordinates, land weather,
 * login, payment, feedback and password change. The class holds constants only and builds or sends
 * nothing.
 */
package com.melrenia.android.serve;

/**
 * 服务请求类型
 */
public class ServeType {
	
	/** 用于服务跟踪的字段 */
	public static final String REQUEST_ID               = "request_id";
	
	/** 返回数据类型 */
	public static final String JSON                     = "json";
	
	/** 客户端标识 */
	public static final String CLIENT_ID                = "clientId";
	
	/** 经度 */
	public static final String X                        = "x";
	
	/** 纬度 */
	public static final String Y                        = "y";
	
	/** 海洋气象情况经纬度 */
	public static final String LON                      = "longitude";
	/**
	 * Sea-weather coordinates use the full names longitude and latitude, while X and Y above use
	 * the short keys x and y. The two pairs are different strings, so they are not
	 * interchangeable.
	 */
	public static final String LAT                      = "latitude";
	public static final String CONTENT                  = "content";
	
	/** 速度 */
	public static final String SPEED                    = "speed";
	
	/** 天气请求 */
	public static final String LAND_TIME_STR            = "timeList";
	/** 天气请求 */
	public static final String LAND_POINT_STR           = "pointstr";
	
	/** 登录，验证信息 */
	public static final String MOBILE_NUM               = "mobileNum";
	/** 登录 */
	public static final String PASSWORD                 = "password";
	/** 登录，验证信息 */
	public static final String USERNAME                 = "userName";
	/**
	 * NAME and PSD are a second, shorter pair beside USERNAME and PASSWORD. Because their strings
	 * differ, swapping one pair for the other changes the key that is sent.
	 */
	public static final String NAME                     = "name";
	public static final String PSD                      = "psd";
	public static final String TOKEN                    = "token";
	
	/**支付请求*/
	public static final String ACOUNT                   = "acount";
	public static final String TIME                     = "time";
	public static final String METHOD                   = "method";
	/**
	 * Unlike the surrounding lower-camel-case keys, these two are upper-case codes, grouped under
	 * the payment heading next to METHOD.
	 */
	public static final String METHOD_ALIPAY            = "ALIPAY";
	public static final String METHOD_WECHAT            = "WCPAY";
	
	/**反馈请求*/
	public static final String SUGGEST_ID               = "suggestId";
	
	/******************************** 修改密码请求 **************************************************/
	public static final String IDENTIFYING              = "identifying";
	/** 新密码 */
	public static final String NPSD1                    = "newPassword1";
	/** 新密码 */
	public static final String NPSD2                    = "newPassword2";
}
