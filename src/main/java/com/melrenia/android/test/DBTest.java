/*
 * Android instrumentation tests that run against the device database through the DAOs that
 * DBFactory hands out. They cover POI add, find, update and delete, plus route queries by type.
 * Several tests depend on rows written by testPoiAdd at latitude 30.276234, longitude 120.124921
 * with type 3, so they only pass once that data exists.
 */
package com.melrenia.android.test;

import android.test.AndroidTestCase;

import com.melrenia.android.bean.po.PathPlanning;
import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.dao.DBFactory;
import com.melrenia.android.dao.DBHelper;
import com.melrenia.android.dao.abstr.PathPlanningDao;
import com.melrenia.android.dao.abstr.PoiItemDao;
import com.melrenia.android.util.Logger;

import java.util.List;

import junit.framework.Assert;

public class DBTest extends AndroidTestCase {

	/**
	 * 自动初始化
	 */
	public void testDBCreate() {
		DBHelper.getInstance(this.getContext());
	}

	/**
	 * 测试根据经纬度,范围搜索点
	 */
	public void testPoiFind() {
		double lat = 41.0639980564983d;
		double lng = 105.430566067275d;
		// Passes if any POI id comes back for this point with the argument 7; a result of -1 fails
		// the assertion.
		int id = DBFactory.getPoiDao(this.getContext()).findIdByLatLng(lat, lng, 7);
		System.out.println(id);
		Assert.assertEquals((id == -1), false);
	}

	/**
	 * 测试添加POI
	 */
	public void testPoiAdd() {
		PoiItemDao dao = DBFactory.getPoiDao(this.getContext());
		PoiItem item = new PoiItem();
		// One PoiItem instance is reused for all ten inserts, and only the fields that carry the
		// index i change between calls to add.
		for (int i = 0; i < 10; i++) {
			item.setProvinceName("浙江");
			item.setCityName("杭州" + i);
			item.setDetail("这是一个测试" + i);
			item.setLat(30.276234);
			item.setLng(120.124921);
			item.setNickname("测试" + i);
			item.setPathId(-1);
			item.setPlan(null);
			item.setPosition(-1);
			item.setTitle("测试" + i);
			item.setType(3);
			dao.add(item);
		}

	}

	/**
	 * 测试查询POI
	 */
	public void testPoiQuery() {
		PoiItemDao dao = DBFactory.getPoiDao(this.getContext());
		List<PoiItem> items = dao.findByType(3);
		for (PoiItem item : items) {
			Logger.d(item);
		}
	}

	/**
	 * 测试更新
	 */
	public void testPoiUpdate() {
		PoiItemDao dao = DBFactory.getPoiDao(this.getContext());
		// Looks up the row inserted by testPoiAdd; if none exists, item is null and the next line
		// throws a NullPointerException.
		PoiItem item = dao.findByLatLng(30.276234, 120.124921);
		item.setCityName("杭州222");
		item.setDetail("这是一个测试222");
		item.setNickname("测试222");
		item.setTitle("测试222");
		dao.update(item);
		// Reloads the row by id so the log shows what was stored, not the in-memory object.
		item = dao.findById(item.getId());
		Logger.d(item);
	}

	/**
	 * 测试删除
	 */
	public void testPoiDelete() {
		PoiItemDao dao = DBFactory.getPoiDao(this.getContext());
		PoiItem item = dao.findByLatLng(30.276234, 120.124921);
		dao.delete(item);
	}

	/**
	 * 测试查询航线
	 */
	public void testLineQuery() {

		PathPlanningDao dao = DBFactory.getPathDao(this.getContext());
		List<PathPlanning> list = dao.findAll();
		for (PathPlanning p : list) {
			Logger.d(p);
		}
		dao.close();

	}

	/**
	 * 测试按类型查询航线
	 */
	public void testLineTypeQuery() {

		PathPlanningDao dao = DBFactory.getPathDao(this.getContext());
		List<PathPlanning> list = dao.findByType(1);
		for (PathPlanning p : list) {
			Logger.d(p);
		}
		dao.close();
	}

	public void testPort() {
		PoiItemDao dao = DBFactory.getPoiDao(DBTest.this.getContext());
		// Type 4 rows are logged as saved ports. The DAO is closed before the loop, which only
		// walks the list already returned.
		List<PoiItem> items = dao.findByType(4);
		dao.close();
		if (items != null && !items.isEmpty()) {
			for (PoiItem item : items) {
				Logger.d("当前保存港口:" + item);
			}
		}
	}
}
