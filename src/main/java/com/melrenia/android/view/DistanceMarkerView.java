/*
 * Shows one distance string in the layout view_distance_marker, using the base class's layout and
 * init hooks; only initView finds a view, and setDistance writes the text.
 */
package com.melrenia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.melrenia.android.safenavi.R;
import com.melrenia.android.typhoon.view.base.BaseLinearLayout;
import com.melrenia.android.util.StringUtils;

public class DistanceMarkerView extends BaseLinearLayout {

	private TextView tvDistance;

	public DistanceMarkerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DistanceMarkerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DistanceMarkerView(Context context) {
		super(context);
	}

	@Override
	protected void initView() {
		tvDistance = (TextView) findView(R.id.tv_distance);
	}

	@Override
	protected void initEvent() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected int getLayout() {
		return R.layout.view_distance_marker;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Null or empty text clears the label instead of being passed on to setText.
	 */
	public void setDistance(String text) {
		if (StringUtils.isNullOrEmpty(text)) {
			tvDistance.setText("");
		} else {
			tvDistance.setText(text);
		}
	}
}
