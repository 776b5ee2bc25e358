/*
 * Holds the result codes and the table and column names for the app's local database as
 * compile-time constants. Each table name is followed by the names of its columns. Changing one of
 * these strings renames that table or column in any SQL built from it, so rows in a database
 * already created under the old name are no longer found.
 */
package com.melrenia.android.dao;

public class DBColumn {
	
	/**
	 * All the failure codes are negative, which keeps them apart from PLAN_ADD_SUCCESS, which is
	 * 0.
	 */
	public static final int ERROR_DB_OPEN_FAILED = -1;
	public static final int ERROR_DB_ITEM_EXSITS = -2;
	public static final int ERROR_DB_ITEM_NOT_EXSITS = -3;
	
	/**
	 * PLAN_EXISTS and POI_EXISTS share the value -1000, so a returned -1000 can be told apart only
	 * by which operation returned it.
	 */
	public static final int PLAN_ADD_SUCCESS = 0;
	public static final int PLAN_EXISTS = -1000;
	public static final int POI_EXISTS = -1000;
	// DataBase name
	public static final String DB_NAME = "safe.navigate.melrenia";
	//路径规划数据库
	public static final String DB_TABLE_PATH_PLANNING = "path_planning";
	//普通路径规划数据库字段
	public static final String TABLE_PATH_ID = "_id";
	/**
	 * These are the path planning columns. The names _id, user_id, create_time and modify_time are
	 * also used in other tables, so a query that joins tables must qualify them with the table
	 * name.
	 */
	public static final String TABLE_PATH_TYPE = "type";
	public static final String TABLE_PATH_NAME = "name";
	public static final String TABLE_PATH_DESC = "desc";
	public static final String TABLE_PATH_POSITION = "position";
	public static final String TABLE_PATH_REMARK = "remark";
	public static final String TABLE_PATH_LABEL = "label";
	public static final String TABLE_PATH_POIS = "pois";
	public static final String TABLE_PATH_USER_ID = "user_id";
	public static final String TABLE_PATH_CREATE_TIME = "create_time";
	public static final String TABLE_PATH_MODIFY_TIME = "modify_time";
	
	//POI数据库
	public static final String DB_TABLE_POI_ITEM = "poi_item";
	//POI数据库字段
	public static final String TABLE_POI_ID = "_id";
	/**
	 * These are the POI columns. The province and city constants are named PROVINCE_NAME and
	 * CITY_NAME, but the stored column names are just province and city; lat and lng are two
	 * separate columns.
	 */
	public static final String TABLE_POI_POSITION = "position";
	public static final String TABLE_POI_TITLE = "title";
	public static final String TABLE_POI_DETAIL = "detail";
	public static final String TABLE_POI_TYPE = "type";
	public static final String TABLE_POI_LAT = "lat";
	public static final String TABLE_POI_LNG = "lng";
	public static final String TABLE_POI_PROVINCE_NAME = "province";
	public static final String TABLE_POI_CITY_NAME = "city";
	public static final String TABLE_POI_PATH_ID = "path_id";
	public static final String TABLE_POI_CREATE_TIME = "create_time";
	public static final String TABLE_POI_MODIFY_TIME = "modify_time";
	public static final String TABLE_POI_NICKNAME = "nickname";
	public static final String TABLE_POI_USER_ID = "user_id";
	
	//POI天气数据库
	public static final String DB_TABLE_POI_WEATHER = "poi_weather";
	//POI天气数据库字段
	public static final String TABLE_WEATHER_ID = "_id";
	/**
	 * These are the weather columns, with one column for each reading from temp to weather. This
	 * table has its own time column and, unlike most of the other tables, no create_time or
	 * modify_time pair.
	 */
	public static final String TABLE_WEATHER_TIME = "time";
	public static final String TABLE_WEATHER_POI_ID = "poi_id";
	public static final String TABLE_WEATHER_TEMP = "temp";
	public static final String TABLE_WEATHER_WIND = "wind";
	public static final String TABLE_WEATHER_HUMI = "humi";
	public static final String TABLE_WEATHER_PRESSURE = "pressure";
	public static final String TABLE_WEATHER_PM = "pm";
	public static final String TABLE_WEATHER_VIS = "vis";
	public static final String TABLE_WEATHER_RAIN = "rain";
	public static final String TABLE_WEATHER_AQI = "aqi";
	public static final String TABLE_WEATHER_WAVE = "wave";
	public static final String TABLE_WEATHER_WEATHER = "weather";
	
	//消息推送数据库
	public static final String DB_TABLE_PUSH_MESSAGE = "push_message";
	//消息推送数据库字段
	public static final String TABLE_MESSAGE_ID = "_id";
	/**
	 * These are the push message columns. TABLE_MESSAGE_READ maps to the column is_read, and time
	 * is a column of its own next to create_time and modify_time.
	 */
	public static final String TABLE_MESSAGE_TIME = "time";
	public static final String TABLE_MESSAGE_CONTENT = "content";
	public static final String TABLE_MESSAGE_USER_ID = "user_id";
	public static final String TABLE_MESSAGE_CREATE_TIME = "create_time";
	public static final String TABLE_MESSAGE_MODIFY_TIME = "modify_time";
	public static final String TABLE_MESSAGE_READ = "is_read";
	public static final String TABLE_MESSAGE_TITLE = "title";
	
