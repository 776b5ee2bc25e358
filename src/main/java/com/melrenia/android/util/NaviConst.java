/*
 * Holds app-wide constants: Chinese display strings, broadcast action names, numeric codes for map
 * lookups, route search, line saving and POI placement, and arrays that turn codes into text or
 * drawables by index. The pairing is positional. naviStatus is indexed by the STATUS_ codes,
 * SAVE_ERRORS by the SAVE_LINE_ codes and SHIP_PREFER by the SHIP_ modes, and ICONTYPES lines up
 * slot for slot with iconNames. Renumbering a code or reordering an array therefore breaks its
 * lookup.
 */
package com.melrenia.android.util;

import com.melrenia.android.safenavi.R;

public class NaviConst {
	/* 我的位置string */
	public static final String LOC_POSITION_MY = "我的位置";

	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	/* 广播 */
	public static final String PUSH_MESSAGE = "com.melrenia.android.safenavi.new_coming_message";
	public static final String UPDATE_USER = "com.melrenia.android.safenavi.update_user";

	public static final String IS_110_CEALR ="is_110_clear";
	public static final String IS_115_CEALR ="is_115_clear";

	public final static int MAP_SELECT_STATUS_OK = 0;// 请求数据成功

	public final static int MAP_SELECT_STAUTS_BAD_NET = 1;// 网络错误

	public final static int MAP_SELECT_STATUS_NO_RESULT = 2;// 没有结果

	public final static int MAP_SELECT_STATUS_RETRY = 3;// 未更新完成时

	public final static int MAP_SELECT_STATUS_UNREACH = 4;// 江河未解冻不能通航

	public final static int MAP_SELECT_STATUS_NO_PORT = 5;// 没有码头

	/* 路线搜索交通方式 */
	public static final String CAR = "驾车";
	public static final String SHIP = "乘船";

	public static final int TRIP_CAR = 1;
	public static final int TRIP_SHIP = 2;
	public static final int TRIP_NO_MATCH = -1;

	/**
	 * Slot 0 holds the no-match label and slots 1 to 3 follow SHIP_SHORTEST, SHIP_SCHEDULE and
	 * SHIP_TEST below, so those modes must stay 1 to 3 for the lookup to work.
	 */
	public static final String[] SHIP_PREFER = { "NO MATCH", "行程短", "预定航线",
			"测试数据" };
	/* 乘船方式 */
	public static final int SHIP_SHORTEST = 1;
	public static final int SHIP_SCHEDULE = 2;
	public static final int SHIP_TEST = 3;
	/* 空字符串 */
	public static final String PASS_ADDRESS_NULL = "null";
	/**
	 * Both hold the four-letter text null, not a Java null reference, so a test against them needs
	 * equals rather than a null check.
	 */
	public static final String ADDRESS_NULL = "null";
	/* 返回码 */
	public static final int STATUS_SUCCESS = 1;
	/** 网络超时或网络失败 */
	public static final int STATUS_NET_ERROR = 2;
	/** 起点错误 */
	public static final int STATUS_START_ERROR = 3;
	/** 协议解析错误 */
	public static final int STATUS_PROTOCAL_ERROR = 4;
	/** 终点错误 */
	public static final int STATUS_END_ERROR = 6;
	/** 途经点错误 */
	public static final int STATUS_PASS_ERROR = 100;
	/** 未知错误 */
	public static final int STATUS_UNKNOWN_ERROR = 19;
	/** 请求参数非法 */
	public static final int STATUS_INVALID_PARAMETER_ERROR = 18;
	/** 请求服务不存在 */
	public static final int STATUS_SERVICE_NOT_FOUND = 14;
	/** 请求服务响应错误 */
	public static final int STATUS_SERVICE_RESPONSE_ERROR = 15;
	/** 无权限访问此服务 */
	public static final int STATUS_INVALID_ACCESS_ERROR = 16;
	/** 用户Key非法或过期 */
	public static final int STATUS_INVALID_KEY = 13;
	/** 请求超出配额 */
	public static final int STATUS_OUT_SIZE_ERROR = 17;
	/** 起点没有找到道路 */
	public static final int STATUS_START_NOT_FOUND_ROAD_ERROR = 10;
	/** 终点没有找到道路 */
	public static final int STATUS_END_NOT_FOUND_ROAD_ERROR = 11;
	/** 途经点没有找到道路 */
	public static final int STATUS_PASS_NOT_FOUND_ROAD_ERROR = 12;
	public static final String LOC_POSITION = "locPosition";
	public static final String PASS_POSITION = "passPosition";
	public static final String RESTORE_MANAGER_TYPE = "restore_manager_type";
	public static final String SEARCH_TYPE = "searchType";
	public static final String IS_UPDATE = "isUpdate";

