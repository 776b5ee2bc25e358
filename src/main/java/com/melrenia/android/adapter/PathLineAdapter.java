/*
 * Binds path planning entries into path_plan_item rows, showing each entry's name and, when
 * present, its remark. The text colour follows the trip mode read from NaviDataEngine on each
 * bind, and isEnabled makes entries whose isNull returns true unselectable.
 */
package com.melrenia.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrenia.android.adapter.base.AbstractBaseAdapter;
import com.melrenia.android.bean.po.PathPlanning;
import com.melrenia.android.engine.NaviDataEngine;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.util.StringUtils;

import java.util.List;

public class PathLineAdapter extends AbstractBaseAdapter<PathPlanning> {

	public PathLineAdapter(Context context, List<PathPlanning> list) {
		super(context, list);
	}

	@Override
	public boolean isEnabled(int position) {
		// An empty list reports false instead of calling get on it.
		return mItems.isEmpty() ? false : !mItems.get(position).isNull();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.path_plan_item, null);
			mView = convertView;
			holder.tvLine = findView(R.id.tv_path_line);
			holder.tvRemark = findView(R.id.tv_path_remark);
			mView.setTag(holder);
		} else {
			// mView is set to the row on both paths, so the returned mView is always the row being
			// bound.
			mView = convertView;
			holder = (ViewHolder) mView.getTag();
		}
		holder.tvLine.setText(mItems.get(position).getName());
		// trip mode 1: car, 2: boat
		if (NaviDataEngine.getTripMode() == 1) {
			holder.tvLine.setTextColor(mContext.getResources().getColor(
					R.color.gray));
		} else if (NaviDataEngine.getTripMode() == 2) {
			holder.tvLine.setTextColor(mContext.getResources().getColor(
					R.color.gray_e6));
		}
		String remark = mItems.get(position).getRemark();
		// A null or empty remark hides the remark view with GONE, so the row collapses to the name
		// alone.
		if (StringUtils.isNullOrEmpty(remark)) {
			holder.tvRemark.setVisibility(View.GONE);
		} else {
			holder.tvRemark.setText(remark);
			holder.tvRemark.setVisibility(View.VISIBLE);
		}
		return mView;
	}

	private static class ViewHolder {
		public TextView tvLine;
		public TextView tvRemark;
	}

}
