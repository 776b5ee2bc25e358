/*
 * Login screen built on BaseActivity's hooks: it supplies a gray status color, title and content
 * layouts and -1 for the bottom layout, binds the phone, code and action views, and handles clicks
 * in onTClick by view id. The account-login link calls finishToLogin on the application object and
 * then opens the account login screen. The register link opens the registration screen.
 */
package com.melrenia.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrenia.android.activity.base.BaseActivity;
import com.melrenia.android.safenavi.R;

public class UILoginActivity extends BaseActivity{

	public static final String TAG = "LoginActivity";

	private EditText etPhone;// 手机号
	private TextView tvVerify;// 验证码
	private EditText etVerify;// 验证码

	private TextView tvLogin;// 登录
	private TextView tvAccount;// 账号登录
	private TextView tvRegister;// 用户注册

	private ProgressBar pbLoading;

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
		return R.layout.login_title;
	}

	@Override
	protected int getContentId() {
		return R.layout.login_content;
	}

	@Override
	protected int getBottomId() {
		return -1;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		etPhone = (EditText) findView(R.id.et_login_phone);
		etVerify = (EditText) findView(R.id.et_login_verify);
		tvVerify = (TextView) findView(R.id.tv_login_verify);
		tvLogin = (TextView) findView(R.id.tv_login);
		tvAccount = (TextView) findView(R.id.tv_login_account);
		tvRegister = (TextView) findView(R.id.tv_login_register);
		pbLoading = (ProgressBar) findView(R.id.pb_login_loading);
	}

	@Override
	protected void initEvent() {
		// The activity is the listener for all four views, and onTClick tells them apart by view
		// id.
		tvVerify.setOnClickListener(this);
		tvLogin.setOnClickListener(this);
		tvAccount.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onTClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login_account:// 账号登录
			toAccountLoginActivity();
			break;

		case R.id.tv_login_register:// 注册界面
			toRegisterActivity();
			break;

		default:
			break;
		}
	}

	@Override
	protected void initUI() {

	}

	@Override
	protected void initTheme() {

	}

	/**
	 * 跳转账号登录
	 */
	private void toAccountLoginActivity() {
		// The application-level finishToLogin is called before starting the account login screen,
		// the same pair of calls the registration screen makes after a successful sign-up.
		mApp.finishToLogin();
		startActivity(new Intent(mContext, UIAccountLoginActivity.class));
	}

	/**
	 * 跳转用户注册
	 */
	private void toRegisterActivity() {
		// Unlike the account-login path, no finishToLogin call comes before this start.
		startActivity(new Intent(mContext, UIRegisterActivity.class));
	}

}
