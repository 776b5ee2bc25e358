/*
 * Renders a chain of route point markers from a list of integers in adjust_line_item rows. The
 * first row is marked as the start, the last as the end, and the rows between show their number on
 * a cycling colour background. One position, held in a static field shared by all instances and
 * set through setTempPos, is drawn instead as a smaller red marker with an alpha animation. Taps
 * on markers bound by the other branch go to dispatchViewClick in the base adapter with TYPE_CLICK
 * and the row position.
 */
package com.melrenia.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrenia.android.adapter.base.AbstractBaseAdapter;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.util.ScreenUtils;

import java.util.List;

public class AdjustRightAdapter extends AbstractBaseAdapter<Integer> {

	public static final int TYPE_CLICK = 1;

	/**
	 * -1 matches no row, so no marker is highlighted until setTempPos is called.
	 */
	private static int mTempPos = -1;

	/**
	 * Ten backgrounds cycled over the middle rows; getView indexes this array modulo 10.
	 */
	private static final int[] COLOR_RES = { R.drawable.adjust_bg_hot_pink,
			R.drawable.adjust_bg_medium_violet_red,
			R.drawable.adjust_bg_thistle, R.drawable.adjust_bg_dark_magenta,
			R.drawable.adjust_bg_indigo,
			R.drawable.adjust_bg_medium_slate_blue,
			R.drawable.adjust_bg_lavender,
			R.drawable.adjust_bg_cornflower_blue,
			R.drawable.adjust_bg_sky_blue, R.drawable.adjust_bg_cadet_blue };

	public static void setTempPos(int mTempPos) {
		AdjustRightAdapter.mTempPos = mTempPos;
	}

	public AdjustRightAdapter(Context context, List<Integer> list) {
		super(context, list);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.adjust_line_item, null);
			mView = convertView;
			holder.tvTitle = findView(R.id.iv_adjust_point_pass);
			holder.ivArrow = findView(R.id.iv_adjust_point_arrow);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		// The highlighted row overrides the start and end labels: it always shows its number, even
		// at position 0 or at the last position.
		if (position == mTempPos) {
			// Size is set in both branches because a recycled row keeps the layout params of
			// whatever it showed before.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.tvTitle.getLayoutParams();
			lp.width = ScreenUtils.convertDip2Px(mContext, 24);
			lp.height = ScreenUtils.convertDip2Px(mContext, 24);
			holder.tvTitle.setLayoutParams(lp);

			holder.tvTitle.setBackgroundResource(R.drawable.adjust_line_item_red);

			holder.tvTitle.setText("" + mItems.get(position));

			holder.ivArrow.setVisibility(View.VISIBLE);

			Animation anim = AnimationUtils.loadAnimation(mContext,
					R.anim.adjust_alpha);

			holder.tvTitle.startAnimation(anim);

		} else {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.tvTitle.getLayoutParams();
			lp.width = ScreenUtils.convertDip2Px(mContext, 30);
			lp.height = ScreenUtils.convertDip2Px(mContext, 30);
			holder.tvTitle.setLayoutParams(lp);

			// Clears an animation that a recycled row may still carry from having been the
			// highlighted one.
			holder.tvTitle.clearAnimation();

			int length = mItems.size() - 1;
			// Position 0 is tested first, so a single-item list shows only the start marker; with
			// two items, position 1 is the end.
			if (position == 0) {
				holder.tvTitle.setText("起");
				holder.tvTitle
						.setBackgroundResource(R.drawable.car_line_detail_start_bg);
				holder.ivArrow.setVisibility(View.VISIBLE);

			} else if (position == length) {
				holder.tvTitle.setText("终");
				holder.tvTitle
						.setBackgroundResource(R.drawable.car_line_detail_end_bg);
				holder.ivArrow.setVisibility(View.GONE);

			} else {
				holder.tvTitle.setText("" + mItems.get(position));
				// Middle rows start at index 0: position 1 uses the first colour, position 10 the
				// tenth, and position 11 wraps back to the first.
				holder.tvTitle
						.setBackgroundResource(COLOR_RES[(position - 1) % 10]);
				holder.ivArrow.setVisibility(View.VISIBLE);

			}
			holder.tvTitle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dispatchViewClick(TYPE_CLICK, position);
				}
			});
		}
		return convertView;
	}

	private static class ViewHolder {
		public TextView tvTitle;
		public ImageView ivArrow;
	}
}
