/*
 * Shows saved route plans, one row each, with the plan name and, when it has one, a remark. A plan
 * whose isNull() is true gives a disabled row with no more icon and no checkbox. While a checks
 * list is set, every other row shows a checkbox image taken from checks at its position and hides
 * the more icon. While checks is null, taps on the more icon go to dispatchViewClick with
 * LINE_MORE and the row position.
 */
package com.melrenia.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrenia.android.adapter.base.AbstractBaseAdapter;
import com.melrenia.android.bean.po.PathPlanning;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.util.StringUtils;

import java.util.List;

public class RestoreLineAdapter extends AbstractBaseAdapter<PathPlanning>
{
	/**
	 * Event code passed to dispatchViewClick together with the row position when a more icon is
	 * tapped.
	 */
	public static final int LINE_MORE = 2000;
	/**
	 * Selection flags indexed like the plan list, with null meaning selection mode is off. When
	 * set, the list needs a non-null Boolean at each position whose plan is not null, because
	 * getView unboxes checks.get(position).
	 */
	private List<Boolean> checks = null;

	public RestoreLineAdapter(Context context, List<PathPlanning> list)
	{
		super(context, list);
	}

	/**
	 * Stores the list reference as given and does not call notifyDataSetChanged, so rows change
	 * only when they are next bound.
	 */
	public void setChecks(List<Boolean> checks)
	{
		this.checks = checks;
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Plans whose isNull() is true cannot be clicked in the list.
		PathPlanning plan = mItems.get(position);
		return !plan.isNull();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			// A fresh row is inflated only when there is no view to recycle, and its holder is
			// kept in the tag for later binds.
			mView = mInflater.inflate(R.layout.line_item, null);
			viewHolder.ivCheck = (ImageView) findView(R.id.iv_restore_check);
			viewHolder.ivMore = (ImageView) findView(R.id.iv_restore_more);
			viewHolder.tvLine = (TextView) findView(R.id.tv_line_title);
			viewHolder.tvRemark = (TextView) findView(R.id.tv_line_remark);
			mView.setTag(viewHolder);
		}
		else
		{
			mView = convertView;
			viewHolder = (ViewHolder) mView.getTag();
		}
		PathPlanning plan = mItems.get(position);
		viewHolder.tvLine.setText(plan.getName());
		// A null or empty remark hides the remark line, so the row shows only the title.
		if (StringUtils.isNullOrEmpty(plan.getRemark()))
		{
			viewHolder.tvRemark.setVisibility(View.GONE);
		}
		else
		{
			viewHolder.tvRemark.setText(plan.getRemark());
			viewHolder.tvRemark.setVisibility(View.VISIBLE);
		}
		if (plan.isNull())
			viewHolder.ivMore.setVisibility(View.GONE);
		else
			viewHolder.ivMore.setVisibility(View.VISIBLE);
		// A new listener is attached on every bind so that a recycled view reports the position it
		// shows now, not the position it was built for.
		viewHolder.ivMore.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dispatchViewClick(LINE_MORE, position);
			}
		});
		// Selection mode overrides the more icon: both checkbox images hide it, so a row shows
		// either a checkbox or the more icon.
		if (checks != null && !plan.isNull())
		{
			if (checks.get(position))
			{
				// A true flag shows checkbox_normal and a false flag shows checkbox_null.
				viewHolder.ivCheck.setImageResource(R.drawable.checkbox_normal);
				viewHolder.ivCheck.setVisibility(View.VISIBLE);
				viewHolder.ivMore.setVisibility(View.GONE);
			}
			else
			{
				viewHolder.ivCheck.setImageResource(R.drawable.checkbox_null);
				viewHolder.ivCheck.setVisibility(View.VISIBLE);
				viewHolder.ivMore.setVisibility(View.GONE);
			}
		}
		else
			viewHolder.ivCheck.setVisibility(View.GONE);
		return mView;
	}

	private static class ViewHolder
	{
		public ImageView ivMore;
		public ImageView ivCheck;
		public TextView tvLine;
		public TextView tvRemark;
	}
}
