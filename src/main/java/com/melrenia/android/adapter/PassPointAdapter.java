/*
 * Shows a list of address strings as route points in pass_point_item rows, each with a remove icon
 * and a dot image picked once at construction from the trip mode. Empty addresses show a
 * placeholder pass label, one fixed location literal gets the start colour, and other addresses
 * get a dark green one. Only the last row shows the separator. Taps on the remove icon and the
 * text go through dispatchClick and dispatchTextClick to the listener, which
 * setOnViewClickListener attaches and removeOnViewClickListener detaches.
 */
package com.melrenia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrenia.android.engine.NaviDataEngine;
import com.melrenia.android.safenavi.R;

import java.util.List;

public class PassPointAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private int dotRes;

	public PassPointAdapter(Context context, List<String> addrs) {
		super();
		this.mContext = context;
		this.addrs = addrs;
		this.inflater = LayoutInflater.from(mContext);
		// Trip mode 1 gets search_dot and every other mode gets search_dot_ship; the choice is
		// fixed for the adapter's life, so a later change of trip mode is not reflected here.
		if (1 == NaviDataEngine.getTripMode()) {
			this.dotRes = R.drawable.search_dot;
		} else {
			this.dotRes = R.drawable.search_dot_ship;
		}
	}

	private List<String> addrs;

	public void setAddrs(List<String> addrs) {
		this.addrs = addrs;
	}

	@Override
	public int getCount() {
		return addrs.size();
	}

	@Override
	public Object getItem(int position) {
		return addrs.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {

			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.pass_point_item, null);
			holder.ivRemove = (ImageView) convertView
					.findViewById(R.id.iv_remove);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_pass);
			holder.llSeparator = (LinearLayout) convertView
					.findViewById(R.id.ll_pass_item_separator);
			holder.ivUp = (ImageView) convertView
					.findViewById(R.id.iv_search_dot_up);
			holder.ivDown = (ImageView) convertView
					.findViewById(R.id.iv_search_dot_down);
			// The dot images are set only when a row is inflated, since dotRes never changes for
			// this adapter.
			holder.ivDown.setImageResource(dotRes);
			holder.ivUp.setImageResource(dotRes);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String addr = addrs.get(position);
		// Both the literal text null and the empty string count as an unset point and show the
		// pass placeholder in light green.
		if ("null".equals(addr) || addr.equalsIgnoreCase("")) {
			holder.tvTitle.setTextColor(mContext.getResources().getColor(
					R.color.search_text_light_green));
			holder.tvTitle.setText(mContext.getResources().getString(
					R.string.pass));
		} else {
			// Compared case-insensitively against a fixed literal; only that text gets the start
			// colour.
			if (addr.equalsIgnoreCase("我的位置")) {
				holder.tvTitle.setTextColor(mContext.getResources().getColor(
						R.color.search_text_start));
				holder.tvTitle.setText(addr);
			} else {
				holder.tvTitle.setTextColor(mContext.getResources().getColor(
						R.color.search_text_dark_green2));
				holder.tvTitle.setText(addr);
			}
		}

		// Only the last row shows the separator; every other row hides it with GONE so it takes no
		// space.
		if (position == (addrs.size() - 1)) { 
			holder.llSeparator.setVisibility(View.VISIBLE);
			
		} else {
			holder.llSeparator.setVisibility(View.GONE);
			
		}

		holder.ivRemove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dispatchClick(position);
			}
		});

		holder.tvTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dispatchTextClick(position);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		public TextView tvTitle;
		public ImageView ivRemove;
		public LinearLayout llSeparator;
		public ImageView ivUp;
		public ImageView ivDown;
	}

	private OnViewClickListener listener;

	public void setOnViewClickListener(OnViewClickListener listener) {
		this.listener = listener;
	}

	public void removeOnViewClickListener() {
		this.listener = null;
	}

	public interface OnViewClickListener {
		public void onRemove(int position);

		public void onTextClick(int position);
	}

	/**
	 * Both dispatch helpers drop the tap when no listener is attached.
	 */
	private void dispatchClick(int position) {
		if (this.listener != null)
			this.listener.onRemove(position);
	}

	private void dispatchTextClick(int position) {
		if (this.listener != null)
			this.listener.onTextClick(position);
	}
}
