/*
 * Reads, counts and clears Suggest rows in the feedback_history table, and leaves saving lists,
 * linking responses and read-state filtering to subclasses. Each query refreshes the inherited db
 * field through getTransactionDB(), runs only on a non-null open handle and closes its cursor, so
 * callers get null or -1 when no database is available.
 */
package com.melrenia.android.dao.abstr;

import android.content.Context;
import android.database.Cursor;

import com.melrenia.android.dao.DBUtil;
import com.melrenia.android.dao.impl.AbstractBaseDao;
import com.melrenia.android.serve.vo.Suggest;

import java.io.Serializable;
import java.util.List;

/**
 * 用户反馈意见对应的Dao接口
 */
public abstract class FeedbackDao extends AbstractBaseDao<Suggest> {

	public FeedbackDao(Context context) {
		super(context);
	}

	@Override
	public List<Suggest> findAll() {
		List<Suggest> feedbacks = null;
		db = getTransactionDB();
		if(db!=null&&db.isOpen()){
			String sql = "SELECT * FROM feedback_history";
			Cursor cursor =db.rawQuery(sql, new String[]{});
			if(cursor.moveToFirst()){
				feedbacks = DBUtil.getFeedbacks(cursor);
			}
			cursor.close();
		}
		return feedbacks;
	}

	@Override
	public Suggest findByAttr(String attr, String value) {
		Suggest feedback = null;
		db = getTransactionDB();
		if(db!=null&&db.isOpen()){
			// The column name attr is concatenated into the SQL, while value is bound to the ?, so
			// attr must name an existing column of feedback_history.
			String sql = "SELECT * FROM feedback_history WHERE " +attr+"=?";
			Cursor cursor = db.rawQuery(sql, new String[]{value});
			if(cursor.moveToFirst()){
				feedback = DBUtil.getFeedback(cursor);
			}
			cursor.close();
		}
		return feedback;
	}

	@Override
	public Suggest findById(Serializable id) {
		// The id is turned into text by concatenation, so Integer 12 becomes "12" and is matched
		// against _id through the same path as findByAttr.
		return findByAttr("_id",id+"");
	}
	public abstract List<Suggest> findAll(int isRead);
	public int getMaxId(){
		int maxId = -1;
		db = getTransactionDB();
		if(db!=null&&db.isOpen()){
			String sql = "SELECT max(_id) FROM feedback_history";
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
			num = db.delete("feedback_history", null, null);
		}
		return num;
	}
	
	/**
	 * 保存反馈意见列表
	 * @param suggests
	 * @return
	 */
	public abstract int saveSuggests(List<Suggest> suggests);
	
	/**
	 * 更新指定ID的反馈意见对应的客服回复
	 * @param feedbackId 反馈意见ID
	 * @param responseId 客服回复ID
	 * @return 数据库影响的数据条数
	 */
	public abstract int updateResponse(int feedbackId, int responseId);
}
