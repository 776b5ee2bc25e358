/*
 * Reads, counts and clears PushMessage rows in the push_message table, and declares per-user
 * unread listing and read-state updates for subclasses. Each concrete method reloads the inherited
 * db field through getTransactionDB(), queries only a non-null open handle and closes its cursor,
 * so an unavailable database gives null or -1 instead of a query result.
 */
package com.melrenia.android.dao.abstr;

import android.content.Context;
import android.database.Cursor;

import com.melrenia.android.bean.PushMessage;
import com.melrenia.android.dao.DBUtil;
import com.melrenia.android.dao.impl.AbstractBaseDao;

import java.io.Serializable;
import java.util.List;

public abstract class PushMessageDao extends AbstractBaseDao<PushMessage> {

	public PushMessageDao(Context context) {
		super(context);
	}

	@Override
	public List<PushMessage> findAll() {
		// Left null for an empty table, since DBUtil receives the cursor only after moveToFirst
		// succeeds.
		List<PushMessage> messages = null;
		db = getTransactionDB();
		if(db!=null&&db.isOpen()){
			String sql = "SELECT * FROM push_message";
			Cursor cursor = db.rawQuery(sql, new String[]{});
			if(cursor.moveToFirst()){
				messages = DBUtil.getPushMessages(cursor);
			}
			cursor.close();
		}
		return messages;
	}

	@Override
	public PushMessage findByAttr(String attr, String value) {
		PushMessage message = null;
		db = getTransactionDB();
		if(db!=null&&db.isOpen()){
			String sql = "SELECT * FROM push_message WHERE " + attr + "=?";
			Cursor cursor = db.rawQuery(sql,new String[]{value});
			if(cursor.moveToFirst()){
				message =  DBUtil.getPushMessage(cursor);
			}
			cursor.close();
		}
		return message;
	}

	@Override
	public PushMessage findById(Serializable id) {
		return findByAttr("_id",id+"");
	}

	public int getMaxId(){
		int maxId = -1;
		db = getTransactionDB();
		if(db!=null&&db.isOpen()){
			String sql = "SELECT max(_id) FROM push_message";
			Cursor cursor = db.rawQuery(sql, new String[]{});
			if(cursor.moveToFirst()){
				maxId = cursor.getInt(0);
			}
			cursor.close();
		}
		return maxId;
	}

	public abstract List<PushMessage> getUnRead(int userId);
	
	public abstract int updateUnRead(int userId);
	
	public abstract int updateUnReadById(int messageId);

	@Override
	public int clear() {
		// Stays -1 only when no open database was obtained; otherwise delete with no where clause
		// removes every row of push_message.
		int num = -1;
		db = getTransactionDB();
		if(db!=null&&db.isOpen()){
			num = db.delete("push_message", null, null);
		}
		return num;
	}
}
