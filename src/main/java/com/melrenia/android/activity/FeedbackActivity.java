/*
 * Collects a written suggestion and sends it through FeedbackService. Submit checks that the
 * trimmed text is not blank, swaps the button for a progress bar and sends the request. The
 * callback posts a what code to mHandler, and each handled case shows the submit button again.
 * Success clears the field and closes; a "Token无效" reply sends the user to login and closes; other
 * failures toast the server text or a default. The more icon opens FeedbackHistoryActivity.
 */
package com.melrenia.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrenia.android.activity.base.BaseActivity;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.FeedbackService;
import com.melrenia.android.serve.callback.StringCallback;
import com.melrenia.android.util.StringUtils;
import com.melrenia.android.util.ToastUtil;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

	/**
	 * What codes read by mHandler; MESSAGE_FEEDBACK_EMPTY is handled exactly like success.
	 */
	private static final int MESSAGE_FEEDBACK_SUCCESS = 40086001;
	private static final int MESSAGE_FEEDBACK_EMPTY = 40086002;
	private static final int MESSAGE_FEEDBACK_FAILED = 40086003;
	private static final int MESSAGE_TOKEN_INVALIDATE = 40086004;
	private TextView tvSubmit;
	private ProgressBar pbSubmit;
	private EditText etContent;
	private ImageView ivMore;

	/**
	 * Runs callback outcomes on the thread that built the handler and skips them once the activity
	 * is finishing.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				switch (msg.what) {
					case MESSAGE_TOKEN_INVALIDATE:
						// The button is restored first so the screen is consistent before it
						// leaves for login.
						showSubmit();
						ToastUtil.showShort(mContext, "token失效，请重新登录");
						toLoginActivity();
						// Closing after login starts means this screen is not shown again behind
						// the login page.
						finish();
						break;
					case MESSAGE_FEEDBACK_SUCCESS:
						showSubmit();
						etContent.setText("");
						ToastUtil.showShort(mContext, "上传成功");
						finish();
						break;
					case MESSAGE_FEEDBACK_EMPTY:
						showSubmit();
						etContent.setText("");
						ToastUtil.showShort(mContext, "上传成功");
						finish();
						break;
					case MESSAGE_FEEDBACK_FAILED:
						showSubmit();
						ToastUtil.showShort(mContext, (String) msg.obj);
						break;
				}
			}
		}

	};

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
		return R.layout.feedback_title;
	}

	@Override
	protected int getContentId() {
		return R.layout.feedback_content;
	}

	@Override
	protected int getBottomId() {
		return -1;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		etContent = (EditText) findView(R.id.et_feedback_content);
		tvSubmit = (TextView) findView(R.id.tv_feedback_submit);
		pbSubmit = (ProgressBar) findView(R.id.pb_feedback_submit);
		ivMore = (ImageView) findView(R.id.iv_feedback_more);
	}

	@Override
	protected void initEvent() {
		tvSubmit.setOnClickListener(this);
		ivMore.setOnClickListener(this);
	}

	@Override
	protected void initData() {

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
			case R.id.tv_feedback_submit:
				if (checkData()) {
					showSubmitLoading();
					requestFeedback();
				}
				break;
			case R.id.iv_feedback_more:
				toFeedbackHistoryActivity();
				break;
		}
	}

	private void toFeedbackHistoryActivity() {
		startActivity(new Intent(mContext, FeedbackHistoryActivity.class));
	}

	/**
	 * Paired with showSubmitLoading: it hides the progress bar and shows the button, checking
	 * visibility first so repeated calls change nothing.
	 */
	private void showSubmit() {
		if (pbSubmit.getVisibility() == View.VISIBLE) {
			pbSubmit.setVisibility(View.GONE);
		}
		if (tvSubmit.getVisibility() == View.GONE) {
			tvSubmit.setVisibility(View.VISIBLE);
		}
	}

	private void showSubmitLoading() {
		if (pbSubmit.getVisibility() == View.GONE) {
			pbSubmit.setVisibility(View.VISIBLE);
		}

		if (tvSubmit.getVisibility() == View.VISIBLE) {
			tvSubmit.setVisibility(View.GONE);
		}
	}

	private boolean checkData() {
		boolean bool = true;
		// Whitespace-only input counts as empty, because "   " trims to "" before the check.
		if (StringUtils.isNullOrEmpty(etContent.getText().toString().trim())) {
			ToastUtil.showShort(mContext, "建议不能为空");
			bool = false;
		}
		return bool;
	}

	private void requestFeedback() {
		// The same trimmed text that checkData just accepted is sent, since the click handler
		// calls both back to back.
		FeedbackService.getInstance().feedback(etContent.getText().toString().trim(), new StringCallback() {

			@Override
			public void onSuccess(int code, String message, String detail,
								  String data) {
				// The returned data string is not used; success only closes the screen.
				mHandler.sendEmptyMessage(MESSAGE_FEEDBACK_SUCCESS);
			}

			@Override
			public void onFailed(int code, String message, String detail) {
				// Token expiry is recognised only by this exact message; any other text, null
				// included, goes to the failure toast.
				if ("Token无效".equals(message)) {
					mHandler.sendEmptyMessage(MESSAGE_TOKEN_INVALIDATE);
				} else {
					// A null or empty server message is replaced by a fixed failure text, so the
					// toast is never blank.
					String msg = StringUtils.isNullOrEmpty(message) ? "上传失败" : message;
					mHandler.sendMessage(mHandler.obtainMessage(
							MESSAGE_FEEDBACK_FAILED, msg));
				}
			}
		});

	}

	private void toLoginActivity() {
		// Calls the application's finishToLogin before opening UIAccountLoginActivity, the same
		// pair ConsumeHistoryActivity uses.
		mApp.finishToLogin();
		startActivity(new Intent(mContext, UIAccountLoginActivity.class));
	}

}