	//消费记录数据库
	public static final String DB_TABLE_CONSUME_RECORD = "consume_record";
	//消费记录数据库字段
	public static final String TABLE_CONSUME_RECORD_ID = "_id";
	/**
	 * These are the consume record columns. Besides the _id key, the table has a separate column
	 * named id, reached through TABLE_CONSUME_RECORD_IID, and the two names refer to different
	 * columns.
	 */
	public static final String TABLE_CONSUME_RECORD_COST_TIME = "cost_time";
	public static final String TABLE_CONSUME_RECORD_USER_ID = "user_id";
	public static final String TABLE_CONSUME_RECORD_COST_ITEM = "cost_item";
	public static final String TABLE_CONSUME_RECORD_COST_NUMBER = "cost_number";
	public static final String TABLE_CONSUME_RECORD_CREATE_TIME = "create_time";
	public static final String TABLE_CONSUME_RECORD_MODIFY_TIME = "modify_time";
	public static final String TABLE_CONSUME_RECORD_IID = "id";
	
	//充值历史数据库
	public static final String DB_TABLE_RECHARGE_HISTORY = "recharge_history";
	//充值历史数据库字段
	public static final String TABLE_RECHARGE_HISTORY_ID = "_id";
	/**
	 * These are the recharge history columns, including status, pay_method and order_num.
	 * TABLE_RECHARGE_HISTORY_NUMBER maps to the column named number.
	 */
	public static final String TABLE_RECHARGE_HISTORY_PAY_TIME = "pay_time";
	public static final String TABLE_RECHARGE_HISTORY_USER_ID = "user_id";
	public static final String TABLE_RECHARGE_HISTORY_NUMBER = "number";
	public static final String TABLE_RECHARGE_HISTORY_PAY_NAME = "pay_name";
	public static final String TABLE_RECHARGE_HISTORY_CREATE_TIME = "create_time";
	public static final String TABLE_RECHARGE_HISTORY_MODIFY_TIME = "modify_time";
	public static final String TABLE_RECHARGE_HISTORY_STATUS = "status";
	public static final String TABLE_RECHARGE_HISTORY_PAY_METHOD = "pay_method";
	public static final String TABLE_RECHARGE_HISTORY_ORDER_NUM = "order_num";
	
	//反馈数据库
	public static final String DB_TABLE_FEEDBACK_HISTORY = "feedback_history";
	//反馈数据库字段
	public static final String TABLE_FEEDBACK_HISTORY_ID = "_id";
	/**
	 * These are the feedback columns. update_time is kept apart from create_time and modify_time,
	 * and suggest_id, response_id and is_report are plain columns of this table.
	 */
	public static final String TABLE_FEEDBACK_HISTORY_UPDATE_TIME = "update_time";
	public static final String TABLE_FEEDBACK_HISTORY_USER_ID = "user_id";
	public static final String TABLE_FEEDBACK_HISTORY_CONTENT = "content";
	public static final String TABLE_FEEDBACK_HISTORY_IS_REPORT = "is_report";
	public static final String TABLE_FEEDBACK_HISTORY_SUGGEST_ID = "suggest_id";
	public static final String TABLE_FEEDBACK_HISTORY_CREATE_TIME = "create_time";
	public static final String TABLE_FEEDBACK_HISTORY_MODIFY_TIME = "modify_time";
	public static final String TABLE_FEEDBACK_HISTORY_RESPONSE_ID = "response_id";
	
	//普通反馈回复数据库
	public static final String DB_TABLE_FEEDBACK_RESPONSE = "feedback_response";
	//普通反馈回复数据库字段
	public static final String TABLE_FEEDBACK_RESPONSE_ID = "_id";
	/**
	 * These are the feedback response columns. time and name sit next to the create_time and
	 * modify_time names that are shared with other tables.
	 */
	public static final String TABLE_FEEDBACK_RESPONSE_TIME = "time";
	public static final String TABLE_FEEDBACK_RESPONSE_CONTENT = "content";
	public static final String TABLE_FEEDBACK_RESPONSE_CREATE_TIME = "create_time";
	public static final String TABLE_FEEDBACK_RESPONSE_MODIFY_TIME = "modify_time";
	public static final String TABLE_FEEDBACK_RESPONSE_NAME = "name";
	
	//导航计划数据库
	public static final String DB_TABLE_NAVIGATE_PLAN = "navigate_plan";
	/**
	 * These are the navigation plan columns. lats, lngs, names and the four columns ending in
	 * _times have plural names, while remark, user_id, create_time and modify_time match names
	 * used in the path table.
	 */
	public static final String TABLE_NAVIGATE_PLAN_ID = "_id";
	public static final String TABLE_NAVIGATE_PLAN_CREATE_TIME = "create_time";
	public static final String TABLE_NAVIGATE_PLAN_MODIFY_TIME = "modify_time";
	public static final String TABLE_NAVIGATE_PLAN_USER_ID = "user_id";
	public static final String TABLE_NAVIGATE_PLAN_LATS = "lats";
	public static final String TABLE_NAVIGATE_PLAN_LNGS = "lngs";
	public static final String TABLE_NAVIGATE_PLAN_NAMES = "names";
	public static final String TABLE_NAVIGATE_PLAN_ARRIVE_TIMES = "arrive_times";
	public static final String TABLE_NAVIGATE_PLAN_LEAVE_TIMES = "leave_times";
	public static final String TABLE_NAVIGATE_PLAN_STAY_TIMES = "stay_times";
	public static final String TABLE_NAVIGATE_PLAN_NAVIGATE_TIMES = "navigate_times";
	public static final String TABLE_NAVIGATE_PLAN_REMARK = "remark";
}
