/*
 * Reads, counts and clears RechargeHistory rows in the recharge_history table, and declares batch
 * insert and the two int-filtered lists for subclasses. Each concrete method stores
 * getTransactionDB() in the inherited db field, runs SQL only on a non-null open handle and closes
 * its cursor, so a missing database yields null or -1.
 */
package com.melrenia.android.dao.abstr;

import android.content.Context;
import android.database.Cursor;

import com.melrenia.android.dao.DBUtil;
import com.melrenia.android.dao.impl.AbstractBaseDao;
import com.melrenia.android.serve.vo.RechargeHistory;

import java.io.Serializable;
import java.util.List;

public abstract class RechargeHistoryDao extends AbstractBaseDao<RechargeHistory> {

	public RechargeHistoryDao(Context context) {
		super(context);
	}

	@Override
	public List<RechargeHistory> findAll() {
		List<RechargeHistory> records = null;
		db = getTransactionDB();
		if(db!=null&&db.isOpen()){
			String sql = "SELECT * FROM recharge_history";
			Cursor cursor = db.rawQuery(sql,new String[]{});
			if(cursor.moveToFirst()){
				records = DBUtil.getRechargeHistorys(cursor);
			}
			cursor.close();
		}
		return records;
	}

	@Override
	public RechargeHistory findByAttr(String attr, String value) {
		RechargeHistory record = null;
		db = getTransactionDB();
		if(db!=null&&db.isOpen()){
			// attr becomes part of the SQL text as a column name and only value is bound, so attr
			// must be a column of recharge_history.
			String sql = "SELECT * FROM recharge_history WHERE " + attr +"=?";
			Cursor cursor = db.rawQuery(sql,new String[]{value});
			if(cursor.moveToFirst()){
				record = DBUtil.getRechargeHistory(cursor);
			}
			cursor.close();
		}
		return record;
	}

	@Override
	public RechargeHistory findById(Serializable id) {
		return findByAttr("_id",id+"");
	}
	public int getMaxId(){
		int maxId = -1;
		db = getTransactionDB();
		if(db!=null&&db.isOpen()){
			// max() with no GROUP BY yields exactly one row even on an empty table, so the -1
			// default remains only when the database was unavailable.
			String sql = "SELECT max(_id) FROM recharge_history";
			Cursor cursor = db.rawQuery(sql, new String[]{});
			if(cursor.moveToFirst()){
				maxId = cursor.getInt(0);
			}
			cursor.close();
		}
		return maxId;
	}

	@Override
	public int clear() {
		int num = -1;
		db = getTransactionDB();
		if(db!=null&&db.isOpen()){
			num = db.delete("recharge_history", null, null);
		}
		return num;
	}
	
	public abstract void add(List<RechargeHistory> records);
	public abstract List<RechargeHistory> findAll(int isRead);
	public abstract List<RechargeHistory> getLatestTen(int isRead);
}
