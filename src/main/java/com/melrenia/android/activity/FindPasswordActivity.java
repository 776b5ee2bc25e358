/*
 * Password-recovery screen that only gives BaseActivity its status bar color and its title and
 * content layouts. Every initialization and click hook is empty, so nothing beyond the inflated
 * layouts is set up here.
 */
package com.melrenia.android.activity;

import android.os.Bundle;
import android.view.View;

import com.melrenia.android.activity.base.BaseActivity;
import com.melrenia.android.safenavi.R;

public class FindPasswordActivity extends BaseActivity {

	@Override
	protected int getStatusColor() {
		return getResources().getColor(R.color.gray_f7);
	}

	@Override
	protected boolean isCheckTripMode() {
		return false;
	}

	@Override
	protected int getTitleId() {
		return R.layout.password_title;
	}

	@Override
	protected int getContentId() {
		return R.layout.password_content;
	}

	@Override
	protected int getBottomId() {
		return -1;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {

	}

	@Override
	protected void initEvent() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onTClick(View v) {

	}

	@Override
	protected void initUI() {
		
	}

	@Override
	protected void initTheme() {
		
	}
}
