/*
 * Text view that supplies view_typhoon_text as its layout to BaseLinearLayout, finds tv_time in
 * initView, and shows the given string there through setText. The click, event and data hooks are
 * empty.
 */
package com.melrenia.android.typhoon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.melrenia.android.safenavi.R;
import com.melrenia.android.typhoon.view.base.BaseLinearLayout;
import com.melrenia.android.util.StringUtils;

public class TyphoonTextView extends BaseLinearLayout {
	private TextView tvTime;

	public TyphoonTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TyphoonTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TyphoonTextView(Context context) {
		super(context);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void initView() {
		tvTime = (TextView) findView(R.id.tv_time);

	}

	@Override
	protected void initEvent() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected int getLayout() {
		return R.layout.view_typhoon_text;

	}

	public void setText(String value) {
		// A null or empty value is shown as an empty string, so TextView never receives null from
		// here.
		if (StringUtils.isNullOrEmpty(value)) {
			tvTime.setText("");
		} else {
			tvTime.setText(value);
		}
	}
}
