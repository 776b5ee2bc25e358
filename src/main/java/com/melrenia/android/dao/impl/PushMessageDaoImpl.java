/*
 * Stores each user's push messages in push_message, with read state kept as the text "1" or "0" in
 * is_read. Writes and lookups return -1 or null when the handle from getTransactionDB is null or
 * closed. A new message's id is taken from getMaxId after the insert.
 */
package com.melrenia.android.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melrenia.android.bean.PushMessage;
import com.melrenia.android.dao.DBUtil;
import com.melrenia.android.dao.abstr.PushMessageDao;

import java.util.Calendar;
import java.util.List;

public class PushMessageDaoImpl extends PushMessageDao {

	public PushMessageDaoImpl(Context context) {
		super(context);
	}
	
	@Override
	public int add(PushMessage data) {
		int id = -1;
		db = getTransactionDB();
		if(null != db && db.isOpen()){
			ContentValues values = new ContentValues();
			values.put("content", data.getContent());
			values.put("create_time", data.getCreateTime());
			values.put("modify_time", data.getModifyTime());
			values.put("time", data.getTime());
			// getUnRead looks for "0", and both mark-read methods write "1".
			values.put("is_read", data.isRead()?"1":"0");
			values.put("title", data.getTitle());
			values.put("user_id", data.getUserId());
			db.insert("push_message", null, values);
			id = getMaxId();
		}
		return id;
	}

	@Override
	public int update(PushMessage data) {
		int rows = -1;
		db = getTransactionDB();
		if(null!= db && db.isOpen()){
			ContentValues values = new ContentValues();
			
			values.put("content", data.getContent());
			values.put("create_time", data.getCreateTime());
			// modify_time is always replaced with the current time, unlike add, which keeps the
			// value carried by data.
			values.put("modify_time", Calendar.getInstance().getTimeInMillis());
			values.put("time", data.getTime());
			values.put("is_read", data.isRead()?"1":"0");
			values.put("title", data.getTitle());
			values.put("user_id", data.getUserId());
			rows = db.update("push_message", values, "_id=?", new String[]{data.getId()+""});
		}
		return rows;
	}

	@Override
	public int delete(PushMessage data) {
		return deleteById(data.getId());
	}

	@Override
	public int deleteById(int id) {
		int rows = -1;
		db = getTransactionDB();
		if(null != db && db.isOpen()){
			rows = db.delete("push_message", "_id=?", new String[]{id+""});
		}
		return rows;
	}

	@Override
	public List<PushMessage> getUnRead(int userId) {
		List<PushMessage> list = null;
		db = getTransactionDB();
		if(null != db && db.isOpen()){
			// Unread means is_read is "0" for the given user.
			Cursor cursor = db.rawQuery("SELECT * FROM push_message WHERE is_read=? AND user_id=?", new String[]{0+"",userId+""});
			if(cursor.moveToFirst()){
				list = DBUtil.getPushMessages(cursor);
				cursor.close();
			}
		}
		// Returns null when no row matches or the database is unavailable.
		return list;
	}

	@Override
	public int updateUnRead(int userId) {
		int result = 0;
		db = getTransactionDB();
		if(null!= db && db.isOpen()){
			// Marks every message of the user as read. The result is 0 however many rows changed,
			// and -1 only when the database is unavailable.
			db.execSQL("UPDATE push_message SET is_read=? WHERE user_id=?", new Object[]{"1",userId+""});
		}else{
			result = -1;
		}
		return result;
	}

	@Override
	public int updateUnReadById(int id) {
		int result = 0;
		db = getTransactionDB();
		if(null!= db && db.isOpen()){
			// Marks a single message as read by _id, with the same 0 or -1 result as updateUnRead.
			db.execSQL("UPDATE push_message SET is_read=? WHERE _id=?", new Object[]{"1",id});
		}else{
			result = -1;
		}
		return result;
	}

}
