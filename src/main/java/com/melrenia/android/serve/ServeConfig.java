/*
 * Defines the service's endpoint URLs as static string constants, each one SERVER_URL followed by
 * a feature path segment and a method name. SERVER_URL is computed once, when the class is
 * initialized, by passing the fixed scheme, host and port through url(), which lets the system
 * property safenavi.server replace that origin. Every other URL is concatenated from SERVER_URL,
 * which is declared before them all. So the property must be set before this class is first used;
 * changing it later leaves every constant here unchanged.
 */
package com.melrenia.android.serve;

import java.io.File;

public class ServeConfig {

	/********************************************** 服务器地址 服务器端口 **********************************************************/
	public static final String SERVER       = "http://203.0.113.10";
	public static final String PORT         = "86";

	/**
	 * SERVER and PORT are compile-time constants, but this field calls url(), so it and every URL
	 * built from it are computed at class initialization rather than inlined into callers. It ends
	 * with File.separator so each feature segment can be appended directly.
	 */
	public static final String SERVER_URL   = url(SERVER + ":" + PORT + File.separator);

	/**
	 * 服务器地址设置：系统属性 safenavi.server（如 http://127.0.0.1:8086）设置时替换地址的协议、主机和端口，未设置时地址不变
	 */
	public static String url(String address) {
		// The property is read on each call, so url() itself follows the current value, while the
		// constants below keep whatever value was present when the class was initialized.
		String server = System.getProperty("safenavi.server");
		// A missing or empty property means no override, and the address is returned exactly as
		// given.
		if (server == null || server.isEmpty()) {
			return address;
		}
		int start = address.indexOf("://");
		int path = address.indexOf('/', start < 0 ? 0 : start + 3);
		return server.replaceAll("/+$", "") + (path < 0 ? "" : address.substring(path));
	}
	
	/************************************************** 天气预报 ***************************************************************/
	public static final String WEATHER_URI  = "Remind"+File.separator;
	public static final String GET_WEATHER        = "GetWeatherLocation";
	/**
	 * This path is the Remind segment plus a method name. The road-closure URL in the land group
	 * below reuses the same segment.
	 */
	public static final String WEATHER_URL  = SERVER_URL + WEATHER_URI + GET_WEATHER;
	
	/******************************************** 天预报实况 *****************************************************************/
	public static final String WEAHTER_TRAFFIC_URI = "Realdata"+File.separator;
	public static final String GET_WEATHER_TRAFFIC = "GetTraffic";
	public static final String WEATHER_TRAFFIC_URL = SERVER_URL + WEAHTER_TRAFFIC_URI + GET_WEATHER_TRAFFIC;
	
	/***************************************** 陆上导航 ********************************************************************/
	public static final String LAND_URI  = "LandNavigation"+File.separator;
	
	/**
	 * The three land URLs do not share one segment: town weather and line weather use LAND_URI,
	 * while road closure uses WEATHER_URI.
	 */
	public static final String LAND_TOWN_WEATHER = "GetOnthewayWeather"; // 途径城镇天气
	public static final String LAND_TOWN_WEATHER_URL = SERVER_URL + LAND_URI + LAND_TOWN_WEATHER;
	
	public static final String LAND_BLOCK_ROAD = "GetRoadCloseInfo"; // 基于WEATHER_URI路径
	public static final String LAND_BLOCK_ROAD_URL = SERVER_URL + WEATHER_URI + LAND_BLOCK_ROAD;
	
	public static final String LAND_LINE_WEATHER = "GetTrafficIndex"; // 基于LAND_URI路劲
	public static final String LAND_LINE_WEATHER_URL = SERVER_URL + LAND_URI + LAND_LINE_WEATHER;
	
	/********************************************** 水上航行 ************************************************/
	public static final String SHIP_URI = "waternavigation"+File.separator;
	
	public static final String SHIP_LATLON_PORT = "PortSearchByLocation"; // 基于SHIP_URI
	/**
	 * All seven water-navigation URLs are SHIP_URI plus a method name, so changing SHIP_URI moves
	 * every one of them.
	 */
	public static final String SHIP_LATLON_PORT_URL = SERVER_URL + SHIP_URI + SHIP_LATLON_PORT;
	
	public static final String SHIP_NAVIGATIONAL_PLAN = "UpdateTravelPlan"; // 基于SHIP_URI
	public static final String SHIP_NAVIGATIONAL_PLAN_URL = SERVER_URL + SHIP_URI + SHIP_NAVIGATIONAL_PLAN;
	
	public static final String SHIP_AHEAD_WEATHER = "GetAheadWeather"; // 基于SHIP_URI 航线天气
	public static final String SHIP_AHEAD_WEATHER_URL = SERVER_URL + SHIP_URI + SHIP_AHEAD_WEATHER;
	
	public static final String SHIP_IS_OCEAN = "isOcean"; // 基于SHIP_URI
	public static final String SHIP_IS_OCEAN_URL = SERVER_URL + SHIP_URI + SHIP_IS_OCEAN;

