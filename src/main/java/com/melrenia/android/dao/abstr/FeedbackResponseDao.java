/*
 * Reads, counts and clears Response rows in the feedback_response table. Every method reassigns
 * the inherited db field from getTransactionDB() and uses it only when it is non-null and open.
 * Single-row lookups go through findByAttr, which findById reuses with the _id column, and only
 * value is bound while attr is placed in the SQL as a column name.
 */
package com.melrenia.android.dao.abstr;

import android.content.Context;
import android.database.Cursor;

import com.melrenia.android.dao.DBUtil;
import com.melrenia.android.dao.impl.AbstractBaseDao;
import com.melrenia.android.serve.vo.Response;

import java.io.Serializable;
import java.util.List;

public abstract class FeedbackResponseDao extends AbstractBaseDao<Response> {

	public FeedbackResponseDao(Context context) {
		super(context);
	}

	@Override
	public List<Response> findAll() {
		// Returned as null rather than an empty list when the table holds no rows.
		List<Response> responses = null;
		db = getTransactionDB();
		if(db!=null&&db.isOpen()){
			String sql = "SELECT * FROM feedback_response";
			Cursor cursor = db.rawQuery(sql,new String[]{});
			if(cursor.moveToFirst()){
				responses = DBUtil.getFeedbackResponses(cursor);
			}
			cursor.close();
		}
		return responses;
	}

	@Override
	public Response findByAttr(String attr, String value) {
		Response response = null;
		db = getTransactionDB();
		if(db!=null&&db.isOpen()){
			String sql = "SELECT * FROM feedback_response WHERE " +attr+"=?";
			Cursor cursor = db.rawQuery(sql, new String[]{value});
			if(cursor.moveToFirst()){
				response = DBUtil.getFeedbackResponse(cursor);
			}
			cursor.close();
		}
		return response;
	}

	@Override
	public Response findById(Serializable id) {
		return findByAttr("_id",id+"");
	}
	public int getMaxId(){
		// Keeps -1 when the database is unavailable; otherwise the single row that max(_id)
		// produces supplies the value.
		int id = -1;
		db = getTransactionDB();
		if(db!=null&&db.isOpen()){
			String sql = "SELECT max(_id) FROM feedback_response";
			Cursor cursor = db.rawQuery(sql, new String[]{});
			if(cursor!=null&&cursor.moveToFirst()){
				id = cursor.getInt(0);
				cursor.close();
			}
		}
		return id;
	}
	@Override
	public int clear() {
		int num = -1;
		db = getTransactionDB();
		if(db!=null&&db.isOpen()){
			num = db.delete("feedback_response", null, null);
		}
		return num;
	}
}
