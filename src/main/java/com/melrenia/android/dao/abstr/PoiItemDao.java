/*
 * Reads, counts and looks up PoiItem rows in the poi_item table, and declares the type-based,
 * coordinate-based and plan-based operations for subclasses. Each concrete query refreshes the
 * inherited db field through getTransactionDB(), runs only on a non-null open handle and closes
 * its cursor, returning null or -1 when no database is available.
 */
package com.melrenia.android.dao.abstr;

import android.content.Context;
import android.database.Cursor;

import com.melrenia.android.bean.po.PathPlanning;
import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.dao.DBUtil;
import com.melrenia.android.dao.impl.AbstractBaseDao;

import java.io.Serializable;
import java.util.List;

public abstract class PoiItemDao extends AbstractBaseDao<PoiItem> {

	public PoiItemDao(Context context) {
		super(context);
	}

	@Override
	public List<PoiItem> findAll() {
		List<PoiItem> pois = null;
		db = getTransactionDB();
		if(db!=null&&db.isOpen()){
			String sql = "SELECT * FROM poi_item";
			Cursor cursor = db.rawQuery(sql, new String[]{});
			if(cursor.moveToFirst()){
				pois = DBUtil.getPois(cursor);
			}
			cursor.close();
		}
		return pois;
	}

	@Override
	public PoiItem findByAttr(String attr, String value) {
		PoiItem poi = null;
		db = getTransactionDB();
		if(db!=null&&db.isOpen()){
			// attr is inserted into the SQL as a column name and value is bound to the ?, so attr
			// must be a poi_item column.
			String sql = "SELECT * FROM poi_item WHERE " + attr + "=?";
			Cursor cursor = db.rawQuery(sql, new String[]{value});
			if(cursor.moveToFirst()){
				poi = DBUtil.getPoi(cursor);
			}
			cursor.close();
		}
		return poi;
	}

	@Override
	public PoiItem findById(Serializable id) {
		return findByAttr("_id",id+"");
	}
	public int getMaxId(){
		int maxId = -1;
		db = getTransactionDB();
		if(db!=null&&db.isOpen()){
			String sql = "SELECT max(_id) FROM poi_item";
			Cursor cursor = db.rawQuery(sql, new String[]{});
			if(cursor.moveToFirst()){
				maxId = cursor.getInt(0);
			}
			cursor.close();
		}
		return maxId;
	}
	public abstract boolean remark(int id, String remark);
	public abstract boolean stick(int id);
	
	public abstract List<PoiItem> findByType(int type);
	/**
	 * Takes the AMap search library's PoiItem, not the bean of the same name, so both types appear
	 * here and the library type is fully qualified.
	 */
	public abstract int add(int type,com.amap.api.services.core.PoiItem poi);
	public abstract int deleteByType(int type);
	
	/**
	 * The coordinate methods take longitude before latitude, and isContain also has an overload
	 * that takes both values as Strings.
	 */
	public abstract boolean isContain(double lon, double lat);
	public abstract PoiItem findByLatLng(double lon, double lat);
	public abstract int findIdByLatLng(double lon, double lat);
	public abstract boolean isContain(String lon, String lat);
	public abstract int findIdByLatLng(double lon,double lat,int style);
	public abstract List<PoiItem> findByPlan(PathPlanning plan);
}
