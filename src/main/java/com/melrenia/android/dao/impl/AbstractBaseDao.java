/*
 * Base class for the table-specific DAOs. It keeps one SQLiteDatabase in static fields, so every
 * subclass instance shares it, and opens it from the DBHelper singleton the first time it is
 * needed. It also maps each data-type constant to its own list of change listeners. The
 * constructor must run before getTransactionDB, because it sets the helper that method reads. The
 * transaction methods fetch the shared handle on each call, and close() releases it so the next
 * getTransactionDB reopens it.
 */
package com.melrenia.android.dao.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.melrenia.android.dao.DBHelper;
import com.melrenia.android.dao.abstr.BaseDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Integer keys are kept in a HashMap rather than a SparseArray, so the matching Android lint
 * warning is silenced.
 */
@SuppressLint("UseSparseArrays")
public abstract class AbstractBaseDao<T> implements BaseDao<T> {
	// /////////////////////////////////////////////////////////////////////////////
	// Constants(常量信息)

	/** 监听器的dataType(数据类型) */
	public static final int TYPE_PATH = 1;// 路径
	/**
	 * These three codes are the only keys put into map; any other dataType passed to the
	 * add/remove listener methods finds no list and is ignored.
	 */
	public static final int TYPE_POI = 2;// 站点
	public static final int TYPE_WEATHER = 3;// 天气

	/** MAP的大小 */
	private static final int MAP_SIZE = 3;

	// /////////////////////////////////////////////////////////////////////////////
	// Fields(全局变量)

	/** 数据库连接 */
	protected static SQLiteDatabase db = null;
	/** 辅助数据库操作类 */
	protected static DBHelper helper = null;
	/** 用于同步(让这个DB只有一个实例) */
	private static Object obj = new Object();
	/** <监听器>映射表 */
	private Map<Integer, ArrayList<OnDataChangeListener>> map;

	// /////////////////////////////////////////////////////////////////////////////
	// Constructors(构造方法)

	/**
	 * 构造方法
	 * 
	 * @param context 上下文对象
	 */
	public AbstractBaseDao(Context context) {
		// The initial capacity equals the number of type codes. Each list is created up front, so
		// the listener methods only need a null check for unknown types.
		map = new HashMap<Integer, ArrayList<OnDataChangeListener>>(MAP_SIZE);
		map.put(TYPE_PATH, new ArrayList<OnDataChangeListener>());
		map.put(TYPE_POI, new ArrayList<OnDataChangeListener>());
		map.put(TYPE_WEATHER, new ArrayList<OnDataChangeListener>());
		// helper is static, so every new DAO instance overwrites it with
		// DBHelper.getInstance(context); the database itself is opened only on the first
		// getTransactionDB.
		helper = DBHelper.getInstance(context);
	}

	// /////////////////////////////////////////////////////////////////////////////
	// Protected Methods(保护方法)

	/**
	 * 在子类中提供一些特有的方法接口添加数据监听器
	 * 
	 * @param dataType 数据类型
	 * @param listener 添加的监听器
	 */
	protected void addDataChangeListener(int dataType, OnDataChangeListener listener) {
		ArrayList<OnDataChangeListener> list = map.get(dataType);
		// map.get returns null for a dataType that is not one of the three constants, so the
		// listener is dropped without error.
		if (list != null)
			list.add(listener);
	}

	/**
	 * 在子类中提供一些特有的方法接口移除数据监听器
	 * 
	 * @param dataType 数据类型
	 * @param listener 移除的监听器
	 */
	protected void removeDataChangeListener(int dataType, OnDataChangeListener listener) {
		ArrayList<OnDataChangeListener> list = map.get(dataType);
		// ArrayList.remove drops only the first equal entry, so a listener added twice stays
		// registered once.
		if (list != null)
			list.remove(listener);
	}

	/**
	 * 获取数据库事务管理对象
	 * 
	 * @return SQLiteDatabase数据库事务对象
	 * @return null 当获取异常时返回null
	 */
	protected SQLiteDatabase getTransactionDB() {
		// The outer check skips the lock once db is set. The inner check stops two threads that
		// both saw null from each opening the database.
		if (db == null) {
			synchronized (obj) {
				if (db == null) {
					try {
						db = helper.getWritableDatabase();
					} catch (Exception e) {
						// db stays null on failure, so a later call tries getWritableDatabase
						// again.
						return null;
					}
				}
			}
		}
		return db;
	}

	@Override
	public void beginTransaction() {
		// Reassigning db from getTransactionDB lets a transaction start even after close() has set
		// db to null.
		db = getTransactionDB();
		db.beginTransaction();
	}

	@Override
	public void endTransaction() {
		db = getTransactionDB();
		// Marking the transaction successful before endTransaction commits its work; rollback
		// skips this step, so its endTransaction discards the work.
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	@Override
	public void rollback() {
		db = getTransactionDB();
		db.endTransaction();
	}

	@Override
	public void close() {
		// db is shared by every DAO instance, so closing it here affects all of them. Setting it
		// to null under the lock makes the next getTransactionDB reopen it through helper.
		if (db != null) {
			synchronized (obj) {
				if (db != null) {
					db.close();
					db = null;
				}
			}
		}
	}

	// /////////////////////////////////////////////////////////////////////////////
	// Inner Class(内部类)

	public interface OnDataChangeListener {

		/**
		 * 数据源发生改变之前调用(一般在数据发生改变之前,提供一些事务控制)
		 */
		public void onPreDataChange();

		/**
		 * 数据源发生改变的时候调用(把UI控制在此之间,保证数据源和UI的统一)
		 */
		public void onDataChanged();

	}
}