	/**
	 * The position codes reuse the SEARCH_TYPE values -1, -2 and -100, and the two NO_MATCH
	 * constants are equal, so a single switch cannot tell these groups apart.
	 */
	public static final int LOC_POSITION_START = -1;
	public static final int LOC_POSITION_END = -2;
	public static final int PASS_POSITION_NO_MATCH = -100;
	public static final int LOC_POSITION_NO_MATCH = -100;


	public static final int SEARCH_TYPE_START = -1;
	public static final int SEARCH_TYPE_END = -2;
	public static final int SEARCH_TYPE_PREPARED = 100;
	public static final int SEARCH_TYPE_NO_MATCH = -100;


	public static final int RESTORE_TYPE_POI = 1;
	public static final int RESTORE_TYPE_LINE = 2;

	/**
	 * Slot 10 is the waypoint and slot 15 the destination, matching the pass and end drawables at
	 * the same slots of ICONTYPES.
	 */
	public static final String[] iconNames = { "无定义", "自车", "左转", "右转",
			"左前方", "右前方", "左后方", "右后方", "左转掉头", "直行", "到达途经点", "进入环岛", "驶出环岛",
			"到达服务区", "达到收费站", "到达目的地", "到达隧道", "通过人行横道", "通过过街天桥", "通过地下通道",
			"通过广场", "通过公园", "通过扶梯", "通过直梯" };

	/**
	 * Slots 0 and 1 both use action_start. The array has 32 entries against the 24 labels in
	 * iconNames, so slots 24 to 31 have an icon but no label.
	 */
	public static final int[] ICONTYPES = {

	R.drawable.action_start, R.drawable.action_start, R.drawable.action2,
			R.drawable.action3, R.drawable.action4, R.drawable.action5,
			R.drawable.action6, R.drawable.action7, R.drawable.action8,
			R.drawable.action9, R.drawable.pass, R.drawable.action11,
			R.drawable.action12, R.drawable.action13, R.drawable.action14,
			R.drawable.end, R.drawable.sou16, R.drawable.action17,
			R.drawable.action18, R.drawable.action19, R.drawable.sou20,
			R.drawable.action21, R.drawable.action22, R.drawable.action23,
			R.drawable.action24, R.drawable.action25, R.drawable.action25,

			R.drawable.action17, R.drawable.action28, R.drawable.action29,
			R.drawable.sou30, R.drawable.action21

	};
	/**
	 * Indexed straight by the STATUS_ codes: 1 is success, 2 network, 3 start, 4 protocol, 6 end,
	 * and 10 to 19 the remaining errors, with 未知 filling slots 0, 5, 7, 8 and 9. Its 20 entries
	 * cover codes 0 to 19 only.
	 */
	public static final String[] naviStatus = { "未知", "路径计算成功", "网络超时或网络失败",
			"起点错误", "协议解析错误", "未知", "终点错误", "未知", "未知", "未知", "起点没有找到道路",
			"终点没有找到道路", "途经点没有找到道路", "用户Key非法或过期", "请求服务不存在", "请求服务响应错误", "无权限访问此服务",
			"请求超出配额", "请求参数非法", "未知错误" };

	public static final int[] weatherIcons = {};
	/** 保存路线结果码 */
	public static final int SAVE_LINE_OK = 0;
	public static final int SAVE_LINE_ERROR_LOC = 1;
	public static final int SAVE_LINE_ERROR_NULL = 2;
	public static final int SAVE_LINE_ERROR_ROLLBACK = 3;
	public static final int SAVE_LINE_ERROR_UNKNOWN = 4;
	/**
	 * 元素我的位置
	 */
	public static final int LOC_EXIST = 5;
	/**
	 * POI_NOT_EXISTS and POI_SEARCH_NO_MATCH are both -1, and LOC_EXIST is 5, outside the 0 to 2
	 * range of the POI_EXISTS codes, so compare values only within one group.
	 */
	public static final int POI_NOT_EXISTS = -1;
	/**
	 * 我的位置在搜索框第一个
	 */
	public static final int POI_EXISTS_START = 0;
	/**
	 * 我的位置是终点
	 */
	public static final int POI_EXISTS_END = 1;

	public static final int POI_EXISTS_PASS = 2;
	/**
	 * 该搜索没有位置
	 */

	public static final int POI_SEARCH_NO_MATCH = -1;
	/**
	 * 搜索类型：以POI为查询源、以恢复点为查询源、以搜索结果为查询源。
	 */
	public static final int POI_SEARCH_POI = 0;
	public static final int POI_SEARCH_RESTORE = 1;
	/**
	 * Indexed by the SAVE_LINE_ codes 0 to 4, so a new save code needs an entry at the matching
	 * position.
	 */
	public static final String[] SAVE_ERRORS = { "OK", "获取我的位置失败", "位置信息为空",
			"保存错误，数据回滚", "未知错误" };
	public static final int POI_SEARCH_RESULTE = 2;
	public static final int POI_SEARCH_SEA_LOC = 3;
}
