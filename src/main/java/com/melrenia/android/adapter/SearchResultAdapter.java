/*
 * Shows POI search results with a title, an address made of province, city and detail, and a
 * navigation icon. Tapping the icon passes that row's PoiItem to the registered OnResultListener
 * through dispatchNaviEvent. With no listener set, taps do nothing. setPois replaces the list
 * without notifying the list view.
 */
package com.melrenia.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.safenavi.R;

import java.util.List;

/**
 * 搜索POI点结果【适配器】
 * */
public class SearchResultAdapter extends BaseAdapter
{
	private Context mContext;
	private List<PoiItem> mPois;
	private LayoutInflater mInflater;
	/**
	 * The only receiver of navigation taps, set by setOnResultListener and cleared by
	 * removemOnResultClearListener.
	 */
	private OnResultListener mListener;

	public SearchResultAdapter(Context context, List<PoiItem> list)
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
		ViewHolder viewHolder = null;
		// A view with no tag is not one of this adapter's rows, so a new row is inflated.
		if (convertView == null || convertView.getTag() == null)
		{
			convertView = mInflater.inflate(R.layout.search_result_item, null);
			viewHolder = new ViewHolder();
			viewHolder.ivNavi = (ImageView) convertView.findViewById(R.id.iv_search_navi);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_search_title);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_search_content);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Declared final so the click listener can capture the item bound in this call.
		final PoiItem item = mPois.get(position);
		viewHolder.tvTitle.setText(item.getTitle());
		// The parts are joined with no separator, and a null part appears as "null".
		viewHolder.tvContent.setText(item.getProvinceName() + item.getCityName() + item.getDetail());
		// The listener is replaced on each bind, so a recycled row always reports its current
		// item.
		viewHolder.ivNavi.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dispatchNaviEvent(item);
			}
		});
		return convertView;
	}

	public void setOnResultListener(OnResultListener naviListener)
	{
		this.mListener = naviListener;
	}

	/**
	 * After this call, taps on the navigation icon are ignored until a new listener is set.
	 */
	public void removemOnResultClearListener()
	{
		this.mListener = null;
	}

	/**
	 * 通知监听器导航到该点
	 * */
	private void dispatchNaviEvent(PoiItem item)
	{
		// The null check lets taps arrive while no listener is registered.
		if (mListener != null)
			mListener.onNavi(item);
	}

	/**
	 * 搜索POI点【接口】
	 * */
	public interface OnResultListener
	{
		/**
		 * Receives the item of the row whose navigation icon was tapped.
		 */
		public void onNavi(PoiItem item);
	}

	private static class ViewHolder
	{
		public ImageView ivNavi;
		public TextView tvTitle;
		public TextView tvContent;
	}
}
