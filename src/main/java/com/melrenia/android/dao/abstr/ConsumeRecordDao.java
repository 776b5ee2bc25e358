/*
 * Reads and clears ConsumeHistory rows in the consume_record table, and leaves batch insert and
 * the filtered lists to subclasses. Each method stores getTransactionDB() in the inherited db
 * field, queries only when that handle is non-null and open, and closes its cursor before
 * returning, so an unavailable database yields null or -1 rather than a query.
 */
package com.melrenia.android.dao.abstr;

import android.content.Context;
import android.database.Cursor;

import com.melrenia.android.dao.DBUtil;
import com.melrenia.android.dao.impl.AbstractBaseDao;
import com.melrenia.android.serve.vo.ConsumeHistory;

import java.io.Serializable;
import java.util.List;

/**
 * 消费记录数据访问类
 */
public abstract class ConsumeRecordDao extends AbstractBaseDao<ConsumeHistory>{

	public ConsumeRecordDao(Context context) {
		super(context);
	}

	@Override
	public List<ConsumeHistory> findAll() {
		// Stays null, not an empty list, for an empty table, since DBUtil sees the cursor only
		// after moveToFirst has placed it on the first row.
		List<ConsumeHistory> records = null;
		db = getTransactionDB();
		if(db!=null&&db.isOpen()){
			String sql = "SELECT * FROM consume_record";
			Cursor cursor = db.rawQuery(sql,new String[]{});
			if(cursor.moveToFirst()){
				records = DBUtil.getConsumeRecords(cursor);
			}
			cursor.close();
		}
		return records;
	}

	@Override
	public ConsumeHistory findByAttr(String attr, String value) {
		ConsumeHistory record = null;
		db = getTransactionDB();
		if(db!=null&&db.isOpen()){
			String sql = "SELECT * FROM consume_record WHERE " + attr +"=?";
			Cursor cursor = db.rawQuery(sql,new String[]{value});
			if(cursor.moveToFirst()){
				record = DBUtil.getConsumeRecord(cursor);
			}
			cursor.close();
		}
		return record;
	}

	@Override
	public ConsumeHistory findById(Serializable id) {
		return findByAttr("_id",id+"");
	}
	public int getMaxId(){
		int maxId = -1;
		db = getTransactionDB();
		if(db!=null&&db.isOpen()){
			// max() without GROUP BY always returns one row, so the -1 default survives only when
			// no open database was obtained.
			String sql = "SELECT max(_id) FROM consume_record";
			Cursor cursor = db.rawQuery(sql, new String[]{});
			if(cursor.moveToFirst()){
				maxId = cursor.getInt(0);
			}
			cursor.close();
		}
		return maxId;
	}
	public abstract void add(List<ConsumeHistory> records);
	public abstract List<ConsumeHistory> findAll(int isRead);
	public abstract List<ConsumeHistory> getLatestTen(int iot);

	@Override
	public int clear() {
		int num = -1;
		db = getTransactionDB();
		if(db!=null&&db.isOpen()){
			num = db.delete("consume_record", null, null);
		}
		return num;
	}
	
}
