/*
 * Shows the protocol text. The confirm button appears only when the caller passes IS_LOGIN as
 * true, and tapping it returns result code 10086 and closes the screen.
 */
package com.melrenia.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melrenia.android.activity.base.BaseActivity;
import com.melrenia.android.safenavi.R;

public class ProtocolActivity extends BaseActivity{
	private TextView tvRead;
	private boolean isLogin = false;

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
		return R.layout.protocol_title;
	}

	@Override
	protected int getContentId() {
		return R.layout.protocol_content;
	}

	@Override
	protected int getBottomId() {
		return -1;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		tvRead = (TextView) findView(R.id.tv_protocol_submit);
	}

	@Override
	protected void initEvent() {
		tvRead.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// IS_LOGIN defaults to false, so callers that omit it get the text without the confirm
		// button.
		isLogin = getIntent().getBooleanExtra("IS_LOGIN", false);
		if(isLogin){
			tvRead.setVisibility(View.VISIBLE);
		}else{
			tvRead.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initUI() {
	}

	@Override
	protected void initTheme() {
	}

	@Override
	protected void onTClick(View v) {
		switch (v.getId()) {
		case R.id.tv_protocol_submit:
			// A caller that used startActivityForResult receives 10086 as the result code in
			// onActivityResult.
			setResult(10086);
			finish();
			break;
		default:
			break;
		}
	}
	

}
