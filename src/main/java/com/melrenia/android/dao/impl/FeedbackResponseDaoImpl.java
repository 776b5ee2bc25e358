/*
 * Stores replies to feedback in the feedback_response table through the base class's shared
 * database. add inserts without any duplicate check and returns getMaxId(). update first confirms
 * that a row with the reply's _id exists, returning -3 when none does, and delete routes through
 * deleteById. All lookups match the _id column.
 */
package com.melrenia.android.dao.impl;

import android.content.ContentValues;
import android.content.Context;

import com.melrenia.android.dao.abstr.FeedbackResponseDao;
import com.melrenia.android.serve.vo.Response;

/**
 * @Description 意见反馈回复操作类
 * 
 */
public class FeedbackResponseDaoImpl extends FeedbackResponseDao{

	

	/**
	 * @Description 构造方法
	 * @param context 上下文对象
	 */
	public FeedbackResponseDaoImpl(Context context) {
		super(context);
	}

	@Override
	public int add(Response response) {
		// The result stays -1 when no open database is available.
		int result = -1;
		db = getTransactionDB();
		if (db != null && db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("content", response.getContent());
			values.put("create_time", response.getCreateTime());
			values.put("modify_time", response.getModifyTime());
			values.put("name", response.getName());
			values.put("time", response.getTime());
			// No existence check comes before the insert, so every call adds a row.
			db.insert("feedback_response", null, values);
			result = getMaxId();
		}
		return result;
	}

	@Override
	public int update(Response response) {
		int result = -1;
		db = getTransactionDB();
		if (db != null && db.isOpen()) {
			// Returns -3 when no row with this _id exists. The update runs only when isContains is
			// true.
			boolean isContains = isContains(response.getId());
			if (!isContains) {
				result = -3;// 记录不存在
			} else {
				ContentValues values = new ContentValues();
				values.put("content", response.getContent());
				values.put("create_time", response.getCreateTime());
				values.put("modify_time", response.getModifyTime());
				values.put("name", response.getName());
				values.put("time", response.getTime());
				// Returns the number of rows changed, normally 1 for the matched _id.
				result = db.update("feedback_response", values,
						"_id=?", new String[] { response.getId() + "" });
			}
		}
		return result;
	}

	@Override
	public int delete(Response response) {
		// Deletes by the reply's _id, taken from getId().
		return deleteById(response.getId());
	}

	@Override
	public int deleteById(int id) {
		int result = -1;
		db = getTransactionDB();
		if (db != null && db.isOpen()) {
			// Returns the count of deleted rows, 0 when no row has this _id.
			result = db.delete("feedback_response", "_id=?",
					new String[] { id + "" });
		}
		return result;
	}

	/**
	 * @Description 判断指定_id的数据是否存在
	 * @param id
	 * @return 是否存在
	 */
	private boolean isContains(int id) {
		return findByAttr("_id", id + "") != null;
	}

}
