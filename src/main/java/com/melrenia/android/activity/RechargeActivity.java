/*
 * Lets a logged-in user top up their balance through Alipay or WeChat. The screen shows the
 * current balance and checks the typed amount. It then asks UserService for an order of the chosen
 * kind and hands that order to the matching payment SDK. Network callbacks and the Alipay worker
 * thread do not touch views themselves; they post messages to mHandler, whose handleMessage calls
 * requestAlipay, requestWechat or alipayResult, or restores the button. mPayMethod, set by the
 * radio group, picks the branch in requestPay, and mMoney carries the amount from checkData into
 * that request.
 */
package com.melrenia.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.melrenia.android.activity.base.BaseActivity;
import com.melrenia.android.bean.PayResult;
import com.melrenia.android.bean.User;
import com.melrenia.android.filter.CashierInputFilter;
import com.melrenia.android.manager.UserManager;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.safenavi.wxapi.WXPayEntryActivity;
import com.melrenia.android.serve.UserService;
import com.melrenia.android.serve.callback.StringCallback;
import com.melrenia.android.serve.callback.WechatCallback;
import com.melrenia.android.serve.vo.WechatOrder;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.StringUtils;
import com.melrenia.android.util.ToastUtil;
import com.tencent.a.a.g.a_2;
import com.tencent.a.a.g.d;

import java.util.Map;

public class RechargeActivity extends BaseActivity {

	/**
	 * Codes for the three outcomes of the Alipay order request; every code in this class is
	 * distinct, so the single switch in mHandler can tell them apart.
	 */
	private static final int MESSAGE_ORDER_SUCCESS = 1986001;
	private static final int MESSAGE_ORDER_EMPTY = 1986002;
	private static final int MESSAGE_ORDER_FAILED = 1986003;

	/**
	 * The same three outcomes for the WeChat order request.
	 */
	private static final int MESSAGE_WORDER_SUCCESS = 1986004;
	private static final int MESSAGE_WORDER_EMPTY = 1986005;
	private static final int MESSAGE_WORDER_FAILED = 1986006;

	/**
	 * Posted from the Alipay worker thread, with the SDK's result map as obj.
	 */
	private static final int MESSAGE_ALIPAY_RESULT = 1987001;

	private TextView tvRecord;
	private TextView tvBalance;
	private TextView tvRecharge;
	private EditText etMoney;
	private ProgressBar pbRecharge;
	private TextView tvVip;
	private RadioGroup rgGroup;
	private RadioButton rbAli;
	private RadioButton rbWechat;

	/**
	 * Assigned in initData and used only by requestWechat, so it is null until initData has run.
	 */
	private a_2 mWechatAPI;

	private static final int METHOD_ALI = 0;
	private static final int METHOD_WECHAT = 1;
	/**
	 * Chooses which order request requestPay sends; it defaults to Alipay and is changed only by
	 * the radio group listener.
	 */
	private int mPayMethod = METHOD_ALI;
	/**
	 * Set by checkData from the input box and read by requestPay, which overwrites it with 0.01
	 * when isTest is true.
	 */
	private float mMoney = 0f;

