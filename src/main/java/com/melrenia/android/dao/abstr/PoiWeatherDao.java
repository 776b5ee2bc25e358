/*
 * Reads and counts PoiWeather rows in the poi_weather table. Unlike the sibling DAOs, these
 * methods call query or rawQuery on the handle from getTransactionDB() without checking it first,
 * so every call requires an open database.
 */
package com.melrenia.android.dao.abstr;

import android.content.Context;
import android.database.Cursor;

import com.melrenia.android.bean.po.PoiWeather;
import com.melrenia.android.dao.DBUtil;
import com.melrenia.android.dao.impl.AbstractBaseDao;

import java.io.Serializable;
import java.util.List;

public abstract class PoiWeatherDao extends AbstractBaseDao<PoiWeather> {

	public PoiWeatherDao(Context context) {
		super(context);
	}

	@Override
	public List<PoiWeather> findAll() {
		db = getTransactionDB();
		Cursor cursor = db.query("poi_weather", null,null, null, null, null, null);
		// The cursor goes to DBUtil.getWeathers while it is still before its first row.
		List<PoiWeather> weathers = DBUtil.getWeathers(cursor);
		cursor.close();
		return weathers;
	}

	@Override
	public PoiWeather findByAttr(String attr, String value) {
		db = getTransactionDB();
		Cursor cursor = db.query("poi_weather", null, attr+"=?", new String[]{value}, null, null, null);
		PoiWeather weather = null;
		if(cursor.moveToFirst()){
			// Runs only once moveToFirst succeeds, and null is passed as the second argument of
			// DBUtil.getWeather.
			weather = DBUtil.getWeather(cursor, null);
		}
		cursor.close();
		return weather;
	}

	@Override
	public PoiWeather findById(Serializable id) {
		return findByAttr("_id", ""+id);
	}
	public int getMaxId(){
		int maxId = -1;
		db = getTransactionDB();
		String sql = "SELECT max(_id) FROM poi_weather";
		Cursor cursor = db.rawQuery(sql, new String[]{});
		if(cursor.moveToFirst()){
			maxId = cursor.getInt(0);
		}
		cursor.close();
		return maxId;
	}
}