	public static final String SHIP_ROUTE = "CourseLineCalculation"; // 基于SHIP_URI
	public static final String SHIP_ROUTE_URL = SERVER_URL + SHIP_URI + SHIP_ROUTE;

	public static final String SHIP_PORTS = "GetPortList"; // 基于SHIP_URI
	public static final String SHIP_PORTS_URL = SERVER_URL + SHIP_URI + SHIP_PORTS;

	public static final String SHIP_PORT_WEATHER = "GetPortWeather"; // 基于SHIP_URI
	public static final String SHIP_PORT_WEATHER_URL = SERVER_URL + SHIP_URI + SHIP_PORT_WEATHER;
	
	
	/**************************************************** 登录 验证码 **********************************************/
	public static final String LOGIN_URI    = "appsetting"+File.separator;
		
	/**
	 * The nine account URLs from here to PUSH_MESSAGE_URL share LOGIN_URI. The last four write
	 * their method name inline instead of through a separate name constant.
	 */
	public static final String LOGIN_VERIFY = "GetIdentifying"; // 基于LOGIN_URI路劲
	public static final String LOGIN_VERIFY_URL  = SERVER_URL + LOGIN_URI + LOGIN_VERIFY;
	
	public static final String LOGIN_REGISTER = "SignIn"; // 基于LOGIN_URI路劲
	public static final String LOGIN_REGISTER_URL  = SERVER_URL + LOGIN_URI + LOGIN_REGISTER;
	
	public static final String LOGIN_LOGIN = "Login"; // 基于LOGIN_URI路劲
	public static final String LOGIN_LOGIN_URL  = SERVER_URL + LOGIN_URI + LOGIN_LOGIN;
	
	public static final String LOGIN_LOGOUT = "CancelUser"; // 基于LOGIN_URI路劲
	public static final String LOGIN_LOGOUT_URL  = SERVER_URL + LOGIN_URI + LOGIN_LOGOUT;
	
	public static final String USER_UPDATE = "Refresh"; // 基于LOGIN_URI路劲
	public static final String USER_UPDATE_URL  = SERVER_URL + LOGIN_URI + USER_UPDATE;
	
	// 基于LOGIN_URI路劲
	public static final String PASSWORD_VERIFY_URL = SERVER_URL + LOGIN_URI + "GetIdentifyingForModifyPwd";
	
	// 基于LOGIN_URI路劲
	public static final String NEW_PASSWORD_URL = SERVER_URL + LOGIN_URI + "FindPassword";
	
	// 基于LOGIN_URI路劲
	public static final String CHANGE_PASSWORD_URL = SERVER_URL + LOGIN_URI + "ModifyPassword";
	
	// 基于LOGIN_URI路劲
	public static final String PUSH_MESSAGE_URL = SERVER_URL + LOGIN_URI + "MessagePush";
	
	/********************************** 消费 ********************************************************************/
	public static final String PAY_URI = "payment" + File.separator;
	
	// Ali支付
    public static final String PAY_MTEHOD = "Recharge";
    /**
     * The four payment URLs share PAY_URI. ALIPAY_URL has no provider-specific segment; it is just
     * PAY_URI plus Recharge.
     */
    public static final String ALIPAY_URL = SERVER_URL + PAY_URI + PAY_MTEHOD;
	
    // 充值列表方式
  	public static final String RECHARGE_METHOD = "getReChargeList";
  	public static final String RECHARGE_URL = SERVER_URL + PAY_URI + RECHARGE_METHOD;
  	
    // 消费列表方式
  	public static final String CONSUME_METHOD = "GetCostList";
  	public static final String CONSUME_URL = SERVER_URL + PAY_URI + CONSUME_METHOD;
  	
  	// 消费测试 方式
  	public static final String CONSUME_COST_METHOD = "Cost";
  	public static final String CONSUME_COST_URL = SERVER_URL + PAY_URI + CONSUME_COST_METHOD;
  	
  	
  	
  	/************************************************** 意见反馈 机读日志 ****************************************************************************/
  	
  	public static final String FEEDBACK_URI = "appsetting"+File.separator;
  	
  	public static final String FEEDBACK_SUGGESTION = "PostSuggest";
  	/**
  	 * FEEDBACK_URI holds the same value as LOGIN_URI, so feedback URLs resolve under the same
  	 * appsetting segment as the account URLs. Editing one of these two constants does not change
  	 * the other.
  	 */
  	public static final String FEEDBACK_SUGGESTION_URL = SERVER_URL + FEEDBACK_URI + FEEDBACK_SUGGESTION;
  	
  	public static final String FEEDBACK_LIST = "GetSuggestList";
  	public static final String FEEDBACK_LIST_URL = SERVER_URL + FEEDBACK_URI + FEEDBACK_LIST;
  	
  	public static final String FEEDBACK_RESPONSE = "GetFeedBack";
  	public static final String FEEDBACK_RESPONSE_URL = SERVER_URL + FEEDBACK_URI + FEEDBACK_RESPONSE;
}
