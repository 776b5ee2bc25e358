/*
 * Shows the steps of a route as a vertical list, marking the first row as the start, the last as
 * the end, and every other row as a middle step. Each row shows the step name followed by ",行驶"
 * and the distance from NumberUtil.getDistance, a temperature text, and either an icon from
 * NaviConst.ICONTYPES or a pass label. Rows are recycled through a ViewHolder kept in each view's
 * tag. setRouteInfos swaps the data list without telling the list view.
 */
package com.melrenia.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrenia.android.bean.RouteDetailInfo;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.util.NaviConst;
import com.melrenia.android.util.NumberUtil;

import java.util.List;

public class RouteDetailAdapter extends BaseAdapter
{
	/**
	 * Used only in the constructor to get the LayoutInflater.
	 */
	private Context mContex;
	private List<RouteDetailInfo> mInfos;
	private LayoutInflater mInflater;

	public RouteDetailAdapter(Context context, List<RouteDetailInfo> list)
	{
		this.mContex = context;
		this.mInfos = list;
		mInflater = LayoutInflater.from(mContex);
	}

	/**
	 * Replaces the list reference only. The caller must call notifyDataSetChanged for rows to
	 * update, and the new list must not be null because getCount calls size() on it.
	 */
	public void setRouteInfos(List<RouteDetailInfo> list)
	{
		this.mInfos = list;
	}

	@Override
	public int getCount()
	{
		return mInfos.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mInfos.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position is used as the row id, so ids are not stable when the list changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.route_detail_item, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_route_detail_title);
			holder.tvTemp = (TextView) convertView.findViewById(R.id.tv_route_detail_temp);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_route_detail_icon);
			holder.llStart = (LinearLayout) convertView.findViewById(R.id.ll_route_detail_start);
			holder.llMiddle = (LinearLayout) convertView.findViewById(R.id.ll_route_detail_middle);
			holder.llEnd = (LinearLayout) convertView.findViewById(R.id.ll_route_detail_end);
			holder.llSep = (LinearLayout) convertView.findViewById(R.id.ll_route_detail_sep);
			holder.tvPass = (TextView) convertView.findViewById(R.id.tv_route_detail_pass);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// All three markers are hidden first because a recycled row may still show the marker of
		// its old position. One of the branches below then shows exactly one marker.
		holder.llStart.setVisibility(View.GONE);
		holder.llEnd.setVisibility(View.GONE);
		holder.llMiddle.setVisibility(View.GONE);
		// With three steps, position 0 gets the start marker, 1 the middle marker and 2 the end
		// marker. With a single step, position 0 takes the start branch, so it gets no end marker
		// and its separator stays visible.
		if (position == 0)
		{
			holder.llStart.setVisibility(View.VISIBLE);
			holder.llSep.setVisibility(View.VISIBLE);
		}
		else if (position == mInfos.size() - 1)
		{
			holder.llEnd.setVisibility(View.VISIBLE);
			// INVISIBLE hides the separator after the last step but keeps its space in the layout,
			// unlike GONE.
			holder.llSep.setVisibility(View.INVISIBLE);
		}
		else
		{
			holder.llMiddle.setVisibility(View.VISIBLE);
			holder.llSep.setVisibility(View.VISIBLE);
		}
		RouteDetailInfo info = mInfos.get(position);
		// The title joins the step name, the text ",行驶" and the formatted length.
		holder.tvTitle.setText(info.getName() + ",行驶" + NumberUtil.getDistance(info.getLength()));
		holder.tvTemp.setText(info.getTemp());
		// Icon type 10 shows the pass label instead of an icon. Any other value is used directly
		// as an index into NaviConst.ICONTYPES, so it must be within that array's bounds.
		if (info.getIconType() == 10)
		{
			holder.ivIcon.setVisibility(View.GONE);
			holder.tvPass.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.tvPass.setVisibility(View.GONE);
			holder.ivIcon.setVisibility(View.VISIBLE);
			holder.ivIcon.setImageResource(NaviConst.ICONTYPES[info.getIconType()]);
		}
		return convertView;
	}

	private static class ViewHolder
	{
		private TextView tvTitle;
		private TextView tvTemp;
		private ImageView ivIcon;
		private LinearLayout llStart;
		private LinearLayout llMiddle;
		private LinearLayout llEnd;
		private LinearLayout llSep;
		private TextView tvPass;
	}
}
