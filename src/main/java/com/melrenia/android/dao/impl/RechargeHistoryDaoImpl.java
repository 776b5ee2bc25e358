/*
 * Stores a user's recharge records in recharge_history, using pay_time to decide whether a record
 * already exists. add refuses a record whose pay_time is already stored and returns -2. update
 * refuses one whose pay_time is not stored and returns -3. Both return -1 when the handle from
 * getTransactionDB is null or closed. Lists are read per user and ordered by pay_time, newest
 * first.
 */
package com.melrenia.android.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melrenia.android.dao.DBUtil;
import com.melrenia.android.dao.abstr.RechargeHistoryDao;
import com.melrenia.android.serve.vo.RechargeHistory;
import com.melrenia.android.util.Logger;

import java.util.List;

public class RechargeHistoryDaoImpl extends RechargeHistoryDao {

	public RechargeHistoryDaoImpl(Context context) {
		super(context);
	}

	@Override
	public int add(RechargeHistory data) {
		int id = -1;
		db = getTransactionDB();
		if(null != db && db.isOpen()){
			// A non-null result from findByAttr means a row with this pay_time is already present.
			if(findByAttr("pay_time", data.getPayTime()+"") != null){
				id = -2;
			}else{
				ContentValues values = new ContentValues();
				values.put("user_id", data.getUserId());
				values.put("create_time", data.getCreateTime());
				values.put("modify_time", data.getModifyTime());
				values.put("number", data.getNumber());
				values.put("order_num", data.getOrderNum());
				values.put("pay_method", data.getPayMethod());
				values.put("pay_name", data.getPayName());
				values.put("pay_time", data.getPayTime());
				// The boolean status is stored as 1 or 0.
				values.put("status", data.isStatus()?1:0);
				Logger.d("保存的充值状态:"+(data.isStatus()?1:0));
				db.insert("recharge_history", null, values);
				// The new id comes from getMaxId, which relies on the inserted row having the
				// highest id.
				id = getMaxId();
			}
		}
		return id;
	}

	@Override
	public int update(RechargeHistory data) {
		int rows = -1;
		db = getTransactionDB();
		if(null != db && db.isOpen()){
			// Presence is checked by pay_time, while the update itself matches the row by _id.
			if(findByAttr("pay_time", data.getPayTime()+"") == null){
				rows = -3;
			}else{
				ContentValues values = new ContentValues();
				values.put("user_id", data.getUserId());
				values.put("create_time", data.getCreateTime());
				values.put("modify_time", data.getModifyTime());
				values.put("number", data.getNumber());
				values.put("order_num", data.getOrderNum());
				values.put("pay_method", data.getPayMethod());
				values.put("pay_name", data.getPayName());
				values.put("pay_time", data.getPayTime());
				values.put("status", data.isStatus()?1:0);
				Logger.d("保存的充值状态:"+(data.isStatus()?1:0));
				// The result is the number of rows updated, or 0 when no row has data's id.
				rows = db.update("recharge_history", values, "_id=?", new String[]{data.getId()+""});
			}
		}
		return rows;
	}

	@Override
	public int delete(RechargeHistory data) {
		return deleteById(data.getId());
	}

	@Override
	public int deleteById(int id) {
		int rows = -1;
		db = getTransactionDB();
		if(null != db && db.isOpen()){
			rows = db.delete("recharge_history", "_id=?", new String[]{id+""});
		}
		return rows;
	}

	/**
	 * Returns true when a row with this _id exists.
	 */
	private boolean isContains(int id){
		return findByAttr("_id", id+"") != null;
	}

	@Override
	public List<RechargeHistory> getLatestTen(int userId) {
		List<RechargeHistory> list = null;
		db = getTransactionDB();
		if(null != db && db.isOpen()){
			// LIMIT 10 OFFSET 0 yields at most the ten most recent records by pay_time.
			Cursor cursor = db.rawQuery("SELECT * FROM recharge_history WHERE user_id=? ORDER BY pay_time DESC LIMIT 10 OFFSET 0", new String[]{userId+""});
			if(null != cursor && cursor.moveToFirst()){
				list = DBUtil.getRechargeHistorys(cursor);
			}
			if (null != cursor) {
				cursor.close();
			}
		}
		// Stays null when the user has no records or the database is unavailable.
		return list;
	}

	@Override
	public List<RechargeHistory> findAll(int userId) {
		List<RechargeHistory> list = null;
		db = getTransactionDB();
		if(null != db && db.isOpen()){
			Cursor cursor = db.rawQuery("SELECT * FROM recharge_history WHERE user_id=? ORDER BY pay_time DESC", new String[]{userId+""});
			// Returns null rather than an empty list when the user has no records.
			if(cursor.moveToFirst()){
				list = DBUtil.getRechargeHistorys(cursor);
			}
			cursor.close();
		}
		return list;
	}

	@Override
	public void add(List<RechargeHistory> list) {
		db = getTransactionDB();
		if(null != db && db.isOpen()){
			// Each element goes through the single-record add, so records whose pay_time already
			// exists are skipped, and the per-record ids and -2 results are discarded.
			for(int i = 0;i < list.size();i++){
				add(list.get(i));
			}
		}
	}
}
