/*
 * Turns rows of the local database's tables into the app's bean objects. Each single-row method
 * reads the cursor's current row by column name, so the cursor must already sit on a row and its
 * projection must contain every column read. Each list method walks the cursor from first to last
 * row, calls the matching single-row method once per row and returns the beans in cursor order. No
 * method closes the cursor, so the caller keeps ownership of it.
 */
package com.melrenia.android.dao;

import android.database.Cursor;

import com.melrenia.android.bean.PushMessage;
import com.melrenia.android.bean.po.PathPlanning;
import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.bean.po.PoiWeather;
import com.melrenia.android.serve.vo.ConsumeHistory;
import com.melrenia.android.serve.vo.RechargeHistory;
import com.melrenia.android.serve.vo.Response;
import com.melrenia.android.serve.vo.Suggest;
import com.melrenia.android.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class DBUtil {
	/**
	 * getColumnIndex returns -1 for a column the query did not select, so path queries need every
	 * column of path_planning. The row's _id becomes the bean's id.
	 */
	public static PathPlanning getPath(Cursor cursor) {
		PathPlanning path = new PathPlanning();
		path.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		path.setName(cursor.getString(cursor.getColumnIndex("name")));
		path.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
		path.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
		path.setLabel(cursor.getString(cursor.getColumnIndex("label")));
		path.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
		path.setType(cursor.getInt(cursor.getColumnIndex("type")));
		path.setPois(cursor.getString(cursor.getColumnIndex("pois")));
		path.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
		path.setModifyTime(cursor.getLong(cursor.getColumnIndex("modify_time")));
		path.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
		return path;
	}
	/**
	 * A null or empty cursor gives an empty list. For a three-row cursor, moveToFirst maps row 0,
	 * the loop maps rows 1 and 2, and the next moveToNext returns false. The cursor is left past
	 * the last row, so a caller that rereads it must move it first.
	 */
	public static List<PathPlanning> getPaths(Cursor cursor){
		List<PathPlanning> paths = new ArrayList<PathPlanning>();
		if(cursor!=null){
			if(cursor.moveToFirst()){
				paths.add(getPath(cursor));
				while(cursor.moveToNext()){
					paths.add(getPath(cursor));
				}
			}
		}
		return paths;
	}
	
	/**
	 * Same as getPoi(cursor, null), so the bean gets no plan object.
	 */
	public static PoiItem getPoi(Cursor cursor){
		return getPoi(cursor, null);
	}
	/**
	 * plan is attached as given and not checked against the row's path_id, which is read into its
	 * own field.
	 */
	public static PoiItem getPoi(Cursor cursor,PathPlanning plan){
		PoiItem poi = new PoiItem();
		poi.setPlan(plan);
		poi.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		poi.setType(cursor.getInt(cursor.getColumnIndex("type")));
		poi.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
		poi.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
		poi.setProvinceName(cursor.getString(cursor.getColumnIndex("province")));
		poi.setCityName(cursor.getString(cursor.getColumnIndex("city")));
		poi.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		poi.setDetail(cursor.getString(cursor.getColumnIndex("detail")));
		// lat and lng sit in text columns, so getDouble depends on SQLite converting the stored
		// text to a number.
		poi.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
		poi.setLng(cursor.getDouble(cursor.getColumnIndex("lng")));
		poi.setPathId(cursor.getInt(cursor.getColumnIndex("path_id")));
		poi.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
		poi.setModifyTime(cursor.getLong(cursor.getColumnIndex("modify_time")));
		poi.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
		return poi;
	}
	/**
	 * Every bean in the list shares the one plan object passed in, which may be null.
	 */
	public static List<PoiItem> getPois(Cursor cursor,PathPlanning plan){
		List<PoiItem> pois = new ArrayList<PoiItem>();
		if(cursor!=null){
			if(cursor.moveToFirst()){
				pois.add(getPoi(cursor, plan));
				while(cursor.moveToNext()){
					pois.add(getPoi(cursor, plan));
				}
			}
		}
		return pois;
	}
	/**
	 * Same loop as the two-argument overload with a null plan.
	 */
	public static List<PoiItem> getPois(Cursor cursor){
		List<PoiItem> pois = new ArrayList<PoiItem>();
		if(cursor!=null){
			if(cursor.moveToFirst()){
				pois.add(getPoi(cursor, null));
				while(cursor.moveToNext()){
					pois.add(getPoi(cursor, null));
				}
			}
		}
		return pois;
	}
	/**
	 * item is stored as given; the row's poi_id is read separately and is the only link to a point
	 * that the row itself holds.
	 */
	public static PoiWeather getWeather(Cursor cursor,PoiItem item){
		PoiWeather weather = new PoiWeather();
		weather.setItem(item);
		weather.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		weather.setTime(cursor.getLong(cursor.getColumnIndex("time")));
		weather.setWind(cursor.getString(cursor.getColumnIndex("wind")));
		weather.setPm(cursor.getString(cursor.getColumnIndex("pm")));
		weather.setAqi(cursor.getString(cursor.getColumnIndex("aqi")));
		weather.setVis(cursor.getString(cursor.getColumnIndex("vis")));
		weather.setTemp(cursor.getString(cursor.getColumnIndex("temp")));
		weather.setRain(cursor.getString(cursor.getColumnIndex("rain")));
		weather.setHumi(cursor.getString(cursor.getColumnIndex("humi")));
		weather.setWeather(cursor.getString(cursor.getColumnIndex("weather")));
		weather.setPressure(cursor.getString(cursor.getColumnIndex("pressure")));
		weather.setWave(cursor.getString(cursor.getColumnIndex("wave")));
		weather.setPoiId(cursor.getInt(cursor.getColumnIndex("poi_id")));
		return weather;
	}
	/**
	 * Weather beans built here carry no item object, only the poi_id from each row.
	 */
	public static List<PoiWeather> getWeathers(Cursor cursor){
		List<PoiWeather> weathers = new ArrayList<PoiWeather>();
		if(cursor!=null){
			if(cursor.moveToFirst()){
				weathers.add(getWeather(cursor,null));
				while(cursor.moveToNext()){
					weathers.add(getWeather(cursor,null));
				}
			}
		}
		return weathers;
	}
	
	/**
	 * Maps one push_message row, turning the integer is_read into a boolean.
	 */
	public static PushMessage getPushMessage(Cursor cursor){
		PushMessage message = new PushMessage();
		message.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		message.setTime(cursor.getLong(cursor.getColumnIndex("time")));
		message.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		message.setContent(cursor.getString(cursor.getColumnIndex("content")));
		message.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
		message.setModifyTime(cursor.getLong(cursor.getColumnIndex("modify_time")));
		// Only the stored value 1 counts as read; 0, the column default, and any other number give
		// false.
		message.setRead(cursor.getInt(cursor.getColumnIndex("is_read"))==1?true:false);
		message.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
		return message;
	}
	public static List<PushMessage> getPushMessages(Cursor cursor){
		List<PushMessage> messages = new ArrayList<PushMessage>();
		if(cursor!=null){
			if(cursor.moveToFirst()){
				messages.add(getPushMessage(cursor));
				while(cursor.moveToNext()){
					messages.add(getPushMessage(cursor));
				}
			}
		}
		return messages;
	}
	/**
	 * The table's own key _id goes to set_id and the separate id column to setId, so the two must
	 * not be swapped.
	 */
	public static ConsumeHistory getConsumeRecord(Cursor cursor){
		ConsumeHistory record = new ConsumeHistory();
		record.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
		record.setId(cursor.getInt(cursor.getColumnIndex("id")));
		record.setModifyTime(cursor.getLong(cursor.getColumnIndex("modify_time")));
		record.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
		record.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
		// cost_time is declared long but read as a string, and cost_number is declared text but
		// read as a float, so the bean's types differ from the schema's.
		record.setCostTime(cursor.getString(cursor.getColumnIndex("cost_time")));
		record.setCostItem(cursor.getString(cursor.getColumnIndex("cost_item")));
		record.setCostNumber(cursor.getFloat(cursor.getColumnIndex("cost_number")));
		return record;
	}
	public static List<ConsumeHistory> getConsumeRecords(Cursor cursor){
		List<ConsumeHistory> records = new ArrayList<ConsumeHistory>();
		if(cursor!=null){
			if(cursor.moveToFirst()){
				records.add(getConsumeRecord(cursor));
				while(cursor.moveToNext()){
					records.add(getConsumeRecord(cursor));
				}
			}
		}
		return records;
	}
	
	/**
	 * Maps one recharge_history row.
	 */
	public static RechargeHistory getRechargeHistory(Cursor cursor){
		RechargeHistory history = new RechargeHistory();
		history.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		// number is a text column read with getFloat.
		history.setNumber(cursor.getFloat(cursor.getColumnIndex("number")));
		history.setModifyTime(cursor.getLong(cursor.getColumnIndex("modify_time")));
		history.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
		history.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
		history.setOrderNum(cursor.getString(cursor.getColumnIndex("order_num")));
		history.setPayMethod(cursor.getString(cursor.getColumnIndex("pay_method")));
		history.setPayName(cursor.getString(cursor.getColumnIndex("pay_name")));
		// Only 1 maps to true; the column default 0 and any other value give false.
		history.setStatus(cursor.getInt(cursor.getColumnIndex("status"))==1);
		// Reads status a second time only to log the raw integer before the boolean was derived.
		Logger.d("获取充值记录保存的状态:"+cursor.getInt(cursor.getColumnIndex("status")));
		// pay_time is declared long but read as a string.
		history.setPayTime(cursor.getString(cursor.getColumnIndex("pay_time")));
		return history;
	}
	public static List<RechargeHistory> getRechargeHistorys(Cursor cursor){
		List<RechargeHistory> historys = new ArrayList<RechargeHistory>();
		if(cursor!=null){
			if(cursor.moveToFirst()){
				historys.add(getRechargeHistory(cursor));
				while(cursor.moveToNext()){
					historys.add(getRechargeHistory(cursor));
				}
			}
		}
		return historys;
	}
	
	/**
	 * time is read as a string although the column is declared long.
	 */
	public static Response getFeedbackResponse(Cursor cursor){
		Response response = new Response();
		response.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		response.setName(cursor.getString(cursor.getColumnIndex("name")));
		response.setModifyTime(cursor.getLong(cursor.getColumnIndex("modify_time")));
		response.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
		response.setContent(cursor.getString(cursor.getColumnIndex("content")));
		response.setTime(cursor.getString(cursor.getColumnIndex("time")));
		return response;
	}
	public static List<Response> getFeedbackResponses(Cursor cursor){
		List<Response> responses = new ArrayList<Response>();
		if(cursor!=null){
			if(cursor.moveToFirst()){
				responses.add(getFeedbackResponse(cursor));
				while(cursor.moveToNext()){
					responses.add(getFeedbackResponse(cursor));
				}
			}
		}
		return responses;
	}
	/**
	 * Maps one feedback_history row. Only an is_report of 1 becomes true, and response_id keeps -1
	 * when the insert stored none.
	 */
	public static Suggest getFeedback(Cursor cursor){
		Suggest suggest = new Suggest();
		suggest.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		suggest.setContent(cursor.getString(cursor.getColumnIndex("content")));
		suggest.setModifyTime(cursor.getLong(cursor.getColumnIndex("modify_time")));
		suggest.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
		suggest.setIsReport(cursor.getInt(cursor.getColumnIndex("is_report"))==1);
		suggest.setResponseId(cursor.getInt(cursor.getColumnIndex("response_id")));
		suggest.setUpdateTime(cursor.getString(cursor.getColumnIndex("update_time")));
		suggest.setSuggestId(cursor.getInt(cursor.getColumnIndex("suggest_id")));
		suggest.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
		return suggest;
	}
	/**
	 * Same walk as the other list methods: a null or empty cursor gives an empty list.
	 */
	public static List<Suggest> getFeedbacks(Cursor cursor){
		List<Suggest> suggests = new ArrayList<Suggest>();
		if(cursor!=null){
			if(cursor.moveToFirst()){
				suggests.add(getFeedback(cursor));
				while(cursor.moveToNext()){
					suggests.add(getFeedback(cursor));
				}
			}
		}
		return suggests;
	}
}
