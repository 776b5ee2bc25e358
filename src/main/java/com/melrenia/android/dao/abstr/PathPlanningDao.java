/*
 * Loads, counts and looks up PathPlanning rows in the path_planning table, and leaves position
 * lookup, remarks and sticking to subclasses. The list queries apply an outer sort by position
 * descending to an inner query that has already sorted rows by create_time descending. Each method
 * reloads the inherited db field from getTransactionDB() and queries only an open handle.
 */
package com.melrenia.android.dao.abstr;

import android.content.Context;
import android.database.Cursor;

import com.melrenia.android.bean.po.PathPlanning;
import com.melrenia.android.dao.DBUtil;
import com.melrenia.android.dao.impl.AbstractBaseDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class PathPlanningDao extends AbstractBaseDao<PathPlanning> {

	public PathPlanningDao(Context context) {
		super(context);
	}

	@Override
	public List<PathPlanning> findAll() {
		List<PathPlanning> plans = null;
		db = getTransactionDB();
		if(db!=null&&db.isOpen()){
			String sql = "SELECT * FROM (SELECT * FROM path_planning ORDER BY create_time DESC) c ORDER BY position DESC";
			Cursor cursor = db.rawQuery(sql, null);
			// Null is returned for an empty table; DBUtil.getPaths receives the cursor already on
			// its first row.
			if(cursor!=null&&cursor.moveToFirst()){
				plans = DBUtil.getPaths(cursor);
			}
			if(cursor!=null) cursor.close();
		}
		return plans;
	}
	@Override
	public PathPlanning findByAttr(String attr, String value) {
		PathPlanning plan = null;
		db = getTransactionDB();
		if(db!=null&&db.isOpen()){
			// Uses the query() builder, binding value to the ? while attr becomes part of the
			// selection as a column name.
			Cursor cursor = db.query("path_planning", null, attr +"=?", new String[]{value}, null,null, null);
			if(cursor.moveToFirst()){
				plan = DBUtil.getPath(cursor);
			}
			cursor.close();
		}
		return plan;
	}

	@Override
	public PathPlanning findById(Serializable id) {
		return findByAttr("_id",id+"");
	}
	public abstract int getMaxPosition();
	public int getMaxId(){
		int maxId = -1;
		db = getTransactionDB();
		if(db!=null&&db.isOpen()){
			String sql = "SELECT max(_id) FROM path_planning";
			Cursor cursor = db.rawQuery(sql, new String[]{});
			if(cursor.moveToFirst()){
				maxId = cursor.getInt(0);
			}
			cursor.close();
		}
		return maxId;
	}

	public abstract boolean remark(int id, String remark);
	public abstract boolean stick(int id);

	public List<PathPlanning> findByType(int type) {
		db = getTransactionDB();
		List<PathPlanning> plans;
		if(db!=null&&db.isOpen()){
			String sql = "SELECT * FROM (SELECT * FROM path_planning WHERE type=? ORDER BY create_time DESC) c ORDER BY position DESC";
			// type is bound as text, so 2 is sent as "2", and the cursor is passed to
			// DBUtil.getPaths without a moveToFirst call, unlike in findAll.
			Cursor cursor = db.rawQuery(sql, new String[]{type+""});
			plans = new ArrayList<PathPlanning>();
			plans = DBUtil.getPaths(cursor);
			cursor.close();
		}else {
			plans = null;
		}
		return plans;
	}
}
