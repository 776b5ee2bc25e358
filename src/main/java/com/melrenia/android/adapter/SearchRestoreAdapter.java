/*
 * Shows search results from saved points as an address line and an optional nickname line. The
 * address is built only from province, city and detail values that are neither null nor empty. The
 * nickname line is hidden when there is no nickname. Rows are recycled through a ViewHolder kept
 * in the tag, and setPois swaps the list without notifying the list view.
 */
package com.melrenia.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.util.StringUtils;

import java.util.List;

/**
 * 搜索收藏结果【适配器】
 * */
public class SearchRestoreAdapter extends BaseAdapter
{
	private Context mContext;
	private List<PoiItem> mPois;
	private LayoutInflater mInflater;

	public SearchRestoreAdapter(Context context, List<PoiItem> list)
	{
		this.mContext = context;
		this.mPois = list;
		mInflater = LayoutInflater.from(mContext);
	}

	public void setPois(List<PoiItem> list)
	{
		this.mPois = list;
	}

	@Override
	public int getCount()
	{
		return mPois.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mPois.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Only new views get a holder. A recycled view is assumed to carry one from an earlier
		// call, so the holder is always read from the tag below.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.search_restore_item, null);
			ViewHolder holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_retore_title);
			holder.tvRemark = (TextView) convertView.findViewById(R.id.tv_restore_remark);
			convertView.setTag(holder);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		PoiItem item = mPois.get(position);
		// Null or empty parts are skipped, so no "null" text appears. With an empty province, city
		// "A" and detail "B", the title is "AB".
		StringBuilder address = new StringBuilder();
		if (!StringUtils.isNullOrEmpty(item.getProvinceName()))
			address.append(item.getProvinceName());
		if (!StringUtils.isNullOrEmpty(item.getCityName()))
			address.append(item.getCityName());
		if (!StringUtils.isNullOrEmpty(item.getDetail()))
			address.append(item.getDetail());
		viewHolder.tvTitle.setText(address.toString());
		String nickname = item.getNickname();
		if(StringUtils.isNullOrEmpty(nickname)){
			// Hiding the line drops the row to the address only. It is set back to VISIBLE on the
			// other branch because the view may be recycled.
			viewHolder.tvRemark.setVisibility(View.GONE);
		}else{
			viewHolder.tvRemark.setText(nickname);
			viewHolder.tvRemark.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	private static class ViewHolder
	{
		public TextView tvTitle;
		public TextView tvRemark;
	}
}
