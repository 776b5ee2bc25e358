/*
 * Resets a forgotten password using a verification code. Code requests are gated by mVerifyType:
 * TYPE_VERIFY lets a click on tvVerify request a code for the entered name, and TYPE_INVALIDATE
 * ignores clicks. VerifyCache records each send time per name and reports countdown seconds to
 * onListener. Those seconds reach tvVerify through mHandler, and afterTextChanged recomputes the
 * state whenever the name field is edited. The finish button checks all fields and sends the name,
 * the MD5 of the new password and the code. Success leads to the login screen.
 */
package com.melrenia.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrenia.android.activity.base.BaseActivity;
import com.melrenia.android.cache.VerifyCache;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.UserService;
import com.melrenia.android.serve.callback.StringCallback;
import com.melrenia.android.util.ContextHelper;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.MD5;
import com.melrenia.android.util.StringUtils;
import com.melrenia.android.util.ToastUtil;

import java.util.Calendar;

/**
 * 忘记密码的操作Activity
 * 
 */
public class UIFindPasswordActivity extends BaseActivity implements
		TextWatcher, VerifyCache.OnVerifyListener {
	/**
	 * The two countdown codes only update the tvVerify label. The other four carry results from
	 * UserService.
	 */
	private static final int MESSAGE_COUNT_DOWN_TIME = 20012005;
	private static final int MESSAGE_COUNT_DOWN_VERIFY = 20012006;

	private final static int MESSAGE_VERIFY_SUCCESS = 20010001;
	private final static int MESSAGE_VERIFY_FAILED = 20010002;
	private final static int MESSAGE_PASSWORD_SUCCESS = 20010003;
	private final static int MESSAGE_PASSWORD_FAILED = 20010004;
	/**
	 * These are the two states of the code button. TYPE_INVALIDATE means a request or countdown is
	 * running and clicks do nothing.
	 */
	private final static int TYPE_INVALIDATE = 0;
	private final static int TYPE_VERIFY = 1;
	private EditText etUsername;
	private EditText etPwd;// 新密码
	private EditText etPwd2;// 新密码2
	private EditText etVerify;
	private TextView tvVerify;

	private TextView tvFinish;
	private ProgressBar pbLoading;

	/**
	 * This is the name the button state refers to. It is set on a click and on every edit, and
	 * compared with names coming back from callbacks and VerifyCache.
	 */
	private String mUsername;
	private int mVerifyType = TYPE_VERIFY;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				// 判断当前界面是否存在
				return;
			}
			switch (msg.what) {

			case MESSAGE_VERIFY_SUCCESS:
				ToastUtil.showShort(mContext, "验证码已发送");
				// the number may have been edited meanwhile; the state follows the number shown
				if (msg.obj.equals(mUsername)) {
					mVerifyType = TYPE_INVALIDATE;
				}
				// The send time is recorded under the name the request used, even if the field has
				// changed since. Returning to that name later shows its remaining countdown.
				VerifyCache.getInstance().addPhoneNumber((String) msg.obj,
						Calendar.getInstance().getTimeInMillis());
				break;
			// A failure reopens the button and resets its label. A null server message falls back
			// to the default text.
			case MESSAGE_VERIFY_FAILED:
				ToastUtil.showShort(mContext, msg.obj == null ? "验证码发送失败"
						: (String) msg.obj);
				mVerifyType = TYPE_VERIFY;
				VerifyCache.getInstance().removePhoneNumber(mUsername);
				tvVerify.setText("获取验证码");
				break;

			case MESSAGE_PASSWORD_SUCCESS:
				showFinish();
				ToastUtil.showShort(ContextHelper.getContext(), "修改密码成功，重新登录");
				toLoginActivity();
				break;
			case MESSAGE_PASSWORD_FAILED:
				ToastUtil.showShort(mContext, (String) msg.obj);
				showFinish();
				break;
			// The text comes from onListener, for example "42秒".
			case MESSAGE_COUNT_DOWN_TIME:
				tvVerify.setText((String) msg.obj);
				Logger.d("设置时间:" + (String) msg.obj);
				break;
			case MESSAGE_COUNT_DOWN_VERIFY:
				Logger.d("设置验证码");
				tvVerify.setText("获取验证码");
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
		return R.layout.ui_password_title;
	}

	@Override
	protected int getContentId() {
		return R.layout.ui_password_content;
	}

	@Override
	protected int getBottomId() {
		return -1;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		etUsername = (EditText) findView(R.id.et_p_username);
		etPwd = (EditText) findView(R.id.et_p_pwd);
		etPwd2 = (EditText) findView(R.id.et_p_pwd2);
		etVerify = (EditText) findView(R.id.et_p_verify);
		tvVerify = (TextView) findView(R.id.tv_p_verify);
		tvFinish = (TextView) findView(R.id.tv_p_finish);
		pbLoading = (ProgressBar) findView(R.id.pb_p_loading);
	}

	@Override
	protected void initEvent() {
		tvFinish.setOnClickListener(this);
		tvVerify.setOnClickListener(this);
		VerifyCache.getInstance().addListener(this);
		etUsername.addTextChangedListener(this);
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
		case R.id.tv_p_verify:
			if (mVerifyType == TYPE_INVALIDATE) {
				// 点击无效
			} else if (mVerifyType == TYPE_VERIFY) {
				// 请求验证码
				mUsername = etUsername.getText().toString().trim();
				if (StringUtils.isNullOrEmpty(mUsername)) {
					// 用户名错误
					ToastUtil.showShort(ContextHelper.getContext(), "请填写用户名");
					break;
				}
				// The button is locked before the request goes out, so a quick second tap cannot
				// send another code. It unlocks on VERIFY_FAILED, when the countdown ends, or when
				// the name is edited to one with no entry in VerifyCache.
				mVerifyType = TYPE_INVALIDATE;
				requestVerify(mUsername);
			}
			break;
		case R.id.tv_p_finish:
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
		// Checks run in order: name, password, matching repeat, code. Only the first failure is
		// reported. The code is checked only for presence, not against a request made earlier, so
		// the server decides whether it is valid.
		boolean result = false;

		String username = etUsername.getText().toString().trim();
		if (StringUtils.isNullOrEmpty(username)) {
			ToastUtil.showShort(ContextHelper.getContext(), "用户名不能为空");
			return result;
		}

		String pwd = etPwd.getText().toString().trim();
		if (StringUtils.isNullOrEmpty(pwd)) {
			ToastUtil.showShort(ContextHelper.getContext(), "密码不能为空");
			return result;
		}

		String pwd2 = etPwd2.getText().toString().trim();
		if (!pwd.equals(pwd2)) {
			ToastUtil.showShort(ContextHelper.getContext(), "两次密码不一致");
			return result;
		}
		String verify = etVerify.getText().toString().trim();
		if (StringUtils.isNullOrEmpty(verify)) {
			ToastUtil.showShort(ContextHelper.getContext(), "验证码不能为空");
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

	private void showLoading() {
		if (tvFinish.getVisibility() == View.VISIBLE) {
			tvFinish.setVisibility(View.GONE);
		}
		if (pbLoading.getVisibility() == View.GONE) {
			pbLoading.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * username is final so the success callback can send back exactly the name requested. The
	 * failure text may be null, and the handler covers that case.
	 */
	private void requestVerify(final String username) {
		UserService.getInstance().verifyPassword(username,
				new StringCallback() {

					@Override
					public void onSuccess(int code, String message,
							String buildtime, String info) {
						mHandler.sendMessage(mHandler.obtainMessage(
								MESSAGE_VERIFY_SUCCESS, username));
					}

					@Override
					public void onFailed(int code, String message,
							String buildtime) {
						mHandler.sendMessage(mHandler.obtainMessage(
								MESSAGE_VERIFY_FAILED, message));
					}
				});

	}

	/**
	 * 设置新密码的请求
	 */
	private void requestPassword() {
		// Only the new password is hashed. The name and the code are sent as trimmed text.
		String username = etUsername.getText().toString().trim();
		String newPassword = MD5.getMD5Code(etPwd.getText().toString().trim());
		String verify = etVerify.getText().toString().trim();

		UserService.getInstance().newPassword(username, newPassword, verify,
				new StringCallback() {

					@Override
					public void onSuccess(int code, String message,
							String buildtime, String info) {
						mHandler.sendEmptyMessage(MESSAGE_PASSWORD_SUCCESS);
					}

					@Override
					public void onFailed(int code, String message,
							String buildtime) {
						if (StringUtils.isNullOrEmpty(message)) {
							message = "设置密码失败";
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
		mApp.finishToLogin();
		Intent intent = new Intent(mContext, UIAccountLoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// The listener registered in initEvent is removed here, so VerifyCache stops calling
		// onListener for a destroyed activity.
		super.onDestroy();
		// 移除倒计时监听
		VerifyCache.getInstance().removeListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// This runs after every edit, so the button always reflects the name currently typed, not
		// the last one requested.
		final String username = etUsername.getText().toString().trim();
		mUsername = username;
		if (StringUtils.isNullOrEmpty(mUsername)) {
			// 用户名为空
			mVerifyType = TYPE_VERIFY;
			tvVerify.setText("获取验证码");
			return;
		}

		// 查看用户名是否已经存在
		if (VerifyCache.getInstance().isContains(username)) {
			// 存在
			mVerifyType = TYPE_INVALIDATE;

			long end = Calendar.getInstance().getTimeInMillis();
			long start = VerifyCache.getInstance().getStartTime(username);
			// 倒计时共 180 秒
			long cha = 180000L - (end - start);
			cha = cha / 1000;
			tvVerify.setText(cha + "秒");

		} else {
			// 不存在
			mVerifyType = TYPE_VERIFY;

			tvVerify.setText("获取验证码");

		}

	}

	@Override
	public void onListener(final String username, long time) {
		// Notifications for an empty name, or for a name other than the one in the field, are
		// ignored.
		if (StringUtils.isNullOrEmpty(username) || !username.equals(mUsername)) {
			return;
		}
		mVerifyType = TYPE_INVALIDATE;
		// The update goes through mHandler, so the label is set on the main thread no matter which
		// thread VerifyCache calls from.
		mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_COUNT_DOWN_TIME,
				time + "秒"));
		// At zero the label stays on "0秒" for one second before the button reopens. The name is
		// checked again in case the user switched names during that second.
		if (time == 0) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (username.equals(mUsername)) {
						mVerifyType = TYPE_VERIFY;
						mHandler.sendEmptyMessage(MESSAGE_COUNT_DOWN_VERIFY);
					}

				}
			}, 1000);
		}
	}
}
