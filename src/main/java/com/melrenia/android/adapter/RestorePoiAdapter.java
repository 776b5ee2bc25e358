/*
 * Shows saved points, where items whose isNull() is true become plain, disabled text rows showing
 * their title, and all other items use the restore_poi_item layout. A normal row shows the
 * nickname as its title, falling back to the detail, and shows city name plus detail underneath.
 * With no checks list, the more icon sends RESTORE_MORE and the position to dispatchViewClick.
 * With a checks list, a checkbox replaces the more icon.
 */
package com.melrenia.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrenia.android.adapter.base.AbstractBaseAdapter;
import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.util.StringUtils;

import java.util.List;

/**
 * 收藏点数据【适配器】
 * */
public class RestorePoiAdapter extends AbstractBaseAdapter<PoiItem>
{
	/**
	 * Event code passed to dispatchViewClick with the row position when a more icon is tapped.
	 */
	public static final int RESTORE_MORE = 1000;
	/**
	 * Per-position selection flags, or null when selection mode is off. When set, the list must
	 * have a non-null entry at each position of a normal item.
	 */
	private List<Boolean> checks = null;

	public RestorePoiAdapter(Context context, List<PoiItem> list)
	{
		super(context, list);
	}

	public void setChecks(List<Boolean> checks)
	{
		this.checks = checks;
	}

	/**
	 * 当子项可用时返回true
	 */
	@Override
	public boolean isEnabled(int position)
	{
		// An empty list gives false instead of calling get on it.
		if (!mItems.isEmpty())
		{
			PoiItem item = mItems.get(position);
			return !item.isNull();
		}
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		PoiItem item = mItems.get(position);
		if (item.isNull())
		{
			// Null items get a plain TextView with their title and 10 pixels of padding on each
			// side, built fresh on every call.
			TextView textView = new TextView(mContext);
			textView.setText(item.getTitle());
			textView.setPadding(10, 10, 10, 10);
			mView = textView;
			// A null tag makes this view fail the reuse test below, so a text row is never cast to
			// a ViewHolder when it comes back as convertView.
			textView.setTag(null);
			return mView;
		}
		else
		{
			// A convertView with no tag is a text row, so a full row is inflated instead.
			if (convertView == null || convertView.getTag() == null)
			{
				viewHolder = new ViewHolder();
				mView = mInflater.inflate(R.layout.restore_poi_item, null);
				viewHolder.tvTitle = (TextView) findView(R.id.tv_restore_title);
				viewHolder.tvContent = (TextView) findView(R.id.tv_restore_content);
				viewHolder.ivMore = (ImageView) findView(R.id.iv_restore_more);
				viewHolder.ivCheck = (ImageView) findView(R.id.iv_restore_check);
				mView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
				mView = convertView;
			}
			if (!StringUtils.isNullOrEmpty(item.getNickname()))
			{
				viewHolder.tvTitle.setText(item.getNickname());
			}
			else
			{
				viewHolder.tvTitle.setText(item.getDetail());
			}
			// The city name and the detail are joined with no separator, so "CityA" and "Road 1"
			// show as "CityARoad 1".
			viewHolder.tvContent.setText(item.getCityName() + item.getDetail());
			viewHolder.ivMore.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dispatchViewClick(RESTORE_MORE, position);
				}
			});
			// Without checks the more icon is visible and the checkbox is hidden. With checks each
			// row shows checkbox_normal for true or checkbox_null for false and hides the more
			// icon.
			if (checks == null)
			{
				viewHolder.ivCheck.setVisibility(View.GONE);
				viewHolder.ivMore.setVisibility(View.VISIBLE);
			}
			else
			{
				if (checks.get(position))
				{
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
			return mView;
		}
	}

	private static class ViewHolder
	{
		private ImageView ivCheck;
		public ImageView ivMore;
		public TextView tvTitle;
		public TextView tvContent;
	}
}
