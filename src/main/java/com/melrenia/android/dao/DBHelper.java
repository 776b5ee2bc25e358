/*
 * Creates and migrates the app's local SQLite database, which holds routes and their points,
 * weather rows tied to a point id, push messages, consumption and recharge records, feedback with
 * replies, and navigation plans. One shared helper comes from getInstance. Android's
 * SQLiteOpenHelper then calls onCreate when the database has no version yet and onUpgrade when the
 * stored version is below 3. Both must end in the same version-3 schema, so any table or column
 * change is needed in both methods.
 */
package com.melrenia.android.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melrenia.android.util.Logger;

/**
 * Opens the app's SQLite file "safe.navigate.melrenia" at schema version 3. onCreate builds the
 * full version-3 schema for fresh installs, and onUpgrade brings older files up to the same shape,
 * so every schema change has to be made in both places.
 */
public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Used only by getInstance. It fixes the file name, the default cursor factory (null) and
	 * version 3, and passes the application context so the shared helper holds no Activity.
	 */
	private DBHelper(Context context) {
		this(context.getApplicationContext(), "safe.navigate.melrenia", null, 3);
	}
	/**
	 * Lets other code open a helper with its own name, factory or version. Such a helper is
	 * separate from the shared instance but runs the same onCreate and onUpgrade.
	 */
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	//单例操作
	private static volatile DBHelper helper;
	//线程安全
	private static final Object obj = new Object();
	/**
	 * Double-checked locking. The first null test keeps later calls lock-free, and the second test
	 * inside the lock stops two threads that both saw null from each building a helper. The
	 * volatile field makes the finished object visible to every thread. Only the first caller's
	 * context is used: a later call from another Activity gets the same helper, built from the
	 * first caller's application context.
	 */
	public static DBHelper getInstance(Context context){
		if(helper == null){
			synchronized (obj) {
				if(helper == null){
					helper = new DBHelper(context.getApplicationContext());
				}
			}
		}
		return helper;
	}
	/**
	 * Builds all nine version-3 tables. One StringBuilder is reused, and each statement is
	 * executed, logged and then cleared with delete(0, length) before the next is appended;
	 * dropping a delete would join two CREATE statements into one invalid string. IF NOT EXISTS
	 * turns a statement into a no-op for a table that is already there.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS ").append("path_planning").append("(");
		// AUTOINCREMENT stops SQLite from reusing the _id of deleted rows, and the name _id is the
		// key column Android's cursor adapters look for.
		sql.append("_id").append(" integer PRIMARY KEY autoincrement,");
		// SQLite does not enforce varchar lengths. The declared type only gives the column text
		// affinity, so longer strings are stored whole.
		sql.append("name").append(" varchar(100) not null,");
		sql.append("desc").append(" varchar(100),");
		sql.append("remark").append(" varchar(100),");
		sql.append("label").append(" varchar(100),");
		sql.append("pois").append(" varchar(100),");
		sql.append("type").append(" integer,");
		// The timestamps in this table are text columns defaulting to '0', yet DBUtil reads them
		// with getLong, which relies on SQLite converting the stored text to a number.
		sql.append("create_time").append(" varchar(12) default '0',");
		sql.append("modify_time").append(" varchar(20) default '0',");
		// An insert that leaves user_id out gets -1, the same default onUpgrade adds to older
		// files, so migrated and fresh rows match.
		sql.append("user_id").append(" integer default -1,");
		sql.append("position").append(" integer);");
		db.execSQL(sql.toString());
		Logger.d("path sql:"+sql.toString());
		sql.delete(0, sql.length());
		sql.append("CREATE TABLE IF NOT EXISTS ").append("poi_item").append("(");
		sql.append("_id").append(" integer PRIMARY KEY autoincrement,");
		// When an insert omits them, type becomes 3 and path_id and position become -1.
		sql.append("type").append(" integer default 3,");
		sql.append("path_id").append(" integer default -1,");
		sql.append("position").append(" integer default -1,");
		sql.append("nickname").append(" varchar(100),");
		sql.append("province").append(" varchar(20),");
		sql.append("city").append(" varchar(20),");
		sql.append("title").append(" varchar(40),");
		sql.append("detail").append(" varchar(100),");
		sql.append("create_time").append(" varchar(20) default '0',");
		sql.append("modify_time").append(" varchar(20) default '0',");
		sql.append("user_id").append(" integer default -1,");
		// lat and lng are required but stored as text. DBUtil reads them with getDouble, so SQLite
		// converts the text on each read.
		sql.append("lat").append(" varchar(30) not null,");
		sql.append("lng").append(" varchar(30) not null);");
		db.execSQL(sql.toString());
		Logger.d("poi sql:"+sql.toString());
		sql.delete(0, sql.length());
		sql.append("CREATE TABLE IF NOT EXISTS ").append("poi_weather").append("(");
		sql.append("_id").append(" integer PRIMARY KEY autoincrement,");
		//时间戳
		sql.append("time").append(" long not null,");
		// Every weather row must carry its point's poi_id and a time value, or the insert fails on
		// the not-null constraint.
		sql.append("poi_id").append(" integer not null,");
		//风力
		sql.append("wind").append(" varchar(20),");
		//PM2.5
		sql.append("pm").append(" varchar(20),");
		//空气质量
		sql.append("aqi").append(" varchar(20),");
		//能见度
		sql.append("vis").append(" varchar(20),");
		//气温
		sql.append("temp").append(" varchar(20),");
		//降水量
		sql.append("rain").append(" varchar(20),");
		//相对湿度
		sql.append("humi").append(" varchar(20),");
		//渔业灾害天气
		sql.append("wave").append(" varchar(20),");
		//天气状况
		sql.append("weather").append(" varchar(20),");
		//气压
		sql.append("pressure").append(" varchar(20));");
		db.execSQL(sql.toString());
		Logger.d("weather sql:"+sql.toString());
		sql.delete(0, sql.length());
		sql.append("CREATE TABLE IF NOT EXISTS ").append("push_message").append("(");
		sql.append("_id").append(" integer PRIMARY KEY autoincrement,");
		sql.append("content").append(" text,");
		sql.append("title").append(" varchar(100),");
		// The declared type long contains none of SQLite's affinity keywords, so these columns get
		// NUMERIC affinity and integer timestamps stay integers.
		sql.append("time").append(" long not null,");
		sql.append("create_time").append(" long not null,");
		sql.append("modify_time").append(" long not null,");
		sql.append("user_id").append(" integer default -1,");
		// New messages default to 0, and DBUtil treats only the value 1 as read.
		sql.append("is_read").append(" integer default 0);");
		db.execSQL(sql.toString());
		Logger.d("pushMessage sql:"+sql.toString());
		sql.delete(0, sql.length());
		sql.append("CREATE TABLE IF NOT EXISTS ").append("consume_record").append("(");
		sql.append("_id").append(" integer PRIMARY KEY autoincrement,");
		// id is a required column separate from the local _id key, and DBUtil maps the two to
		// different fields.
		sql.append("id").append(" integer not null,");
		sql.append("user_id").append(" integer not null,");
		sql.append("cost_time").append(" long not null,");
		// cost_number is text here but read back with getFloat.
		sql.append("cost_number").append(" varchar(20),");
		sql.append("cost_item").append(" text,");
		sql.append("create_time").append(" long not null,");
		sql.append("modify_time").append(" long not null);");
		db.execSQL(sql.toString());
		Logger.d("consume sql:"+sql.toString());
		sql.delete(0, sql.length());
		sql.append("CREATE TABLE IF NOT EXISTS ").append("recharge_history").append("(");
		sql.append("_id").append(" integer PRIMARY KEY autoincrement,");
		sql.append("user_id").append(" integer not null,");
		sql.append("number").append(" varchar(100),");
		sql.append("pay_method").append(" varchar(20),");
		sql.append("order_num").append(" varchar(20),");
		sql.append("pay_name").append(" text,");
		sql.append("pay_time").append(" long,");
		// status defaults to 0, and DBUtil turns only 1 into true.
		sql.append("status").append(" integer default 0,");
		sql.append("create_time").append(" long not null,");
		sql.append("modify_time").append(" long not null);");
		db.execSQL(sql.toString());
		Logger.d("recharge sql:"+sql.toString());
		sql.delete(0, sql.length());
		sql.append("CREATE TABLE IF NOT EXISTS ").append("feedback_response").append("(");
		sql.append("_id").append(" integer PRIMARY KEY autoincrement,");
		sql.append("name").append(" varchar(20),");
		sql.append("content").append(" text,");
		sql.append("time").append(" long,");
		sql.append("create_time").append(" long not null,");
		sql.append("modify_time").append(" long not null);");
		db.execSQL(sql.toString());
		Logger.d("feedback response sql:"+sql.toString());
		sql.delete(0, sql.length());
		sql.append("CREATE TABLE IF NOT EXISTS ").append("feedback_history").append("(");
		sql.append("_id").append(" integer PRIMARY KEY autoincrement,");
		sql.append("suggest_id").append(" integer not null,");
		sql.append("content").append(" text,");
		sql.append("update_time").append(" long,");
		sql.append("is_report").append(" integer default 0,");
		sql.append("user_id").append(" integer not null,");
		// response_id stays -1 when an insert gives none.
		sql.append("response_id").append(" integer default -1,");
		sql.append("create_time").append(" long not null,");
		sql.append("modify_time").append(" long not null);");
		db.execSQL(sql.toString());
		Logger.d("feedback sql:"+sql.toString());
		sql.delete(0, sql.length());
		sql.append("CREATE TABLE IF NOT EXISTS ").append("navigate_plan").append("(");
		sql.append("_id").append(" integer PRIMARY KEY autoincrement,");
		// Each of these plural columns is required text, so an insert must supply all of them;
		// names and remark are the only nullable fields besides the defaults.
		sql.append("lats").append(" text not null,");
		sql.append("lngs").append(" text not null,");
		sql.append("names").append(" text,");
		sql.append("leave_times").append(" text not null,");
		sql.append("arrive_times").append(" text not null,");
		sql.append("stay_times").append(" text not null,");
		sql.append("navigate_times").append(" text not null,");
		sql.append("remark").append(" varchar(20),");
		sql.append("user_id").append(" integer default -1,");
		sql.append("create_time").append(" long not null,");
		sql.append("modify_time").append(" long not null);");
		db.execSQL(sql.toString());
		Logger.d("navigate plan sql:"+sql.toString());
	}

	/**
	 * The steps are separate ifs, not else-if, so they run in order: a version-1 file runs both
	 * blocks, and a version-2 file runs only the second. newVersion is not read. A later schema
	 * change needs another block after these, checking oldVersion against the new number, plus the
	 * same change in onCreate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion<2){
			// ALTER TABLE ... ADD needs the table to exist already. SQLite fills the new column of
			// existing rows with the given default, here '0'.
			db.execSQL("ALTER TABLE poi_item ADD create_time VARCHAR( 20 ) DEFAULT '0' ;");
			db.execSQL("ALTER TABLE poi_item ADD modify_time VARCHAR( 20 ) DEFAULT '0' ;");
			db.execSQL("ALTER TABLE path_planning ADD modify_time VARCHAR( 20 ) DEFAULT '0' ;");
		}
		// Adds user_id with default -1 to the two older tables. It then creates the six tables
		// that version 3 introduced, using the same statements as onCreate, so a column changed in
		// one copy must be changed in the other. Unlike onCreate, nothing here is logged.
		if(oldVersion<3){
			db.execSQL("ALTER TABLE poi_item ADD user_id integer DEFAULT -1 ;");
			db.execSQL("ALTER TABLE path_planning ADD user_id integer DEFAULT -1 ;");
			// The same single StringBuilder is reused as in onCreate, and each delete(0, length)
			// clears the previous statement before the next table.
			StringBuilder sql = new StringBuilder();
			sql.append("CREATE TABLE IF NOT EXISTS ").append("push_message").append("(");
			sql.append("_id").append(" integer PRIMARY KEY autoincrement,");
			sql.append("content").append(" text,");
			sql.append("title").append(" varchar(100),");
			sql.append("time").append(" long not null,");
			sql.append("create_time").append(" long not null,");
			sql.append("modify_time").append(" long not null,");
			sql.append("user_id").append(" integer default -1,");
			sql.append("is_read").append(" integer default 0);");
			db.execSQL(sql.toString());
			sql.delete(0, sql.length());
			sql.append("CREATE TABLE IF NOT EXISTS ").append("consume_record").append("(");
			sql.append("_id").append(" integer PRIMARY KEY autoincrement,");
			sql.append("id").append(" integer not null,");
			sql.append("user_id").append(" integer not null,");
			sql.append("cost_time").append(" long not null,");
			sql.append("cost_number").append(" varchar(20),");
			sql.append("cost_item").append(" text,");
			sql.append("create_time").append(" long not null,");
			sql.append("modify_time").append(" long not null);");
			db.execSQL(sql.toString());
			sql.delete(0, sql.length());
			sql.append("CREATE TABLE IF NOT EXISTS ").append("recharge_history").append("(");
			sql.append("_id").append(" integer PRIMARY KEY autoincrement,");
			sql.append("user_id").append(" integer not null,");
			sql.append("number").append(" varchar(100),");
			sql.append("pay_method").append(" varchar(20),");
			sql.append("order_num").append(" varchar(20),");
			sql.append("pay_name").append(" text,");
			sql.append("pay_time").append(" long,");
			sql.append("status").append(" integer default 0,");
			sql.append("create_time").append(" long not null,");
			sql.append("modify_time").append(" long not null);");
			db.execSQL(sql.toString());
			sql.delete(0, sql.length());
			sql.append("CREATE TABLE IF NOT EXISTS ").append("feedback_response").append("(");
			sql.append("_id").append(" integer PRIMARY KEY autoincrement,");
			sql.append("name").append(" varchar(20),");
			sql.append("content").append(" text,");
			sql.append("time").append(" long,");
			sql.append("create_time").append(" long not null,");
			sql.append("modify_time").append(" long not null);");
			db.execSQL(sql.toString());
			sql.delete(0, sql.length());
			sql.append("CREATE TABLE IF NOT EXISTS ").append("feedback_history").append("(");
			sql.append("_id").append(" integer PRIMARY KEY autoincrement,");
			sql.append("suggest_id").append(" integer not null,");
			sql.append("content").append(" text,");
			sql.append("update_time").append(" long,");
			sql.append("is_report").append(" integer default 0,");
			sql.append("user_id").append(" integer not null,");
			sql.append("response_id").append(" integer default -1,");
			sql.append("create_time").append(" long not null,");
			sql.append("modify_time").append(" long not null);");
			db.execSQL(sql.toString());
			sql.delete(0, sql.length());
			sql.append("CREATE TABLE IF NOT EXISTS ").append("navigate_plan").append("(");
			sql.append("_id").append(" integer PRIMARY KEY autoincrement,");
			sql.append("lats").append(" text not null,");
			sql.append("lngs").append(" text not null,");
			sql.append("names").append(" text,");
			sql.append("leave_times").append(" text not null,");
			sql.append("arrive_times").append(" text not null,");
			sql.append("stay_times").append(" text not null,");
			sql.append("navigate_times").append(" text not null,");
			sql.append("remark").append(" varchar(20),");
			sql.append("user_id").append(" integer default -1,");
			sql.append("create_time").append(" long not null,");
			sql.append("modify_time").append(" long not null);");
			db.execSQL(sql.toString());
		}
	}
}
