/*
 * Binds PoiItem rows into adjust_map_item views, showing a title, a province+city+detail line and
 * an action label whose text depends on a static type shared by every instance. Two selection
 * marks work apart from each other. mSelects is rebuilt by setSelect, which redraws at once, and
 * it swaps the action label for the llSelect block. selectedPosition is set by setSelectPosition
 * without a redraw and only tints the row background. Taps on the label and the restore icon go,
 * with the row position, to the listener from setOnViewClickListener, and are dropped while none
 * is set.
 */
package com.melrenia.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrenia.android.adapter.base.AbstractBaseAdapter;
import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.safenavi.R;

import java.util.ArrayList;
import java.util.List;

public class AdjustListAdapter extends AbstractBaseAdapter<PoiItem> {

	/**
	 * Static, so a value passed to setType affects every instance and every later getView call.
	 */
	private static int mType;
	/**
	 * One flag per item, sized from the list at construction; getView indexes it by position, so
	 * it must cover every position the adapter reports.
	 */
	private List<Boolean> mSelects;
	/**
	 * -1 matches no row, so every row gets the white background until a position is set.
	 */
	private int selectedPosition = -1;

	public AdjustListAdapter(Context context, List<PoiItem> datas) {
		super(context, datas);
		int size = datas.size();
		mSelects = new ArrayList<Boolean>();
		for (int i = 0; i < size; i++) {
			mSelects.add(false);
		}
	}

	public static void setType(int type) {
		mType = type;
	}

	/**
	 * Only stores the position; rows show the highlight on their next getView, so the caller has
	 * to refresh the list itself.
	 */
	public void setSelectPosition(int position){
		this.selectedPosition=position;
	}
	/**
	 * Rebuilds the flags to the current item count with at most one true entry, then redraws; an
	 * out-of-range position such as -1 leaves every flag false and so clears the selection.
	 */
	public void setSelect(int position) {
		mSelects.clear();
		int size = mItems.size();
		mSelects = new ArrayList<Boolean>();
		for (int i = 0; i < size; i++) {
			mSelects.add(false);
		}
		if (position >= 0 && position < size) {
			mSelects.set(position, true);
		}
		notifyDataSetChanged();
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// The findView lookups below run after mView holds the newly inflated row; a recycled
			// row instead reuses the holder stored in its tag.
			convertView = mInflater.inflate(R.layout.adjust_map_item, null);
			mView = convertView;
			holder = new ViewHolder();
			holder.tvTitle = findView(R.id.tv_map_title);

			holder.tvContent = findView(R.id.tv_map_content);
			holder.tvSet = findView(R.id.tv_map_set);
			holder.ivRestore = findView(R.id.iv_map_restore);
			holder.llSelect = findView(R.id.ll_map_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String str = mContext.getResources().getString(
				R.string.search_map_lv_set);
		// Type -100 and -2 both keep the set label, -1 picks the start label, and any other value
		// picks the pass label.
		switch (mType) {
		case -100:
			break;

		case -2:
			str = mContext.getResources().getString(R.string.search_map_lv_set);
			break;

		case -1:
			str = mContext.getResources().getString(
					R.string.search_map_lv_start);

			break;

		default:
			str = mContext.getResources().getString(
					R.string.search_map_lv_pass);
			break;
		}
		holder.tvSet.setText(str);

		// A selected row shows llSelect and hides the label with INVISIBLE, which keeps its space;
		// an unselected row does the reverse, removing llSelect with GONE.
		if (mSelects.get(position)) {
			holder.llSelect.setVisibility(View.VISIBLE);
			holder.tvSet.setVisibility(View.INVISIBLE);
		} else {
			holder.llSelect.setVisibility(View.GONE);
			holder.tvSet.setVisibility(View.VISIBLE);
		}

		PoiItem poiItem = mItems.get(position);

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

		// Listeners are set again on every bind because a recycled row still carries the listeners
		// and captured position of the row it showed before.
		holder.tvSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onSetClick(position);
				}
			}
		});

		holder.ivRestore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRestoreClick(position);
				}
			}
		});

		// Both colours are set explicitly, since a recycled row keeps the background of its
		// previous position.
		if(selectedPosition==position){
			convertView.setBackgroundColor(mContext.getResources().getColor( R.color.blue_2));
		}else{
			convertView.setBackgroundColor(mContext.getResources().getColor( R.color.white));
		}
		return convertView;
	}

	private OnViewClickListener mListener;

	public void setOnViewClickListener(OnViewClickListener listener) {
		mListener = listener;
	}

	public interface OnViewClickListener {
		void onSetClick(int position);

		void onRestoreClick(int position);
	}

	private static class ViewHolder {
		public TextView tvTitle;
		public TextView tvContent;
		public TextView tvSet;
		public ImageView ivRestore;
		public LinearLayout llSelect;
	}
}
