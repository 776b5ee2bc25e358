/*
 * Stores and reads map points in the poi_item table through the database handle the base class
 * supplies, and notifies registered listeners before and after most writes. Each method fetches
 * the handle with getTransactionDB into the inherited db field. When that handle is null or
 * closed, the method skips all work and returns -1, null or false. Adding a point first scans the
 * stored points of the same type for one within 0.000001 degrees of the new coordinates, and
 * returns that row's id instead of inserting a new row. An AMap search result can be converted and
 * added through the same path.
 */
package com.melrenia.android.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melrenia.android.bean.po.PathPlanning;
import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.dao.DBUtil;
import com.melrenia.android.dao.abstr.PoiItemDao;
import com.melrenia.android.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PoiItemDaoImpl extends PoiItemDao{
	/**
	 * Listeners are called in registration order. A listener added twice is called twice, and
	 * removeDataListener drops only its first occurrence.
	 */
	private List<OnDataChangeListener> listeners = new ArrayList<AbstractBaseDao.OnDataChangeListener>();

	public PoiItemDaoImpl(Context context) {
		super(context);
	}

	public void addDataListener(OnDataChangeListener listener) {
		listeners.add(listener);
	}

	public void removeDataListener(OnDataChangeListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Called just before a write and paired with dispatchDataChanged after it. Neither is called
	 * when the database is unavailable, so listeners see no event for a skipped write.
	 */
	private void dispatchPreDataChange() {
		for (OnDataChangeListener listener : listeners) {
			listener.onPreDataChange();
		}
	}

	private void dispatchDataChanged() {
		for (OnDataChangeListener listener : listeners) {
			listener.onDataChanged();
		}
	}

	@Override
	public List<PoiItem> findByType(int type) {
		List<PoiItem> items = null;
		db = getTransactionDB();
		if (null != db && db.isOpen()) {
			Cursor cursor = db.query("poi_item", null, "type=?",
					new String[] { type + "" }, null, null, null);
			items = DBUtil.getPois(cursor);
			cursor.close();
		}
		// Returns null rather than an empty list when the database is unavailable.
		return items;
	}

	@Override
	public int deleteById(int id) {
		int rows = -1;
		db = getTransactionDB();
		if (null != db && db.isOpen()) {
			dispatchPreDataChange();
			// Counts the rows removed, which is 0 when no row has this id.
			rows = db.delete("poi_item", "_id=?", new String[] { id + "" });
			dispatchDataChanged();
		}
		return rows;
	}

	@Override
	public int delete(PoiItem data) {
		// Only the id of data is used; its other fields are ignored.
		return deleteById(data.getId());
	}

	@Override
	public int add(PoiItem data) {
		int id = -1;
		db = getTransactionDB();
		if (null != db && db.isOpen()) {
			// isExist returns the matching row's id or -1. When a near-identical point of the same
			// type already exists, its id is returned, and nothing is written or dispatched.
			if ((id = isExist(data.getLat(), data.getLng(), data.getType())) <= -1) {
				dispatchPreDataChange();
				ContentValues values = new ContentValues();
				values.put("province", data.getProvinceName());
				values.put("city", data.getCityName());
				values.put("detail", data.getDetail());
				values.put("lat", data.getLat() + "");
				values.put("lng", data.getLng() + "");
				// path_id is left unset when the point has no plan.
				if(data.getPlan()!=null)
					values.put("path_id", data.getPlan().getId());
				values.put("position", data.getPosition());
				values.put("title", data.getTitle());
				values.put("type", data.getType());
				values.put("nickname", data.getNickname());
				// create_time and modify_time start equal, in milliseconds since the epoch.
				long curTime = Calendar.getInstance().getTimeInMillis();
				values.put("create_time", curTime);
				values.put("modify_time", curTime);
				db.insert("poi_item", null, values);
				// The new id comes from getMaxId rather than from insert's return value, which
				// relies on the new row having the highest id.
				id = getMaxId();
				Logger.d("数据库增加点");
				dispatchDataChanged();
			}
		}
		return id;
	}

	@Override
	public int clear() {
		int rows = -1;
		db = getTransactionDB();
		if (null != db && db.isOpen()) {
			dispatchPreDataChange();
			// A null where clause removes every row; rows is how many were removed.
			rows = db.delete("poi_item", null, null);
			dispatchDataChanged();
		}
		return rows;
	}

	@Override
	public int update(PoiItem data) {
		int rows = -1;
		db = getTransactionDB();
		if (null != db && db.isOpen()) {
			dispatchPreDataChange();
			ContentValues values = new ContentValues();
			values.put("province", data.getProvinceName());
			values.put("city", data.getCityName());
			values.put("detail", data.getDetail());
			values.put("lat", data.getLat());
			values.put("lng", data.getLng());
			if(data.getPlan()!=null)
				values.put("path_id", data.getPlan().getId());
			values.put("position", data.getPosition());
			values.put("title", data.getTitle());
			values.put("type", data.getType());
			values.put("nickname", data.getNickname());
			// The row is matched by data.getId(). create_time and modify_time are left as they
			// were.
			rows = db.update("poi_item", values, "_id=?",
					new String[] { data.getId() + "" });
			dispatchDataChanged();
		}
		return rows;
	}

	/**
	 * 根据航线查询所有的地点
	 */
	@Override
	public List<PoiItem> findByPlan(PathPlanning plan) {
		List<PoiItem> datas = null;
		db = getTransactionDB();
		if (null != db && db.isOpen()) {
			// plan must be non-null, because its id is read to build the query.
			Cursor cursor = db.query("poi_item", null,
					"path_id=?",
					new String[] { plan.getId() + "" }, null, null, null);
			datas = DBUtil.getPois(cursor, plan);
			cursor.close();
		}
		return datas;
	}

	@Override
	public PoiItem findByLatLng(double lat, double lng) {
		PoiItem poi = null;
		db = getTransactionDB();
		if (null != db && db.isOpen()) {
			// Coordinates are bound as strings, and only the first matching row is turned into a
			// PoiItem.
			Cursor cursor = db.query("poi_item", null, "lat=? AND lng=?",
					new String[] { lat + "", lng + "" }, null, null, null);
			if (cursor.moveToFirst()) {
				poi = DBUtil.getPoi(cursor);
			}
			cursor.close();
		}
		return poi;
	}

	@Override
	public int findIdByLatLng(double lat, double lng) {
		db = getTransactionDB();
		int id = -1;
		if (null != db && db.isOpen()) {
			Cursor cursor = db.query("poi_item", new String[] { "_id" },
					"lat=? AND lng=?", new String[] { lat + "",
					lng + "" }, null, null, null);
			// id stays -1 when no row matches or the database is unavailable.
			if (cursor.moveToFirst()) {
				id = cursor.getInt(0);
			}
			cursor.close();
		}
		return id;
	}

	@Override
	public int add(int type,com.amap.api.services.core.PoiItem item) {
		// Copies an AMap search result into a local PoiItem with no plan and position -1, then
		// calls add so the duplicate check still applies.
		com.melrenia.android.bean.po.PoiItem poi = new com.melrenia.android.bean.po.PoiItem();
		poi.setProvinceName(item.getProvinceName());
		poi.setCityName(item.getCityName());
		poi.setDetail(item.getSnippet());
		poi.setLat(item.getLatLonPoint().getLatitude());
		poi.setLng(item.getLatLonPoint().getLongitude());
		poi.setPathId(-1);
		poi.setPlan(null);
		poi.setPosition(-1);
		poi.setTitle(item.getTitle());
		poi.setType(type);
		return add(poi);
	}

	@Override
	public int deleteByType(int type) {
		db = getTransactionDB();
		int result = -1;
		if (null != db && db.isOpen()) {
			// result is the number of rows removed, or -1 when the database is unavailable.
			result = db.delete("poi_item", "type=?", new String[] { type + "" });
		}
		return result;
	}

	@Override
	public boolean isContain(String cityname, String detail) {
		db = getTransactionDB();
		boolean flag = false;
		// Reports true when at least one row has exactly this city and detail.
		if (null != db && db.isOpen()) {
			Cursor cursor = db.query("poi_item", new String[] { "_id" },
					"city=? AND detail=?", new String[] { cityname,detail},
					null, null, null);
			if (cursor.moveToFirst()) {
				cursor.close();
				flag = true;
			}else{
				cursor.close();
			}
		}
		return flag;
	}
	

	@Override
	public boolean isContain(double lat, double lng) {
		db = getTransactionDB();
		boolean flag = false;
		if (null != db && db.isOpen()) {
			// Reports true when at least one row has these coordinates.
			Cursor cursor = db.query("poi_item", new String[] { "_id" },
					"lat=? AND lng=?", new String[] { lat + "",
					lng + "" }, null, null, null);
			if (cursor.moveToFirst()) {
				cursor.close();
				flag = true;
			}else{
				cursor.close();
			}
		}
		return flag;
	}

	@Override
	public int findIdByLatLng(double lat, double lng, int type) {
		db = getTransactionDB();
		int id = -1;
		if (null != db && db.isOpen()) {
			// Works like the two-argument lookup, but the type must also match.
			Cursor cursor = db.query(
					"poi_item",
					new String[] { "_id" },
					"lat=? AND lng=? AND (type=?)",
					new String[] { lat + "", lng + "", type + "" }, null, null,
					null);
			if (cursor.moveToFirst()) {
				id = cursor.getInt(0);
			}
			cursor.close();
		}
		return id;
	}

	/**
	 * Loads every point of the given type and compares coordinates in memory, returning the first
	 * match's id or -1. For example, a stored latitude of 30.1234567 and a new one of 30.1234570
	 * differ by 0.0000003, so the two points count as the same. The result is also -1 when
	 * findByType returns null.
	 */
	private int isExist(double lat, double lng, int type) {
		List<PoiItem> datas = findByType(type);
		int id = -1;
		if (null != datas && !datas.isEmpty()) {
			for (PoiItem data : datas) {
				if (null != data) {
					double laterr = Math.abs(data.getLat() - lat);
					double lngerr = Math.abs(data.getLng() - lng);
					Logger.d("偏移量:" + "(latOffset:" + laterr + ",lngOffset:"
							+ lngerr + ")");
					// Both bounds are inclusive, and each axis must be within tolerance.
					if (laterr <= 0.000001 && lngerr <= 0.000001) {
						id = data.getId();
						break;
					}
				}
			}
		}
		return id;
	}

	@Override
	public boolean stick(int id) {
		// Sets modify_time to now so the row counts as most recently changed. Returns true even
		// when no row has this id, and false only when the database is unavailable.
		boolean result = true;
		db = getTransactionDB();
		if (null != db && db.isOpen()) {
			if (db.isOpen()) {
				db.execSQL("UPDATE poi_item SET modify_time=? WHERE _id=?",
						new Object[] {  Calendar.getInstance().getTimeInMillis(), id });
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public boolean remark(int id, String name) {
		// Overwrites nickname for the row. Returns true even when no row matched, and false only
		// when the database is unavailable.
		boolean result = true;
		db = getTransactionDB();
		if (null != db && db.isOpen()) {
			if (db.isOpen()) {
				db.execSQL("UPDATE poi_item SET nickname=? WHERE _id=?",
						new Object[] { name, id });
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}
}
