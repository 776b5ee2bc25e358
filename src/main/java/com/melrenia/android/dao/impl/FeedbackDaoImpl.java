/*
 * Persists feedback suggestions in the feedback_history table through the base class's shared
 * database. add rejects a suggest_id that is already stored, and returns getMaxId() only after a
 * successful insert. saveSuggests passes each item of a list through add and writes the returned
 * code back into that item's id. update and the delete methods match the _id column, while
 * updateResponse finds rows by suggest_id to set their response_id. findAll returns a user's
 * suggestions newest update_time first, or null when there are none.
 */
package com.melrenia.android.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melrenia.android.dao.DBUtil;
import com.melrenia.android.dao.abstr.FeedbackDao;
import com.melrenia.android.serve.vo.Suggest;
import com.melrenia.android.util.Logger;

import java.util.List;

/**
 * @Description 意见反馈操作类
 * 
 */
public class FeedbackDaoImpl extends FeedbackDao {

	

	public FeedbackDaoImpl(Context context) {
		super(context);
	}

	@Override
	public int add(Suggest suggest) {
		// The result stays -1 without an open database or when the insert fails, and becomes -2
		// when the suggest_id is already stored.
		int result = -1;
		db = getTransactionDB();
		if (db != null && db.isOpen()) {
			Suggest vo = findByAttr("suggest_id", suggest.getSuggestId() + "");
			if (vo != null) {
				result = -2;// 记录已存在
				Logger.d("意见反馈重复:" + suggest.getSuggestId());
			} else {
				ContentValues values = new ContentValues();
				values.put("content", suggest.getContent());
				values.put("create_time", suggest.getCreateTime());
				// is_report is stored as the text "1" or "0".
				values.put("is_report", suggest.isReport() ? "1" : "0");
				values.put("modify_time", suggest.getModifyTime());
				values.put("update_time", suggest.getUpdateTime());
				values.put("suggest_id", suggest.getSuggestId());
				values.put("user_id", suggest.getUserId());
				long index = db.insert("feedback_history", null, values);
				Logger.d("保存意见反馈:suggestID =" + suggest.getSuggestId());
				// insert returns -1 on failure; the result then stays -1 and getMaxId() is not
				// called.
				if (index != -1) {
					result = getMaxId();
					Logger.d("保存意见反馈:ID=" + result);
				}
			}
		}
		return result;
	}

	@Override
	public int update(Suggest suggest) {
		int result = -1;
		db = getTransactionDB();
		if (db != null && db.isOpen()) {
			// Existence is checked by matching getId() against _id, as the update below does.
			// No match returns -3.
			Suggest vo = findByAttr("_id", suggest.getId() + "");
			if (vo == null) {
				result = -3;// 记录不存在
			} else {
				ContentValues values = new ContentValues();
				values.put("content", suggest.getContent());
				values.put("create_time", suggest.getCreateTime());
				values.put("is_report", suggest.isReport() ? "1" : "0");
				values.put("modify_time", suggest.getModifyTime());
				values.put("update_time", suggest.getUpdateTime());
				values.put("suggest_id", suggest.getSuggestId());
				// Unlike add, update also writes response_id.
				values.put("response_id", suggest.getResponseId());
				values.put("user_id", suggest.getUserId());
				result = db.update("feedback_history", values, "_id=?",
						new String[] { suggest.getId() + "" });
			}
		}
		return result;
	}

	@Override
	public int delete(Suggest suggest) {
		// Matches by _id through getId(), not by suggest_id.
		return deleteById(suggest.getId());
	}

	@Override
	public int deleteById(int id) {
		int result = -1;
		db = getTransactionDB();
		if (db != null && db.isOpen()) {
			result = db.delete("feedback_history", "_id=?", new String[] { id + "" });
		}
		return result;
	}

	/**
	 * @Description 判断指定_id的数据是否存在
	 * @param id
	 * @return 是否存在
	 */
	private boolean isContains(int id) {
		// Looks up by the _id column, the same key that update and deleteById use.
		return findByAttr("_id", id + "") != null;
	}

	/**
	 * 根据用户ID返回所有的意见反馈
	 * @param userId 指定的用户id
	 * @return 反馈意见的集合
	 * @return null ：当异常或者数据库没有数据时，返回null
	 */
	@Override
	public List<Suggest> findAll(int userId) {
		List<Suggest> list = null;
		db = getTransactionDB();
		if (db != null && db.isOpen()) {
			String sql = "SELECT * FROM feedback_history WHERE user_id=? ORDER BY update_time DESC";
			Cursor cursor = db.rawQuery(sql, new String[] { userId + "" });
			// An empty result leaves list null; the cursor is closed either way.
			if (cursor.moveToFirst())
				list = DBUtil.getFeedbacks(cursor);
			cursor.close();
		}
		return list;
	}

	@Override
	public int updateResponse(int suggestId, int responseId) {
		// Returns 1 after the UPDATE runs. Returns -3 when no row whose suggest_id equals
		// suggestId exists, and -1 without an open database. The UPDATE itself matches suggest_id.
		int result = 1;
		db = getTransactionDB();
		if (db != null && db.isOpen()) {
			if (findByAttr("suggest_id", suggestId + "") == null) {
				result = -3;// 记录不存在
			} else {
				String sql = "UPDATE feedback_history SET response_id=? WHERE suggest_id=?";
				// execSQL binds responseId and suggestId to the two placeholders in order and
				// reports no row count, so the result stays 1.
				db.execSQL(sql, new Object[] { responseId, suggestId });
			}
		} else {
			result = -1;
		}
		return result;
	}

	@Override
	public int saveSuggests(List<Suggest> suggests) {
		int result = -1;
		// A null or empty list returns -1 without touching the database. Otherwise the result is
		// 0, whatever each add returned.
		if (suggests != null && !suggests.isEmpty()) {
			for (Suggest suggest : suggests) {
				int id = add(suggest);
				// The item's id receives add's code, so a duplicate leaves the item with id -2 and
				// a missing database leaves it with -1.
				suggest.setId(id);
			}
			result = 0;
		}
		return result;
	}
	
	
	
}
