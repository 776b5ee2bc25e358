/*
 * Registration screen where the user requests an SMS code for a phone number, fills in username,
 * name and password twice, accepts the agreement and submits. UserService requests answer through
 * callbacks that only post messages to mHandler, so UI updates happen in handleMessage. Code
 * cooldowns are shared through VerifyCache: this activity listens to it from initEvent until
 * onDestroy, gets remaining-time ticks in onListener, and recomputes the 180-second window when
 * the phone text changes. mVerifyType decides whether a tap may request a code, and mPhoneNumber
 * decides which ticks and replies still apply to the number on screen.
 */
package com.melrenia.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrenia.android.activity.base.BaseActivity;
import com.melrenia.android.cache.VerifyCache;
import com.melrenia.android.manager.MapLocationManager;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.UserService;
import com.melrenia.android.serve.callback.StringCallback;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.MD5;
import com.melrenia.android.util.StringUtils;
import com.melrenia.android.util.ToastUtil;

import java.util.Calendar;

/**
 * 用户注册操作
 */
public class UIRegisterActivity extends BaseActivity implements TextWatcher,
		VerifyCache.OnVerifyListener {
	public static final String TAG = "RegisterActivity";

	// Callback
	private static final int MESSAGE_VERIFY_SUCCESS = 10010001;
	/**
	 * Together with the success code above, these are what values posted by the UserService
	 * callbacks; each has one case in handleMessage.
	 */
	private static final int MESSAGE_VERIFY_FAILED = 10010002;
	private static final int MESSAGE_REGISTER_SUCCESS = 10011001;
	private static final int MESSAGE_REGISTER_FAILED = 10011002;

	// 计时器
	private static final int MESSAGE_COUNT_DOWN_TIME = 10012001;
	private static final int MESSAGE_COUNT_DOWN_VERIFY = 10012002;

	private EditText etPhone;
	private EditText etVerify;
	private TextView tvVerify;
	private TextView tvLink;
	private TextView tvRegister;
	private ProgressBar pbRegisterLoading;

	private ImageView ivCheck; // 是否同意协议

	private EditText etUsername; // 用户名
	private EditText etName; // 用户姓名
	private EditText etPwd; // 密码
	private EditText etRPwd; // 确认密码

	// 缓存操作
	private String mPhoneNumber; // 当前要处理的手机号码
	/**
	 * TYPE_INVALIDATE makes taps on the code button do nothing, and TYPE_VERIFY lets a tap send a
	 * request. mPhoneNumber above is overwritten on every edit of the phone field.
	 */
	private static final int TYPE_INVALIDATE = 0;// 类型控制为无效操作
	private static final int TYPE_VERIFY = 1;// 类型控制为可以重发
	/**
	 * Starts as TYPE_VERIFY so the first valid tap sends a request.
	 */
	private int mVerifyType = TYPE_VERIFY;

	// 协议
	private boolean isProtocol = false;// 是否同意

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
		return R.layout.register_title;
	}

	@Override
	protected int getContentId() {
		return R.layout.ui_register_content;
	}

	@Override
	protected int getBottomId() {
		return -1;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		etPhone = (EditText) findView(R.id.et_register_phone);
		etVerify = (EditText) findView(R.id.et_register_verify);
		tvVerify = (TextView) findView(R.id.tv_register_verify);
		tvLink = (TextView) findView(R.id.tv_register_link);
		tvRegister = (TextView) findView(R.id.tv_register);
		ivCheck = (ImageView) findView(R.id.iv_register_check);
		etUsername = (EditText) findView(R.id.et_register_username);
		etName = (EditText) findView(R.id.et_register_name);
		etPwd = (EditText) findView(R.id.et_register_pwd);
		etRPwd = (EditText) findView(R.id.et_register_rpwd);
		pbRegisterLoading = (ProgressBar) findView(R.id.pb_register_loading);
	}

	@Override
	protected void initEvent() {
		tvVerify.setOnClickListener(this);
		tvLink.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
		ivCheck.setOnClickListener(this);
		// Removed again in onDestroy, so the cache stops calling back into a destroyed activity.
		VerifyCache.getInstance().addListener(this);
		// Each edit of the phone field runs afterTextChanged, which resets the code button for the
		// new number.
		etPhone.addTextChangedListener(this);
	}

	@Override
	protected void initData() {

		mContext = this;
		// Underlines the agreement link text.
		tvLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	@Override
	protected void onTClick(View v) {
		switch (v.getId()) {
		case R.id.tv_register_verify:// 获取验证码
			if (mVerifyType == TYPE_VERIFY) {
				// 获取验证码
				String phone = etPhone.getText().toString().trim();
				// The pattern accepts exactly 11 digits starting with 1, so a 10-digit number or
				// one starting with 2 gets the toast.
				if (StringUtils.isNullOrEmpty(phone)
						|| !phone.matches("^1\\d{10}$")) {
					ToastUtil.showShort(mContext, "请检查手机号码");
				} else {
					// 提交令牌操作
					mVerifyType = TYPE_INVALIDATE;
					mPhoneNumber = phone;
					// mVerifyType was set to TYPE_INVALIDATE first, so more taps are ignored until
					// a failure message or the end of the countdown sets TYPE_VERIFY again.
					requestVerify(phone);
				}
			}
			break;

		case R.id.iv_register_check:
			// 是否同意协议
			if(isProtocol){
				ivCheck.setImageResource(R.drawable.checkbox_null);
				isProtocol=false;
			}else{
				ivCheck.setImageResource(R.drawable.checkbox_normal);
				isProtocol=true;
			}
			break;

		case R.id.tv_register_link:
			// 进行协议跳转
			toProtocolActivity();
			break;

		case R.id.tv_register:// 注册
			// isCheck shows a toast for the first failing rule and returns false; only a full pass
			// starts a request.
			if (isCheck()) {
				// The button is hidden behind the spinner until a success or failure message calls
				// showRegister.
				showRegisterLoading();
				requestRegister();
			}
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
	 * 清理资源操作
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 移除倒计时监听
		VerifyCache.getInstance().removeListener(this);
	}

	/**
	 * 协议判断
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 10011 matches the request code in toProtocolActivity, and a result of 10086 from that
		// screen counts as acceptance; any other result leaves the checkbox as it is.
		if (requestCode == 10011 && resultCode == 10086) {
			// 做同意操作
			ivCheck.setImageResource(R.drawable.checkbox_normal);
			isProtocol = true;
		}
	}

	/**
	 * 跳转到协议操作
	 */
	private void toProtocolActivity() {
		Intent toIntent = new Intent(mContext, ProtocolActivity.class);
		toIntent.putExtra("IS_LOGIN", true);
		startActivityForResult(toIntent, 10011);
	}

	private void showRegister() {

		// The visibility checks make repeated calls have no effect.
		if (tvRegister.getVisibility() == View.GONE) {
			tvRegister.setVisibility(View.VISIBLE);
		}
		if (pbRegisterLoading.getVisibility() == View.VISIBLE) {
			pbRegisterLoading.setVisibility(View.GONE);
		}
	}

	private void showRegisterLoading() {
		if (tvRegister.getVisibility() == View.VISIBLE) {
			tvRegister.setVisibility(View.GONE);
		}
		if (pbRegisterLoading.getVisibility() == View.GONE) {
			pbRegisterLoading.setVisibility(View.VISIBLE);
		}
	}

	private void showVerifyLoading() {

	}

	private void showVerify() {

	}

	/**
	 * 时间监听处理器
	 */
	@Override
	public void onListener(final String phoneNumber, long remainingTime) {

		// Ticks for another number are dropped; for example, after the user edits the field, ticks
		// for the old number no longer match mPhoneNumber.
		if (StringUtils.isNullOrEmpty(phoneNumber)
				|| !phoneNumber.equals(mPhoneNumber)) {
			// 不是同一个验证码
			return;
		}

		mVerifyType = TYPE_INVALIDATE;
		// A tick of 42 posts the text "42秒", which handleMessage puts on the code button.
		mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_COUNT_DOWN_TIME,
				remainingTime + "秒"));
		// At zero the button is re-enabled one second later, but only if the field still holds the
		// same number at that moment.
		if (remainingTime == 0) {
			// 这里发送处理器操作
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (phoneNumber.equals(mPhoneNumber)) {
						// 是同一个操作
						mVerifyType = TYPE_VERIFY;
						mHandler.sendEmptyMessage(MESSAGE_COUNT_DOWN_VERIFY);
					}
				}
			}, 1000);
		}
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
		// 当输入结束之后判断内容
		String phoneNumber = etPhone.getText().toString().trim();
		// Invalid partial numbers are stored too, so ticks for the previous number stop matching
		// at once.
		mPhoneNumber = phoneNumber;
		if (phoneNumber.matches("^1\\d{10}$")) {
			// 是一个可以处理的手机号码
			// 拥有了基础的条件判断，下面进行时间判断
			if (VerifyCache.getInstance().isContains(phoneNumber)) {
				// 包含了这个手机号码
				mVerifyType = TYPE_INVALIDATE;
				// Worked example: a code sent 30000 ms ago gives 180000 - 30000 = 150000 ms, and
				// integer division shows "150秒".
				long currentTime = Calendar.getInstance().getTimeInMillis();
				long startTime = VerifyCache.getInstance().getStartTime(
						phoneNumber);
				currentTime = currentTime - startTime;
				// 倒计时总长180秒
				currentTime = 180000L - currentTime;
				long times = currentTime / 1000;
				tvVerify.setText(times + "秒");
			} else {
				mVerifyType = TYPE_VERIFY;
				tvVerify.setText("获取验证码");
			}
		} else {
			mVerifyType = TYPE_VERIFY;
			tvVerify.setText("获取验证码");
		}
	}

	/**
	 * 判断全部是否通过验证，从而进行注册操作
	 */
	private boolean isCheck() {
		// Checks run in a fixed order: phone, code, username, name, password, confirmation, match,
		// agreement.
		if (StringUtils.isNullOrEmpty(etPhone.getText().toString().trim())) {
			// 验证手机号码
			ToastUtil.showShort(mContext, "手机号码不能为空");
		} else if (StringUtils.isNullOrEmpty(etVerify.getText().toString()
				.trim())) {
			// 验证验证码
			ToastUtil.showShort(mContext, "验证码不能为空");
		} else if (StringUtils
				.isNullOrEmpty(etUsername.getText().toString().trim())) {
			// 验证用户名
			ToastUtil.showShort(mContext, "用户名不能为空");
		} else if (StringUtils.isNullOrEmpty(etName.getText().toString().trim())) {
			// 验证用户姓名
			ToastUtil.showShort(mContext, "用户姓名不能为空");
		} else {
			// 验证密码
			String pwd = etPwd.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(pwd)) {
				// 验证是否为空操作
				ToastUtil.showShort(mContext, "密码不能为空");
			} else {
				// 再验证一次密码
				String rPwd = etRPwd.getText().toString().trim();
				if (StringUtils.isNullOrEmpty(rPwd)) {
					// 再次为空
					ToastUtil.showShort(mContext, "确认密码不能为空");
				} else {
					// 对比密码
					if (!pwd.equals(rPwd)) {
						// 不一致
						ToastUtil.showShort(mContext, "两次密码不一致");
					} else {
						// 密码一致，查看是否协议
						if (!isProtocol) {
							ToastUtil.showShort(mContext, "请阅读并同意安全通行用户注册协议");
						} else {
							// 都满足操作
							return true;
						}
					}
				}
			}
		}
		// Reached from every failing branch after its toast.
		return false;
	}

	// ///////////////请求操作/////////////////////////

	/**
	 * 注册用户操作
	 */
	private void requestRegister() {
		String username = etUsername.getText().toString().trim();
		String name = etName.getText().toString().trim();
		String pwd = etPwd.getText().toString().trim();
		// The password is sent as the result of MD5.getMD5Code, not as typed.
		pwd = MD5.getMD5Code(pwd);
		String verify = etVerify.getText().toString().trim();

		// Falls back to the field text when no number has been recorded yet.
		if(StringUtils.isNullOrEmpty(mPhoneNumber)){
			mPhoneNumber=etPhone.getText().toString().trim();
		}
		
		// The current latitude and longitude from MapLocationManager are sent with the
		// registration.
		Location location = MapLocationManager.getInstance().getLocation();
		
		Logger.d("注册时的位置信息:("+location.getLatitude()+","+location.getLongitude()+")");
		
		UserService.getInstance().register(username, name, pwd, verify, mPhoneNumber,
				location.getLatitude(),location.getLongitude(), new StringCallback() {
					@Override
					public void onSuccess(int code, String msg, String data,
							String extra) {
						mHandler.sendEmptyMessage(MESSAGE_REGISTER_SUCCESS);
					}

					@Override
					public void onFailed(int code, String msg, String data) {
						String showMsg = msg;
						if (StringUtils.isNullOrEmpty(msg)) {
							// Used when the server returns no message.
							showMsg = "登录失败";
						}
						mHandler.sendMessage(mHandler.obtainMessage(
								MESSAGE_REGISTER_FAILED, showMsg));
					}
				});
	}

	/**
	 * 请求验证操作
	 * 
	 * @param phonenumber
	 *            手机号码
	 */
	private void requestVerify(final String phonenumber) {
		UserService.getInstance().verify(phonenumber, new StringCallback() {
			@Override
			public void onSuccess(int code, String msg, String data,
					String extra) {
				// The number rides in msg.obj so the handler can compare it with mPhoneNumber.
				mHandler.sendMessage(mHandler.obtainMessage(
						MESSAGE_VERIFY_SUCCESS, phonenumber));
			}

			@Override
			public void onFailed(int code, String msg, String data) {
				mHandler.sendMessage(mHandler.obtainMessage(
						MESSAGE_VERIFY_FAILED, phonenumber));
			}
		});

	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Messages arriving after the activity starts finishing are dropped.
			if (isFinishing())
				return;

			switch (msg.what) {
			case MESSAGE_VERIFY_SUCCESS:
				// 成功发送
				ToastUtil.showShort(mContext, "验证码已发送");
				// the number may have been edited meanwhile; the state follows the number shown
				if (msg.obj.equals(mPhoneNumber)) {
					mVerifyType = TYPE_INVALIDATE;
				}
				// The send time stored here is what afterTextChanged later subtracts to find the
				// remaining seconds.
				VerifyCache.getInstance().addPhoneNumber((String) msg.obj,
						Calendar.getInstance().getTimeInMillis());// 添加到缓存
				break;

			case MESSAGE_VERIFY_FAILED:
				// 验证码发送失败
				ToastUtil.showShort(mContext, "验证码发送失败");
				// On failure the number leaves the cache, and the button is re-enabled only if the
				// field still shows that number.
				VerifyCache.getInstance().removePhoneNumber((String) msg.obj);
				if (msg.obj.equals(mPhoneNumber)) {
					mVerifyType = TYPE_VERIFY;
					tvVerify.setText("获取验证码");
				}
				break;

			case MESSAGE_REGISTER_SUCCESS:
				// 注册成功
				ToastUtil.showShort(mContext, "注册成功");
				// Restores the button, goes to account login through the same calls the login
				// screen uses, then closes this screen.
				showRegister();
				toLoginActivity();
				finish();
				break;

			case MESSAGE_REGISTER_FAILED:
				// 注册失败
				ToastUtil.showShort(mContext, (String) msg.obj);
				showRegister();
				break;

			case MESSAGE_COUNT_DOWN_TIME:
				// 倒计时操作
				tvVerify.setText((String) msg.obj);
				Logger.d("设置时间:" + (String) msg.obj);
				break;

			case MESSAGE_COUNT_DOWN_VERIFY:
				// 倒计时完成
				Logger.d("设置验证码");
				tvVerify.setText("获取验证码");
				break;

			default:
				break;
			}
		}
	};

	private void toLoginActivity() {
		// finishToLogin runs on the application object before the account login screen starts.
		mApp.finishToLogin();
		startActivity(new Intent(mContext, UIAccountLoginActivity.class));
	}

}
