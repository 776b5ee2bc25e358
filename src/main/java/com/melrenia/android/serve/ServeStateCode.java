/*
 * Pairs each request-outcome code with a message string. SUCCESS is 0 and every other code is a
 * distinct number, so a caller can report a result by number and show the matching text. Only
 * constants are defined here.
 */
package com.melrenia.android.serve;

/**
 * 服务请求状态码
 */
public class ServeStateCode {

	/**
	 * 请求结果
	 */
	public final static int SUCCESS             = 0;
	public final static String SUCCESS_MSG      = "请求成功";
	
	/**
	 * ERROR and ERROR_REQUEST carry identical message text, so only the number tells them apart.
	 */
	public final static int ERROR               = -1000007;
	public final static String ERROR_MSG        = "请求失败";
	/**
	 * The codes do not follow declaration order: ERROR_NULL is -1000000 and ERROR is -1000007, and
	 * no constant here takes -1000001. Compare against the named constants rather than numeric
	 * ranges.
	 */
	public final static int ERROR_NULL          = -1000000;
	public final static String ERROR_NULL_MSG   = "返回结果为空";
	public final static int ERROR_NO_RESULT     = -1000002;
	public final static String ERROR_NO_RESULT_MSG = "没有结果";
	public final static int ERROR_DATA          = -1000003;
	public final static String ERROR_DATA_MSG   = "结果数据错误";
	public final static int ERROR_LOADING       = -1000004;
	public final static String ERROR_LOADING_MSG = "数据请求中，请稍后";
	public final static int ERROR_JSON          = -1000005;
	public final static String ERROR_JSON_MSG   = "数据格式错误，JSON转换失败";
	public final static int ERROR_IO            = -1000006;
	public final static String ERROR_IO_MSG     = "请求IO错误";
	public final static int ERROR_PARAM         = -1000008;
	public final static String ERROR_PARAM_MSG  = "请求参数错误";
	public final static int ERROR_LAT_LON       = -1000009;
	public final static String ERROR_LAT_LON_MSG = "经纬度错误";
	public final static int ERROR_REQUEST       = -1000010;
	public final static String ERROR_REQUEST_MSG = "请求失败";
	public final static int ERROR_NO_MSG        = -1000011;
	public final static String ERROR_NO_MSG_MSG = "";
	public final static int ERROR_TOKEN         = -1000012;
	public final static String ERROR_TOKEN_MSG  = "Token错误,请重新登录";
	public final static int ERROR_UNLOGIN       = -1000013;
	public final static String ERROR_UNLOGIN_MSG = "用户未登录，请登录";
	public final static int ERROR_EMPTY         = 1000014; // 数据为空
	public final static String ERROR_EMPTY_MSG  = "服务器未返回数据";
}
