/*
 * Shows POI search results with the title, an address made of province, city and detail, and a
 * distance from a stored location. The location is read from AppConfig each time a row is bound,
 * so distances follow the latest stored value. setPois replaces the list without notifying the
 * list view.
 */
package com.melrenia.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.common.AppConfig;
import com.melrenia.android.common.AppMethod;
import com.melrenia.android.safenavi.R;

import java.util.List;

/**
 * 搜索点结果【适配器】
 * */
public class SearchPoiResultAdapter extends BaseAdapter
{
	private Context mContext;
	private List<PoiItem> mPois;
	private LayoutInflater mInflater;

	public SearchPoiResultAdapter(Context context, List<PoiItem> list)
	{
		this.mContext = context;
		this.mPois = list;
		mInflater = LayoutInflater.from(mContext);
	}

	public void setPois(List<PoiItem> list)
	{
		// Stores the reference only; call notifyDataSetChanged afterwards to redraw.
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
		// A view with no tag holds no ViewHolder, so a new row is inflated instead of reusing it.
		if (convertView == null || convertView.getTag() == null)
		{
			convertView = mInflater.inflate(R.layout.search_poi_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvDistance = (TextView) convertView.findViewById(R.id.tv_search_distance);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_search_title);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_search_content);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PoiItem item = mPois.get(position);
		viewHolder.tvTitle.setText(item.getTitle());
		// The parts are joined with no separator, and a null part appears as the text "null".
		viewHolder.tvContent.setText(item.getProvinceName() + item.getCityName() + item.getDetail());
		// The location is read under the key "DEFALUT_LOCATATION". When it is null, no distance
		// can be computed.
		Location location = AppConfig.getInstance(mContext).getLocation("DEFALUT_LOCATATION");
		if (location != null)
		{
			// The double from gpsKm is shown without rounding, so 1.2345 appears as "1.2345km".
			double distance = AppMethod.gpsKm(location.getLatitude(), location.getLongitude(), item.getLat(),
					item.getLng());
			viewHolder.tvDistance.setText(distance + "km");
		}
		else
		{
			// The text is cleared so a recycled row does not keep the distance of the item it
			// showed before.
			viewHolder.tvDistance.setText("");
		}
		return convertView;
	}

	private static class ViewHolder
	{
		public TextView tvTitle;
		public TextView tvContent;
		public TextView tvDistance;
	}
}
