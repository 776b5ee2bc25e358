/*
 * Shows one, two or three route options and tracks which one is chosen. initUI(List) picks the
 * layout from the list size, highlights the first row when there is a choice, and fills in times
 * and distances. onClick then moves the highlight, records the previous row and notifies two
 * listeners: OnViewClickListener on every tap and OnChangedListener only when the row differs from
 * the previous one. setChecked restyles rows without touching the stored positions, and showShip
 * reuses the single-row layout for a line of text. initUI must run before setChecked or
 * setClicked, because both read the stored list.
 */
package com.melrenia.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrenia.android.bean.vo.MultiMapPath;
import com.melrenia.android.bean.vo.RoutePath;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.util.NumberUtil;
import com.melrenia.android.util.RouteObjHelper;
import com.melrenia.android.util.SpanTextUtil;

import java.util.List;

public class RouteMultiLineView extends LinearLayout implements View.OnClickListener {

	private Context mContext;

	private LinearLayout llOne;
	private LinearLayout llTwo;
	private LinearLayout llFirst;
	private LinearLayout llSecond;
	private LinearLayout llThird;
	private View vThird;

	private TextView tvFirstTitle;

	private TextView tvFirstScheme;
	private TextView tvFirstDistance;
	private TextView tvFirstTime;

	private TextView tvSecondScheme;
	private TextView tvSecondDistance;
	private TextView tvSecondTime;

	private TextView tvThirdScheme;
	private TextView tvThirdDistance;
	private TextView tvThirdTime;

	private OnChangedListener mChangedListener;
	private OnViewClickListener mClickListener;

	private List<MultiMapPath> mPaths;

	private ImageView ivArrowFirst;
	private ImageView ivArrowSecond;
	private ImageView ivArrowThird;

	private View mView;

	/**
	 * Index of the highlighted row, from 0 to 2.
	 */
	private int mCurrentSelectPos = 0;

	/**
	 * Row selected before the latest tap. It is -1 until the first tap, so even a first tap on row
	 * 0 counts as a change.
	 */
	private int mPreSelectPos = -1;

