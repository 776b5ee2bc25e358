/*
 * Manages saved route plans in the path_planning table and notifies this class's own listeners
 * around writes. add, update, deleteById and clear call onPreDataChange before touching the table
 * and onDataChanged after it, but only when the database is open. stick and remark write single
 * columns and notify nobody. add refuses a name that is already stored, getMaxPosition supplies
 * the next position value, and stick sets a plan's modify_time to the current time.
 */
package com.melrenia.android.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melrenia.android.bean.po.PathPlanning;
import com.melrenia.android.dao.abstr.PathPlanningDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @Description 路径规划操作类
 * 
 */
public class PathPlanningDaoImpl extends PathPlanningDao {

	/**
	 * This list is separate from the base class's per-type map, and the public methods below
	 * overload the protected ones that take a dataType.
	 */
	private List<OnDataChangeListener> listeners = new ArrayList<PathPlanningDao.OnDataChangeListener>();

	public void addDataChangeListener(OnDataChangeListener listener) {
		listeners.add(listener);
	}

	public void removeDataChangeListener(OnDataChangeListener listener) {
		listeners.remove(listener);
	}

	private void dispatchPreDataChange() {
		// Listeners are called in registration order. A callback must not add or remove listeners,
		// or the for-each iterator throws ConcurrentModificationException.
		for (OnDataChangeListener listener : listeners) {
			listener.onPreDataChange();
		}
	}

	private void dispatchDataChanged() {
		for (OnDataChangeListener listener : listeners) {
			listener.onDataChanged();
		}
	}

	/**
	 * @Description 构造方法
	 * @param context 上下文对象
	 */
	public PathPlanningDaoImpl(Context context) {
		super(context);
	}

	@Override
	public int add(PathPlanning planning) {
		int result = -1;
		// A duplicate name returns -1000 before the database is fetched, so no listener is
		// notified.
		if (isContain(planning.getName())) {
			result = -1000;
		} else {
			db = getTransactionDB();
			if (db != null && db.isOpen()) {
				dispatchPreDataChange();
				ContentValues values = new ContentValues();
				values.put("desc", planning.getDesc());
				values.put("name", planning.getName());
				values.put("remark", planning.getRemark());
				values.put("label", planning.getLabel());
				values.put("position", planning.getPosition());
				values.put("type", planning.getType());
				values.put("pois", planning.getPois());
				// Both timestamps are set to the current time in epoch milliseconds; the caller's
				// values are not used.
				values.put("create_time", new Date().getTime());
				values.put("modify_time", new Date().getTime());
				values.put("user_id", planning.getUserId());
				db.insert("path_planning", null, values);
				dispatchDataChanged();
				// Listeners hear onDataChanged before the new id is read through getMaxId().
				result = getMaxId();
			}
		}
		return result;
	}

	@Override
	public int update(PathPlanning planning) {
		int result = -1;
		db = getTransactionDB();
		if (db != null && db.isOpen()) {
			dispatchPreDataChange();
			ContentValues values = new ContentValues();
			values.put("desc", planning.getDesc());
			values.put("name", planning.getName());
			values.put("remark", planning.getRemark());
			values.put("label", planning.getLabel());
			values.put("position", planning.getPosition());
			values.put("type", planning.getType());
			values.put("pois", planning.getPois());
			// update keeps the caller's create_time but sets modify_time to the current time.
			values.put("create_time", planning.getCreateTime());
			values.put("modify_time", new Date().getTime());
			values.put("user_id", planning.getUserId());

			// Matches the _id column and returns the number of rows changed; listeners are
			// notified even when that number is 0.
			result = db.update("path_planning", values, "_id=?", new String[] { planning.getId() + "" });
			dispatchDataChanged();
		}
		return result;
	}

	@Override
	public int delete(PathPlanning planning) {
		return deleteById(planning.getId());
	}

	@Override
	public int deleteById(int id) {
		int result = -1;
		db = getTransactionDB();
		if (db != null && db.isOpen()) {
			dispatchPreDataChange();
			result = db.delete("path_planning", "_id=?", new String[] { id + "" });
			dispatchDataChanged();
		}
		return result;
	}

	@Override
	public int clear() {
		int result = -1;
		db = getTransactionDB();
		if (db != null && db.isOpen()) {
			dispatchPreDataChange();
			// A null where clause deletes every row, and the result is how many were removed.
			result = db.delete("path_planning", null, null);
			dispatchDataChanged();
		}
		return result;
	}

	/**
	 * @Description 判断指定名称的数据是否存在
	 * @param name
	 * @return 是否存在
	 */
	private boolean isContain(String name) {
		// Existence is judged by the name column alone, so two plans can never share a name
		// through add.
		return findByAttr("name", name) != null;
	}

	@Override
	public int getMaxPosition() {
		int position = 0;
		db = getTransactionDB();
		if (db != null && db.isOpen()) {
			String sql = "SELECT max(position) FROM path_planning";
			Cursor cursor = db.rawQuery(sql, null);
			// The query yields a single row. With a largest position of 4 the method returns 5,
			// and -1 means no open database.
			if (cursor.moveToNext()) {
				position = cursor.getInt(0);
			}
			cursor.close();
			position++;
		} else {
			position = -1;
		}
		return position;
	}

	@Override
	public boolean stick(int id) {
		boolean result = true;
		db = getTransactionDB();
		if (db != null && db.isOpen()) {
			if (db.isOpen()) {
				String sql = "UPDATE path_planning SET modify_time=? WHERE _id=?";
				// Updating modify_time to the current time is the whole stick operation. The
				// result stays true because execSQL reports no row count, even when no row has
				// this _id.
				db.execSQL(sql, new Object[] { Calendar.getInstance().getTimeInMillis(), id });
			} else
				result = false;
		} else
			result = false;
		return result;
	}

	@Override
	public boolean remark(int id, String remark) {
		boolean result = true;
		db = getTransactionDB();
		if (db != null && db.isOpen()) {
			if (db.isOpen()) {
				String sql = "UPDATE path_planning SET remark=? WHERE _id=?";
				// remark is bound as a parameter, so quotes in the text need no escaping; no
				// listener is notified.
				db.execSQL(sql, new Object[] { remark, id });
			} else
				result = false;
		} else
			result = false;
		return result;
	}

}
