/*
 * Writes weather readings for map points to poi_weather, linking each reading to its point by the
 * point's id. Each method takes the handle from getTransactionDB and uses it directly, with no
 * availability check.
 */
package com.melrenia.android.dao.impl;

import android.content.ContentValues;
import android.content.Context;

import com.melrenia.android.bean.po.PoiWeather;
import com.melrenia.android.dao.abstr.PoiWeatherDao;

/**
 * 地图上的地点的气象信息查询
 */
public class PoiWeatherDaoImpl extends PoiWeatherDao {

	public PoiWeatherDaoImpl(Context context) {
		super(context);
	}

	@Override
	public int add(PoiWeather data) {
		db = getTransactionDB();
		ContentValues values = new ContentValues();
		values.put("aqi", data.getAqi());
		values.put("humi", data.getHumi());
		values.put("pm", data.getPm());
		// data.getItem() must be non-null, because poi_id stores that point's id.
		values.put("poi_id", data.getItem().getId());
		values.put("pressure", data.getPressure());
		values.put("rain", data.getRain());
		values.put("temp", data.getTemp());
		values.put("time", data.getTime());
		values.put("vis", data.getVis());
		values.put("wave", data.getWave());
		values.put("weather", data.getWeather());
		values.put("wind", data.getWind());
		// SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value is
		// narrowed to int.
		return (int)db.insert("poi_weather", null, values);
	}

	@Override
	public int update(PoiWeather data) {
		db = getTransactionDB();
		ContentValues values = new ContentValues();
		values.put("aqi", data.getAqi());
		values.put("humi", data.getHumi());
		values.put("pm", data.getPm());
		values.put("poi_id", data.getItem().getId());
		values.put("pressure", data.getPressure());
		values.put("rain", data.getRain());
		values.put("temp", data.getTemp());
		values.put("time", data.getTime());
		values.put("vis", data.getVis());
		values.put("wave", data.getWave());
		values.put("weather", data.getWeather());
		values.put("wind", data.getWind());
		// Returns the number of rows updated, matched by data's id.
		return db.update("poi_weather", values, "_id=?", new String[]{data.getId()+""});
	}

	@Override
	public int delete(PoiWeather data) {
		return deleteById(data.getId());
	}

	@Override
	public int deleteById(int id) {
		db = getTransactionDB();
		return db.delete("poi_weather", "_id=?", new String[]{id+""});
	}

	@Override
	public int clear() {
		db = getTransactionDB();
		// Returns the count of all rows removed.
		return db.delete("poi_weather", null, null);
	}
}