	// 测试时充值金额固定为0.01
	private boolean isTest = false;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				switch (msg.what) {
				case MESSAGE_ORDER_SUCCESS:
					requestAlipay((String) msg.obj);
					break;
				// Each failure case restores the recharge button before its toast, so the user can
				// try again.
				case MESSAGE_ORDER_EMPTY:
					showRechargeText();
					ToastUtil.showShort(mContext, "服务器错误：订单为空");
					break;
				case MESSAGE_ORDER_FAILED:
					showRechargeText();
					String errorMessage1 = (String) msg.obj;
					ToastUtil.showShort(mContext, errorMessage1);
					break;
				case MESSAGE_WORDER_SUCCESS:
					requestWechat((WechatOrder) msg.obj);
					break;
				case MESSAGE_WORDER_EMPTY:
					showRechargeText();
					ToastUtil.showShort(mContext, "服务器错误：订单为空");
					break;
				case MESSAGE_WORDER_FAILED:
					showRechargeText();
					String errorMessage2 = (String) msg.obj;
					ToastUtil.showShort(mContext, errorMessage2);
					break;
				// The button is restored before alipayResult opens the result screen.
				case MESSAGE_ALIPAY_RESULT:
					showRechargeText();
					alipayResult(msg);
					break;
				default:
					break;
				}
			}
		}

	};

	@Override
	protected int getStatusColor() {
		return getResources().getColor(R.color.p_center);
	}

	@Override
	protected boolean isCheckTripMode() {
		return false;
	}

	@Override
	protected int getTitleId() {
		return R.layout.recharge_title;
	}

	@Override
	protected int getContentId() {
		return R.layout.recharge_content;
	}

	@Override
	protected int getBottomId() {
		return -1;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		tvRecord = (TextView) findView(R.id.tv_recharge_detail);
		tvBalance = (TextView) findView(R.id.tv_recharge_balance);
		tvRecharge = (TextView) findView(R.id.tv_recharge);
		etMoney = (EditText) findView(R.id.et_recharge_money);
		pbRecharge = (ProgressBar) findView(R.id.pb_recharge);
		tvVip = (TextView) findView(R.id.tv_vip);
		rgGroup = (RadioGroup) findView(R.id.rg_group);
		rbAli = (RadioButton) findView(R.id.rb_alipay);
		rbWechat = (RadioButton) findView(R.id.rb_wechat);
	}

	@Override
	protected void initEvent() {
		tvRecharge.setOnClickListener(this);
		tvVip.setOnClickListener(this);
		tvRecord.setOnClickListener(this);
		// Only the two radio IDs change mPayMethod; the inner checks make selecting the current
		// method again a no-op.
		rgGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkId) {
				switch (checkId) {
				case R.id.rb_alipay:
					if (mPayMethod == METHOD_WECHAT) {
						mPayMethod = METHOD_ALI;
					}
					break;
				case R.id.rb_wechat:
					if (mPayMethod == METHOD_ALI) {
						mPayMethod = METHOD_WECHAT;
					}
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	protected void initData() {
		mWechatAPI = d.a(this, null);
		mWechatAPI.a("YOUR_WECHAT_APP_ID");
		// Limits what can be typed to what CashierInputFilter allows; checkData still parses the
		// text and rejects values that are not positive.
		etMoney.setFilters(new InputFilter[] { new CashierInputFilter() });
	}

	@Override
	protected void initTheme() {
	}

	@Override
	protected void initUI() {
		updateUser();
	}

	/**
	 * Shows the stored balance with two decimals, so 12.5 becomes "12.50", and a zero or negative
	 * balance shows "0". With no user in UserManager it goes to login and closes this screen. Both
	 * initUI and afterUpdateUser call it.
	 */
	private void updateUser() {
		User user = UserManager.getInstance().getUser();
		if (user != null) {
			float banlance = user.getBalance();
			if (banlance > 0f) {
				tvBalance.setText(String.format("%.2f", banlance));
			} else {
				tvBalance.setText("0");
			}
		} else {
			toLoginActivity();
			finish();
		}
	}

	@Override
	protected void afterUpdateUser() {
		updateUser();
	}

	private void toLoginActivity() {
		mApp.finishToLogin();
		startActivity(new Intent(mContext, UIAccountLoginActivity.class));
	}

	@Override
	protected void onTClick(View v) {
		switch (v.getId()) {
		// The button is replaced by the progress bar before the request; a GONE view takes no
		// clicks, so a second tap cannot start another payment while one is pending.
		case R.id.tv_recharge:
			if (checkData()) {
				showRechargeLoading();
				hideInput(etMoney);
				requestPay();
			}
			break;
		case R.id.tv_vip:
			toVipActivity();
			break;
		case R.id.tv_recharge_detail:
			toRechargeHistoryActivity();
			break;
		default:
			break;
		}
	}

	private void toRechargeHistoryActivity() {
		startActivity(new Intent(mContext, RechargeHistoryActivity.class));
	}

	private void toVipActivity() {
		startActivity(new Intent(mContext, VipActivity.class));
	}

	private void showRechargeText() {
		// The visibility checks make both toggles idempotent, so calling them again from several
		// handler cases does no harm.
		if (tvRecharge.getVisibility() == View.GONE) {
			tvRecharge.setVisibility(View.VISIBLE);
		}
		if (pbRecharge.getVisibility() == View.VISIBLE) {
			pbRecharge.setVisibility(View.GONE);
		}
	}

	private void showRechargeLoading() {
		if (tvRecharge.getVisibility() == View.VISIBLE) {
			tvRecharge.setVisibility(View.GONE);
		}
		if (pbRecharge.getVisibility() == View.GONE) {
			pbRecharge.setVisibility(View.VISIBLE);
		}
	}

	private void toggleInput() {
		InputMethodManager im = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void hideInput(View v) {
		InputMethodManager im = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Returns true only for a parsable amount above zero, which it leaves in mMoney. For example,
	 * " 5.5 " is trimmed and accepted as 5.5, while "0" and "abc" both toast an error. Empty input
	 * gets its own message.
	 */
	private boolean checkData() {
		boolean isRight = false;
		String input = etMoney.getText().toString().trim();
		if (StringUtils.isNullOrEmpty(input)) {
			ToastUtil.showShort(mContext, "充值金额不能为空");
		} else {
			try {
				mMoney = Float.parseFloat(input);
				if (mMoney <= 0f) {
					ToastUtil.showShort(mContext, "充值金额错误");
				} else {
					isRight = true;
				}
			} catch (Exception e) {
				Logger.d("数据转换错误:" + e.getMessage());
				ToastUtil.showShort(mContext, "充值金额错误");
			}
		}
		return isRight;
	}

	private void requestPay() {
		if (isTest) {
			mMoney = 0.01f;
		}
		if (mPayMethod == METHOD_ALI) {
			// A null response body is reported as an empty order; otherwise the order string is
			// passed on as MESSAGE_ORDER_SUCCESS.
			UserService.getInstance().payOrder(mMoney, new StringCallback() {

				@Override
				public void onSuccess(int httpCode, String httpMessage, String httpDetail, String t) {
					if (t == null) {
						mHandler.sendEmptyMessage(MESSAGE_ORDER_EMPTY);
					} else {
						Logger.d("订单结果:" + t);
						mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_ORDER_SUCCESS, t));
					}
				}

				@Override
				public void onFailed(int httpCode, String httpMessage, String httpDetail) {
					// The server's message is used instead of the generic text when one is
					// present.
					String errorMessage = "获取订单信息失败";
					if (!StringUtils.isNullOrEmpty(httpMessage)) {
						errorMessage = httpMessage;
					}
					mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_ORDER_FAILED, errorMessage));
				}
			});
		} else if (mPayMethod == METHOD_WECHAT) {
			// The same flow as the Alipay branch, except that the response is a WechatOrder
			// object.
			UserService.getInstance().payWechatOrder(mMoney, new WechatCallback() {

				@Override
				public void onSuccess(int httpCode, String httpMessage, String httpDetail, WechatOrder t) {
					if (t == null) {
						mHandler.sendEmptyMessage(MESSAGE_WORDER_EMPTY);
					} else {
						Logger.d("订单结果:" + t);
						mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_WORDER_SUCCESS, t));
					}
				}

				@Override
				public void onFailed(int httpCode, String httpMessage, String httpDetail) {
					String errorMessage = "获取订单信息失败";
					if (!StringUtils.isNullOrEmpty(httpMessage)) {
						errorMessage = httpMessage;
					}
					mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_WORDER_FAILED, errorMessage));
				}
			});
		}
	}

	/**
	 * An empty order string only shows a toast and restores the button. Otherwise payV2 runs on a
	 * new thread, because it blocks until the payment finishes, and its result map is posted back
	 * as MESSAGE_ALIPAY_RESULT.
	 */
	private void requestAlipay(final String orderInfo) {
		if (StringUtils.isNullOrEmpty(orderInfo)) {
			ToastUtil.showShort(mContext, "获取订单信息失败");
			showRechargeText();
		} else {
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {

					PayTask alipay = new PayTask(RechargeActivity.this);
					Map<String, String> result = alipay.payV2(orderInfo, true);
					Log.i("msp", result.toString());

					Message msg = new Message();
					msg.what = MESSAGE_ALIPAY_RESULT;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};

			Thread payThread = new Thread(payRunnable);
			payThread.start();
		}
	}

	/**
	 * Turns the status string into the numbers named in the comment below: "9000" gives 0, "6001"
	 * gives -2, and anything else, including a missing status, gives -1. The shared result screen
	 * learns from IS_ALIPAY that the value came from Alipay.
	 */
	private void alipayResult(Message msg) {
		@SuppressWarnings("unchecked")
		Map<String, String> result = (Map<String, String>) msg.obj;
		PayResult payResult = new PayResult(result);
		String resultInfo = payResult.getResultStatus();
		// 0 成功, -2 取消, -1 失败
		int payResultType;
		if (TextUtils.equals(resultInfo, "9000")) {
			payResultType = 0;
		} else if (TextUtils.equals(resultInfo, "6001")) {
			payResultType = -2;
		} else {
			payResultType = -1;
		}
		Intent intent = new Intent(mContext, WXPayEntryActivity.class);
		intent.putExtra("IS_ALIPAY", true);
		intent.putExtra("PAY_RESULT_TYPE", payResultType);
		startActivity(intent);
	}

	/**
	 * Copies the seven fields of the server's WechatOrder into the request object and passes it to
	 * mWechatAPI. worder is never null here, because the handler sends null orders as
	 * MESSAGE_WORDER_EMPTY instead. The button is restored as soon as the call returns, whatever
	 * the result, and a false result also shows a toast.
	 */
	private void requestWechat(WechatOrder worder) {
		com.tencent.a.a.f.a_2 req = new com.tencent.a.a.f.a_2();
		req.c = worder.getAppid();
		req.d = worder.getPartnerid();
		req.e = worder.getPrepayid();
		req.h = worder.getPackageValue();
		req.f = worder.getNoncestr();
		req.g = worder.getTimestamp();
		req.i = worder.getSign();
		boolean result = mWechatAPI.a(req);
		Logger.d("微信支付结果:" + result);
		showRechargeText();
		if (!result) {
			ToastUtil.showShort(mContext, "调用微信支付失败");
		}
	}

}
