/*
 * Shows PoiItem rows from search_map_item with a title, a province+city+detail line and an action
 * label chosen by a static type shared by all instances. It keeps its own list, inflater and view
 * lookup instead of using a base adapter, and getCount, getItem and getView all read the current
 * datas list. Taps on the label and the restore icon go, with the row position, to the listener
 * set through setOnChooseListener. The row at selectedPosition gets a blue background and the
 * others are white.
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

public class NearPoiAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<PoiItem> datas;
    private int selectedPosition;

	/**
	 * -100 is the default and leaves the action label at its initial set text.
	 */
	private static int mPoiType = -100;

	public NearPoiAdapter(Context context, List<PoiItem> datas) {
		super();
		this.context = context;
		this.datas = datas;
		this.inflater = LayoutInflater.from(context);
		this.selectedPosition=-1;
	}

	public static void setPoiType(int poiType) {
		mPoiType = poiType;
	}

	public void setSelectPosition(int selectedPosition){
		this.selectedPosition=selectedPosition;
	}

	/**
	 * Only swaps the reference; the list shows the new data after notifyDataSetChanged is called.
	 */
	public void setDatas(List<PoiItem> datas) {
		this.datas = datas;
	}

	public void setOnChooseListener(OnViewClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay with an item when the data changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_map_item, null);
			holder = new ViewHolder();
			holder.tvTitle = findView(convertView, R.id.tv_map_title);
			holder.tvContent = findView(convertView, R.id.tv_map_content);
			holder.tvSet = findView(convertView, R.id.tv_map_set);
			holder.ivRestore = findView(convertView, R.id.iv_map_restore);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String str = context.getResources().getString(
				R.string.search_map_lv_set);

		// -100 and -2 keep the set label, -1 gives the start label, and any other value gives the
		// pass label.
		switch (mPoiType) {
		case -100:
			break;
		case -2:
			str = context.getResources().getString(R.string.search_map_lv_set);
			break;
		case -1:
			str = context.getResources()
					.getString(R.string.search_map_lv_start);

			break;
		default:
			str = context.getResources().getString(R.string.search_map_lv_pass);

			break;
		}

		holder.tvSet.setText(str);
		PoiItem poiItem = datas.get(position);

		holder.tvContent.setText(poiItem.getProvinceName()
				+ poiItem.getCityName() + poiItem.getDetail());

		// The title is written only when it is non-null and non-empty; otherwise tvTitle is
		// cleared.
		if (!(poiItem.getTitle() == null || poiItem.getTitle()
				.equalsIgnoreCase(""))) {
			holder.tvTitle.setText(poiItem.getTitle());
		} else {
			holder.tvTitle.setText("");
		}

		// Handlers are bound again on every call so a recycled row reports its current position,
		// not the one it was created for.
		holder.tvSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onSetClick(position);
				}
			}
		});

		holder.ivRestore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null ) {
					listener.onRestoreClick(position);
				}
			}
		});
		// Both colours are set explicitly, since a recycled row keeps the background of its
		// previous position.
		if(selectedPosition==position){
			convertView.setBackgroundColor(context.getResources().getColor(R.color.blue_2));
		}else{
			convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		return convertView;
	}

	private static class ViewHolder {
		public TextView tvTitle;
		public TextView tvContent;
		public TextView tvSet;
		public ImageView ivRestore;
	}

	@SuppressWarnings("unchecked")
	private final <T extends View> T findView(View v, int resID) {
		return (T) v.findViewById(resID);
	}

	private OnViewClickListener listener;

	public interface OnViewClickListener {
		public void onSetClick(int position);

		public void onRestoreClick(int position);
	}
}
