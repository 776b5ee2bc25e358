/*
 * Stores consumption history rows in the consume_record table through the base class's shared
 * database. add rejects a record whose id column already holds the given id; otherwise it inserts
 * the record and returns getMaxId(). The list form of add calls it once per element. update checks
 * existence by the id column but writes the row whose _id equals get_id(). delete matches id,
 * while deleteById matches _id. findAll returns a user's rows newest cost_time first, and
 * getLatestTen re-sorts them by create_time and keeps ten.
 */
package com.melrenia.android.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melrenia.android.dao.DBUtil;
import com.melrenia.android.dao.abstr.ConsumeRecordDao;
import com.melrenia.android.serve.vo.ConsumeHistory;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @Description 历史消费记录操作类
 * 
 */
public class ConsumeRecordDaoImpl extends ConsumeRecordDao {


	/**
	 * @Description 构造方法
	 * @param context 上下文对象
	 */
	public ConsumeRecordDaoImpl(Context context) {
		super(context);
	}

	@Override
	public int add(ConsumeHistory history) {
		// The result stays -1 when no open database is available, becomes -2 for a duplicate id,
		// and otherwise takes the value of getMaxId().
		int result = -1;
		db = getTransactionDB();
		if (db != null && db.isOpen()) {
			// findByAttr takes its value as text, so an id of 42 is looked up as "42".
			ConsumeHistory vo = findByAttr("id", history.getId()+"");
			if (vo != null) {
				result = -2;// 记录已存在
			} else {
				ContentValues values = new ContentValues();
				values.put("id", history.getId());
				values.put("cost_item", history.getCostItem());
				values.put("cost_number", history.getCostNumber());
				values.put("cost_time", history.getCostTime());
				values.put("modify_time", history.getModifyTime());
				values.put("create_time", history.getCreateTime());
				values.put("user_id", history.getUserId());
				db.insert("consume_record", null, values);
				// The result comes from getMaxId() rather than from the row id that insert
				// returns.
				result = getMaxId();
			}
		}
		return result;
	}

	@Override
	public void add(List<ConsumeHistory> list) {
		db = getTransactionDB();
		if (db != null && db.isOpen()) {
			// Each element goes through the single-record add, so duplicates are skipped one by
			// one and the per-element result codes are discarded.
			for (int i = 0; i < list.size(); i++) {
				add(list.get(i));
			}
		}
	}

	
	
	@Override
	public int update(ConsumeHistory history) {
		int result = -1;
		db = getTransactionDB();
		if (db != null && db.isOpen()) {
			// Returns -3 when no row with this "id" exists. Otherwise the row is matched by "_id"
			// using get_id().
			boolean isContains = isContains(history.getId());
			if (!isContains) {
				result = -3;// 记录不存在
			} else {
				ContentValues values = new ContentValues();
				values.put("id", history.getId());
				values.put("cost_item", history.getCostItem());
				values.put("cost_number", history.getCostNumber());
				values.put("cost_time", history.getCostTime());
				values.put("modify_time", history.getModifyTime());
				values.put("create_time", history.getCreateTime());
				values.put("user_id", history.getUserId());
				result = db.update("consume_record", values, "_id=?",
						new String[] { history.get_id() + "" });
			}
		}
		return result;
	}

	@Override
	public int delete(ConsumeHistory history) {
		int result = -1;
		db = getTransactionDB();
		if (db != null && db.isOpen()) {
			// Matches the id column, unlike deleteById, which matches _id; the result is the
			// number of rows removed.
			result = db.delete("consume_record", "id=?", new String[] { history.getId() + "" });
		}
		return result;
	}

	@Override
	public int deleteById(int id) {
		int result = -1;
		db = getTransactionDB();
		if (db != null && db.isOpen()) {
			// Returns the number of rows whose _id equals id, so 0 when none match.
			result = db.delete("consume_record", "_id=?", new String[] { id + "" });
		}
		return result;
	}

	/**
	 * @Description 判断指定id的数据是否存在
	 * @param id
	 * @return 是否存在
	 */
	private boolean isContains(int id) {
		return findByAttr("id", id + "") != null;
	}

	@Override
	public List<ConsumeHistory> getLatestTen(int userId) {
		List<ConsumeHistory> list = findAll(userId);
		// findAll gives null when the user has no rows, and that null is returned unchanged.
		if (list == null) {
			list = null;
		} else {
			Collections.sort(list, new Comparator<ConsumeHistory>() {
				@Override
				public int compare(ConsumeHistory ho, ConsumeHistory ho2) {
					// Sorts by descending create_time: a record created at 2000 comes before one
					// created at 1000, and equal times compare as 0.
					return ho.getCreateTime()>ho2.getCreateTime()?-1:(ho.getCreateTime()<ho2.getCreateTime()?1:0);
				}

			});
			// subList is a view of the sorted list's first 10 entries; with 10 or fewer rows the
			// whole list is returned.
			if (list.size() > 10)
				list = list.subList(0, 10);
		}
		return list;
	}

	@Override
	public List<ConsumeHistory> findAll(int userId) {
		List<ConsumeHistory> list = null;
		db = getTransactionDB();
		if (db != null && db.isOpen()) {
			String appPathTable = "SELECT * FROM consume_record WHERE user_id=? ORDER BY cost_time DESC";
			Cursor cursor = db.rawQuery(appPathTable,new String[] { userId+ "" });
			// moveToFirst is false on an empty result, which leaves list null instead of empty;
			// the cursor is closed in both cases.
			if (cursor.moveToFirst()) {
				list = DBUtil.getConsumeRecords(cursor);
			}
			cursor.close();
		}
		return list;
	}

}
