/*
 * Changes the logged-in user's password. The finish button runs checkData, then shows a progress
 * bar and sends UserService the stored user's token together with MD5 digests of the trimmed old
 * and new passwords. The reply comes back as a message to mHandler. A failure restores the button
 * and shows the server text. A success shows a toast and goes through toLoginActivity, which calls
 * mApp.finishToLogin, starts the login screen and closes this one.
 */
package com.melrenia.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrenia.android.activity.base.BaseActivity;
import com.melrenia.android.manager.UserManager;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.UserService;
import com.melrenia.android.serve.callback.StringCallback;
import com.melrenia.android.util.ContextHelper;
import com.melrenia.android.util.MD5;
import com.melrenia.android.util.StringUtils;
import com.melrenia.android.util.ToastUtil;

/**
 * 描述:更改密码
 * 
 */
public class UIChangePasswordActivity extends BaseActivity {

	/**
	 * These are distinct codes for mHandler. The failure message carries the text to show in obj.
	 */
	private static final int MESSAGE_PASSWORD_SUCCESS = 20020001;
	private static final int MESSAGE_PASSWORD_FAILED = 20020002;
	private EditText etOld;// 原始密码
	private EditText etPwd;// 新密码
	private EditText etPwd2;// 新密码2
	private TextView tvFinish;
	private ProgressBar pbLoading;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The test is inverted. A live activity falls through to the switch, while a finishing
			// one returns early after the clear.
			if (!isFinishing()) {

			} else {
				// A completed change still clears local user data: the server has voided its token.
				if (msg.what == MESSAGE_PASSWORD_SUCCESS) {
					UserManager.getInstance().clear();
				}
				return;
			}
			switch (msg.what) {
			case MESSAGE_PASSWORD_SUCCESS:
				showFinish();
				ToastUtil.showShort(ContextHelper.getContext(), "修改密码成功，重新登录");
				toLoginActivity();
				break;
			case MESSAGE_PASSWORD_FAILED:
				ToastUtil.showShort(mContext, (String) msg.obj);
				showFinish();
				break;

			default:
				break;
			}
		};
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
		return R.layout.ui_change_password_title;
	}

	@Override
	protected int getContentId() {
		return R.layout.ui_change_password_content;
	}

	@Override
	protected int getBottomId() {
		return -1;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		etOld = (EditText) findView(R.id.et_c_old);
		etPwd = (EditText) findView(R.id.et_c_pwd);
		etPwd2 = (EditText) findView(R.id.et_c_pwd2);
		tvFinish = (TextView) findView(R.id.tv_c_finish);
		pbLoading = (ProgressBar) findView(R.id.pb_c_loading);
	}

	@Override
	protected void initEvent() {
		tvFinish.setOnClickListener(this);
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
		case R.id.tv_c_finish:
			if (checkData()) {
				showLoading();
				requestPassword();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 检查数据的正确性
	 */
	private boolean checkData() {
		// The checks run in order: old password present, new password present, both new entries
		// equal after trimming, and a user held in UserManager. The first failure shows a toast
		// and returns false. For example, "abc " and "abc" count as a match.
		boolean result = false;
		String pwdOld = etOld.getText().toString().trim();
		if (StringUtils.isNullOrEmpty(pwdOld)) {
			ToastUtil.showShort(ContextHelper.getContext(), "密码不能为空");
			return result;
		}

		String pwd = etPwd.getText().toString().trim();
		if (StringUtils.isNullOrEmpty(pwd)) {
			ToastUtil.showShort(ContextHelper.getContext(), "新密码不能为空");
			return result;
		}

		String pwd2 = etPwd2.getText().toString().trim();
		if (!pwd.equals(pwd2)) {
			ToastUtil.showShort(ContextHelper.getContext(), "新密码两次不一致");
			return result;
		}
		// requestPassword reads getUser().getToken() without its own null test. This check has to
		// stay ahead of it, and it is the last one, so the redirect to login happens only after
		// the fields are valid.
		if (UserManager.getInstance().getUser() == null) {
			ToastUtil.showShort(ContextHelper.getContext(), "用户TOKEN错误，请重新登录");
			toLoginActivity();
			return result;
		}
		result = true;
		return result;
	}

	private void showFinish() {
		if (tvFinish.getVisibility() == View.GONE) {
			tvFinish.setVisibility(View.VISIBLE);
		}
		if (pbLoading.getVisibility() == View.VISIBLE) {
			pbLoading.setVisibility(View.GONE);
		}
	}

	/**
	 * This hides the finish button while a request is in flight, so a second tap cannot send
	 * another change. showFinish brings it back on either result.
	 */
	private void showLoading() {
		if (tvFinish.getVisibility() == View.VISIBLE) {
			tvFinish.setVisibility(View.GONE);
		}
		if (pbLoading.getVisibility() == View.GONE) {
			pbLoading.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置新密码的请求
	 */
	private void requestPassword() {
		// The old and new passwords go through the same trim-then-MD5 transform that
		// UIAccountLoginActivity applies. This way the stored digest matches what a later login
		// sends.
		String oldPassword = MD5
				.getMD5Code(etOld.getText().toString().trim());
		String newPassword = MD5.getMD5Code(etPwd.getText().toString().trim());
		String token = UserManager.getInstance().getUser().getToken();
		UserService.getInstance().changePassword(token, oldPassword, newPassword,
				new StringCallback() {

					@Override
					public void onSuccess(int code, String message,
							String buildtime, String info) {
						// The success path uses none of the callback's code, message or info.
						mHandler.sendEmptyMessage(MESSAGE_PASSWORD_SUCCESS);
					}

					@Override
					public void onFailed(int code, String message,
							String buildtime) {
						// An empty reply text is replaced so the toast always has a message.
						if (StringUtils.isNullOrEmpty(message)) {
							message = "修改密码失败";
						}
						mHandler.sendMessage(mHandler.obtainMessage(
								MESSAGE_PASSWORD_FAILED, message));
					}
				});
	}

	/**
	 * 跳转到登录界面
	 */
	private void toLoginActivity() {
		// finishToLogin runs before the login screen starts and before this activity finishes.
		mApp.finishToLogin();
		Intent intent = new Intent(mContext, UIAccountLoginActivity.class);
		startActivity(intent);
		finish();
	}
}
