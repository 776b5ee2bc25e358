/*
 * Lets a user log in with a name and a password. A click on the login button checks both fields,
 * swaps the button for a progress bar, and sends the trimmed name and an MD5 digest of the trimmed
 * password to UserService. The callback does no view work itself. It posts a message to mHandler,
 * which restores the button and shows a toast, and on success it stores the returned User in
 * UserManager and finishes the screen. A second button opens UIFindPasswordActivity.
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
import com.melrenia.android.bean.User;
import com.melrenia.android.manager.UserManager;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.UserService;
import com.melrenia.android.serve.callback.UserCallback;
import com.melrenia.android.util.MD5;
import com.melrenia.android.util.StringUtils;
import com.melrenia.android.util.ToastUtil;

/**
 * 账号登录界面
 * 
 */
public class UIAccountLoginActivity extends BaseActivity {
	public static final String TAG = "AccountLoginActivity";

	/**
	 * These codes only need to differ from each other. mHandler switches on them, and the success
	 * and failure messages carry a User or a String in obj.
	 */
	private static final int MESSAGE_LOGIN_SUCCESS = 100901000;
	private static final int MESSAGE_LOGIN_EMPTY = 100901001;
	private static final int MESSAGE_LOGIN_FAILED = 100901002;

	private TextView tvLogin;
	private TextView tvFindPassword;

	private ProgressBar pbRegisterLoading;
	private EditText etName;// 手机号码
	private EditText etPwd;// 密码

	/**
	 * The handler is built with the no-argument constructor during instance setup, so it runs on
	 * the main looper. Results that arrive once the activity is finishing are dropped, so a late
	 * success does not store the user.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				// 判断当前界面是否存在
				return;
			}
			switch (msg.what) {

			case MESSAGE_LOGIN_SUCCESS:
				ToastUtil.showShort(mContext, "登录成功");
				showLogin();
				// This is the only place the logged-in User is saved. It happens only while the
				// activity is still live.
				UserManager.getInstance().setUser((User) msg.obj);

				finish();
				break;
			// The server reported success but sent no User. The button comes back and the screen
			// stays open, so the user can try again.
			case MESSAGE_LOGIN_EMPTY:
				showLogin();
				ToastUtil.showShort(mContext, "服务器故障：返回用户信息为空");
				break;
			case MESSAGE_LOGIN_FAILED:
				showLogin();
				ToastUtil.showShort(mContext, (String) msg.obj);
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
		return R.layout.account_login_title;
	}

	@Override
	protected int getContentId() {
		return R.layout.ui_account_login_content;
	}

	@Override
	protected int getBottomId() {
		return -1;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		tvLogin = (TextView) findView(R.id.tv_account_login);
		tvFindPassword = (TextView) findView(R.id.tv_account_password);

		pbRegisterLoading = (ProgressBar) findView(R.id.pb_register_loading);
		etName = (EditText) findView(R.id.et_account_phone);
		etPwd = (EditText) findView(R.id.et_account_verify);
	}

	@Override
	protected void initEvent() {
		tvFindPassword.setOnClickListener(this);
		tvLogin.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Toasts and the intent in toFindAccountActivity read mContext, so both the click paths
		// and the handler depend on this assignment.
		mContext = this;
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
		case R.id.tv_account_login:
			// 登录操作
			if (isCheck()) {
				showLoginLoading();
				requestLogin();
			}
			break;
		case R.id.tv_account_password:
			// 忘记密码
			toFindAccountActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示登录
	 */
	private void showLogin() {
		// showLogin and showLoading are inverses, and each changes a view only if it is not
		// already in the target state. Calling either one twice has no further effect.
		if (tvLogin.getVisibility() == View.GONE) {
			tvLogin.setVisibility(View.VISIBLE);
		}
		if (pbRegisterLoading.getVisibility() == View.VISIBLE) {
			pbRegisterLoading.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示Loading
	 */
	private void showLoginLoading() {
		if (tvLogin.getVisibility() == View.VISIBLE) {
			tvLogin.setVisibility(View.GONE);
		}
		if (pbRegisterLoading.getVisibility() == View.GONE) {
			pbRegisterLoading.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 跳转到找回密码界面
	 */
	private void toFindAccountActivity() {
		Intent intent = new Intent(mContext, UIFindPasswordActivity.class);
		startActivity(intent);
	}

	/**
	 * 检查有没有正确
	 */
	private boolean isCheck() {
		boolean result = false;
		// Input is trimmed, so a field holding only spaces counts as empty. The name is checked
		// first, so at most one toast appears per click.
		String username = etName.getText().toString().trim();
		if (StringUtils.isNullOrEmpty(username)) {
			ToastUtil.showShort(mContext, "用户名不能为空");
			return result;
		}
		String pwd = etPwd.getText().toString().trim();
		if (StringUtils.isNullOrEmpty(pwd)) {
			ToastUtil.showShort(mContext, "密码不能为空");
			return result;
		}

		result = true;
		return result;
	}

	/**
	 * 登录请求
	 */
	private void requestLogin() {
		String username = etName.getText().toString().trim();
		// The fields are read again here rather than taken from isCheck. Only the MD5 digest of
		// the trimmed password is sent, so leading or trailing spaces never reach the server.
		String pwd = MD5.getMD5Code(etPwd.getText().toString().trim());
		UserService.getInstance().login(username, pwd, new UserCallback() {

			@Override
			public void onSuccess(int code, String message, String buildtime,
					User user) {
				if (user == null) {
					mHandler.sendEmptyMessage(MESSAGE_LOGIN_EMPTY);
				} else {
					mHandler.sendMessage(mHandler.obtainMessage(
							MESSAGE_LOGIN_SUCCESS, user));
				}
			}

			@Override
			public void onFailed(int code, String message, String buildtime) {
				// A null or empty server message is replaced with a default, so the handler's
				// String cast always gets text to show.
				if (StringUtils.isNullOrEmpty(message)) {
					message = "登录失败";
				}
				mHandler.sendMessage(mHandler.obtainMessage(
						MESSAGE_LOGIN_FAILED, message));
			}
		});

	}
}