	public RouteMultiLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
		initEvent();
		initData();
	}

	private void initView() {
		mView = inflate(mContext, R.layout.route_multi_line, this);

		llOne = findView(mView, R.id.ll_line_one);
		llTwo = findView(mView, R.id.ll_line_two);

		llFirst = findView(mView, R.id.ll_line_first);
		llSecond = findView(mView, R.id.ll_line_second);
		llThird = findView(mView, R.id.ll_line_third);

		vThird = findView(mView, R.id.v_line_third);

		tvFirstTitle = findView(mView, R.id.tv_title_one);

		tvFirstScheme = findView(mView, R.id.tv_scheme_first);
		tvFirstDistance = findView(mView, R.id.tv_distance_first);
		tvFirstTime = findView(mView, R.id.tv_time_first);

		tvSecondScheme = findView(mView, R.id.tv_scheme_second);
		tvSecondDistance = findView(mView, R.id.tv_distance_second);
		tvSecondTime = findView(mView, R.id.tv_time_second);

		ivArrowFirst = findView(mView, R.id.iv_line_arrow_first);
		ivArrowSecond = findView(mView, R.id.iv_line_arrow_sencond);
		ivArrowThird = findView(mView, R.id.iv_line_arrow_third);

		tvThirdScheme = findView(mView, R.id.tv_scheme_third);
		tvThirdDistance = findView(mView, R.id.tv_distance_third);
		tvThirdTime = findView(mView, R.id.tv_time_third);
	}

	private void initEvent() {
		llFirst.setOnClickListener(this);
		llSecond.setOnClickListener(this);
		llThird.setOnClickListener(this);

		// These listeners return false, so the touch is not consumed and the click listener still
		// fires.
		llFirst.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		llSecond.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		llThird.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}

	private void initData() {

	}

	// 两条及三条线点击效果，切换数据UI
	@Override
	public void onClick(View v) {
		// The old position is saved before being overwritten so isChanged can compare the two.
		// Example: with row 0 selected, a tap on row 1 sets pre=0 and current=1, restyles the
		// rows, and reports both a click and a change. A second tap on row 1 sets pre=1 and
		// current=1 and reports only the click.
		mPreSelectPos = mCurrentSelectPos;
		switch (v.getId()) {
		case R.id.ll_line_first:
			mCurrentSelectPos = 0;
			if (isChanged()) {
				initStateView();
				initTextColor();
				llFirst.setBackgroundColor(getResources().getColor(
						R.color.route_bottom_item_bg));
				selectFirst();
			}
			break;
		case R.id.ll_line_second:
			mCurrentSelectPos = 1;
			if (isChanged()) {
				initStateView();
				initTextColor();
				llSecond.setBackgroundColor(getResources().getColor(
						R.color.route_bottom_item_bg));
				selectSecond();
			}
			break;
		case R.id.ll_line_third:
			mCurrentSelectPos = 2;
			if (isChanged()) {
				initStateView();
				initTextColor();
				llThird.setBackgroundColor(getResources().getColor(
						R.color.route_bottom_item_bg));
				selectThird();
			}
			break;
		}

		dispatchViewClick(mCurrentSelectPos);
		if (isChanged()) {
			// 不管如何都是通知点击事件，但是不一定通知子view数据更新
			dispatchChanged(mCurrentSelectPos);
		}
	}

	private void initUI() {

		// Only sizes 1 to 3 change visibility; any other size leaves the current layout as it is.
		switch (mPaths.size()) {
		case 1:
			showOne();
			break;
		case 2:
			showTwo();
			break;
		case 3:
			showThree();
			break;
		}

		// This resets the highlight and mCurrentSelectPos to the first row but leaves
		// mPreSelectPos as it was.
		if (mPaths.size() >= 2) {
			// Highlighting applies only with two or more routes, since the single-row layout has
			// no selectable rows.
			mCurrentSelectPos = 0;
			initStateView();
			initTextColor();
			llFirst.setBackgroundColor(getResources().getColor(
					R.color.route_bottom_item_bg));
			selectFirst();
		}

		initLineData();
	}

	private void showOne() {
		llOne.setVisibility(View.VISIBLE);
		llTwo.setVisibility(View.GONE);
	}

	private void showTwo() {
		llOne.setVisibility(View.GONE);
		llTwo.setVisibility(View.VISIBLE);
		llThird.setVisibility(View.GONE);
		vThird.setVisibility(View.GONE);
	}

	private void showThree() {
		llOne.setVisibility(View.GONE);
		llTwo.setVisibility(View.VISIBLE);
		llThird.setVisibility(View.VISIBLE);
		vThird.setVisibility(View.VISIBLE);
	}

	/**
	 * Reads entries 0 to size-1 of the list from RouteObjHelper.getMMPaths, so that list must hold
	 * at least as many routes as mPaths. A single route gets a combined time-and-distance title;
	 * with two or three routes, each row gets its own time and distance.
	 */
	private void initLineData() {
		int size = mPaths.size();

		List<RoutePath> paths = RouteObjHelper.getMMPaths(mPaths);

		if (size == 1) {
			// 此时只有一条路线
			RoutePath path = paths.get(0);
			tvFirstTitle.setText(SpanTextUtil
					.getSpanString2(NumberUtil.getTimeAndDistance(
							path.getTime(), path.getLength())));
		} else if (size >= 2) {
			// 第一条路径
			tvFirstTime.setText(NumberUtil.getTime(paths.get(0).getTime()));
			tvFirstDistance.setText(NumberUtil.getDistance(paths.get(0)
					.getLength()));
			// Showing this arrow matches the first-row highlight that initUI applies before this
			// call.
			ivArrowFirst.setVisibility(View.VISIBLE);
			// 必须有第二条路径
			tvSecondTime.setText(NumberUtil.getTime(paths.get(1).getTime()));
			tvSecondDistance.setText(NumberUtil.getDistance(paths.get(1)
					.getLength()));
			ivArrowSecond.setVisibility(View.INVISIBLE);
		}

		// The third row is filled only when there are exactly three routes; with more, only the
		// first two rows receive data.
		if (size == 3) {

			// 第三条路径
			tvThirdTime.setText(NumberUtil.getTime(paths.get(2).getTime()));
			tvThirdDistance.setText(NumberUtil.getDistance(paths.get(2)
					.getLength()));
			ivArrowThird.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Clears the highlight background and arrow on all three rows; the caller then restyles the
	 * selected row.
	 */
	private void initStateView() {
		llFirst.setBackgroundColor(Color.TRANSPARENT);
		llSecond.setBackgroundColor(Color.TRANSPARENT);
		llThird.setBackgroundColor(Color.TRANSPARENT);

		ivArrowFirst.setVisibility(View.INVISIBLE);
		ivArrowSecond.setVisibility(View.INVISIBLE);
		ivArrowThird.setVisibility(View.INVISIBLE);
	}

	/**
	 * Unselected colours: scheme and distance in gray, time in black.
	 */
	private void initTextColor() {
		tvFirstScheme.setTextColor(getResources().getColor(R.color.gray));
		tvSecondScheme.setTextColor(getResources().getColor(R.color.gray));
		tvThirdScheme.setTextColor(getResources().getColor(R.color.gray));
		tvFirstDistance.setTextColor(getResources().getColor(R.color.gray));
		tvSecondDistance.setTextColor(getResources().getColor(R.color.gray));
		tvThirdDistance.setTextColor(getResources().getColor(R.color.gray));
		tvFirstTime.setTextColor(getResources().getColor(R.color.black));
		tvSecondTime.setTextColor(getResources().getColor(R.color.black));
		tvThirdTime.setTextColor(getResources().getColor(R.color.black));

	}

	/**
	 * Selected colours for row 0; the time stays black, as in the unselected style.
	 */
	private void selectFirst() {
		tvFirstScheme.setTextColor(getResources().getColor(
				R.color.search_text_light_green));
		tvFirstDistance.setTextColor(getResources().getColor(
				R.color.search_text_dark_green));
		tvFirstTime.setTextColor(getResources().getColor(R.color.black));
		ivArrowFirst.setVisibility(View.VISIBLE);
	}

	private void selectSecond() {
		tvSecondScheme.setTextColor(getResources().getColor(
				R.color.search_text_light_green));
		tvSecondDistance.setTextColor(getResources().getColor(
				R.color.search_text_dark_green));
		tvSecondTime.setTextColor(getResources().getColor(R.color.black));
		ivArrowSecond.setVisibility(View.VISIBLE);
	}

	private void selectThird() {
		tvThirdScheme.setTextColor(getResources().getColor(
				R.color.search_text_light_green));
		tvThirdDistance.setTextColor(getResources().getColor(
				R.color.search_text_dark_green));
		tvThirdTime.setTextColor(getResources().getColor(R.color.black));
		ivArrowThird.setVisibility(View.VISIBLE);
	}

	public void initUI(List<MultiMapPath> multiMapPaths) {
		this.mPaths = multiMapPaths;
		initUI();
	}

	public int getPrePosition() {
		return mPreSelectPos;
	}

	// 修改选中效果
	public void setChecked(int position) {
		// Throws for zero or one path, since there is nothing to choose. Before any initUI call,
		// mPaths is null and this line throws a NullPointerException.
		if (mPaths.size() <= 1) {
			throw new UnsupportedOperationException("可选路径至少为2条才可调用");
		}
		// Only text colours, arrows and cleared backgrounds change; mCurrentSelectPos stays as it
		// was, so onClick still compares against the last tapped row. A position outside 0 to 2
		// leaves every row unselected.
		initStateView();
		initTextColor();

		// 此处只是涉及了修改view，并没有上传点击以及改变点击位置
		switch (position) {
		case 0:
			selectFirst();
			break;
		case 1:
			selectSecond();
			break;
		case 2:
			selectThird();
			break;
		}
	}

	// 不涉及selected
	public void setClicked(int position) {
		if (mPaths.size() <= 1) {
			throw new UnsupportedOperationException("可选路径至少为2条才可调用");
		}
	}

	public void showShip(String detail) {
		// Uses the single-row layout with a white background and the given text as its title.
		showOne();
		llOne.setBackgroundColor(Color.WHITE);
		tvFirstTitle.setText(detail);
	}

	/*
	 * 加入的方法部分
	 */
	private <T extends View> T findView(View baseView, int id) {
		return (T) baseView.findViewById(id);
	}

	private boolean isChanged() {
		// True when the latest tap picked a different row from the one before it.
		return mCurrentSelectPos != mPreSelectPos;
	}

	/*
	 * 监听部分
	 */
	public void setOnViewClickListener(OnViewClickListener listener) {
		this.mClickListener = listener;
	}

	public void removeOnViewClickListener() {
		this.mClickListener = null;
	}

	private void dispatchViewClick(int pos) {
		// Each dispatch helper does nothing while its listener is null.
		if (mClickListener != null) {
			mClickListener.onViewClick(pos);
		}
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.mChangedListener = listener;
	}

	public void removeOnChangedListener() {
		this.mChangedListener = null;
	}

	private void dispatchChanged(int pos) {
		if (mChangedListener != null) {
			mChangedListener.onChanged(pos);
		}
	}

	public interface OnViewClickListener {
		/**
		 * Receives the index of any tapped row.
		 */
		void onViewClick(int pos);
	}

	public interface OnChangedListener {
		/**
		 * Receives the index only when the selection moves to a different row.
		 */
		void onChanged(int pos);
	}
}
