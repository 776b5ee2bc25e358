/*
 * Lists the logged-in user's recharge records in a pull-to-refresh list. With a network it fetches
 * the records from UserService, saves a copy to the local database on a background thread, sorts
 * them newest first and posts them to mHandler, which replaces the list contents. Offline, it
 * shows whatever DaoEngine stored for the user's member ID. updateData is the one place that
 * creates or refills the adapter, and initData turns load-more off.
 */
package com.melrenia.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.melrenia.android.activity.base.BaseActivity;
import com.melrenia.android.adapter.RechargeHistoryAdapter;
import com.melrenia.android.bean.User;
import com.melrenia.android.engine.DaoEngine;
import com.melrenia.android.manager.UserManager;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.UserService;
import com.melrenia.android.serve.callback.RechargeHistoryCallback;
import com.melrenia.android.serve.vo.RechargeHistory;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.NetUtil;
import com.melrenia.android.util.StringUtils;
import com.melrenia.android.util.ToastUtil;
import com.melrenia.android.view.xListView.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RechargeHistoryActivity extends BaseActivity {

	/**
	 * Codes that the history request callbacks post to mHandler.
	 */
	private static final int MESSAGE_RECHARGE_SUCCESS = 60086001;
	private static final int MESSAGE_RECHARGE_EMPTY = 60086002;
	private static final int MESSAGE_RECHARGE_FAILED = 60086003;

	private XListView lvHistory;

	private RechargeHistoryAdapter mAdapter;

	private int mCurrentPage = 1;

	/**
	 * Every case calls stopRefresh so the pull header closes. Only success and empty replace the
	 * list, so a failure keeps the rows already shown.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				switch (msg.what) {
				case MESSAGE_RECHARGE_SUCCESS:
					lvHistory.stopRefresh();
					List<RechargeHistory> localDatas = (List<RechargeHistory>) msg.obj;
					updateData(localDatas);
					break;
				case MESSAGE_RECHARGE_EMPTY:
					lvHistory.stopRefresh();
					updateData(null);
					ToastUtil.showShort(mContext, "无消费记录");
					break;
				case MESSAGE_RECHARGE_FAILED:
					lvHistory.stopRefresh();
					String errorMessage1 = (String) msg.obj;
					ToastUtil.showShort(mContext, errorMessage1);
					break;
				default:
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
		return R.layout.recharge_history_title;
	}

	@Override
	protected int getContentId() {
		return R.layout.recharge_history_content;
	}

	@Override
	protected int getBottomId() {
		return -1;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		lvHistory = (XListView) findView(R.id.lv_transaction_history);
	}

	@Override
	protected void initEvent() {
		lvHistory.setXListViewListener(getRefreshListener());
	}

	@Override
	protected void initData() {
		lvHistory.setPullLoadEnable(false);
		// Attaches an empty adapter before any data arrives, so later results go through setItems.
		updateData(null);
		User user = UserManager.getInstance().getUser();
		if (user == null) {
			// Returns before any request, so the member ID lookup below never sees a null user.
			toLoginActivity();
			return;
		}
		if (NetUtil.isNetworkAvailable(mContext)) {
			lvHistory.showRefresh();
			requestTransactionHistory();
		} else {
			// Offline, it shows the records saved earlier for this member; if DaoEngine returns
			// null, updateData turns it into an empty list.
			int memberId = UserManager.getInstance().getUser().getMemberId();
			List<RechargeHistory> localDatas = DaoEngine.getInstance(mContext).getRechargeHistory(memberId);
			updateData(localDatas);
			if (localDatas != null) {
				Logger.d("保存的支付列表长度:" + localDatas.size());
			}
		}

	}

	@Override
	protected void initTheme() {
	}

	@Override
	protected void initUI() {
	}

	@Override
	protected void onTClick(View v) {
	}

	private void toLoginActivity() {
		mApp.finishToLogin();
		startActivity(new Intent(mContext, UIAccountLoginActivity.class));
	}

	private XListView.IXListViewListener getRefreshListener() {
		return new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				if (NetUtil.isNetworkAvailable(mContext)) {
					mCurrentPage = 1;
					requestTransactionHistory();
				} else {
					ToastUtil.showShort(mContext, R.string.net_disconnect);
					lvHistory.stopRefresh();
				}
			}

			@Override
			public void onLoadMore() {
				if (NetUtil.isNetworkAvailable(mContext)) {
					requestTransactionHistoryMore();
				} else {
					ToastUtil.showShort(mContext, R.string.net_disconnect);
					lvHistory.stopLoadMore();
				}
			}

		};
	}

	/**
	 * Null becomes an empty list, so the adapter never receives null. The first call creates and
	 * attaches the adapter; later calls swap its items and notify the list.
	 */
	private void updateData(List<RechargeHistory> datas) {
		if (datas == null) {
			datas = new ArrayList<RechargeHistory>();
		}
		if (mAdapter == null) {
			mAdapter = new RechargeHistoryAdapter(mContext, datas);
			lvHistory.setAdapter(mAdapter);
		} else {
			mAdapter.setItems(datas);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void requestTransactionHistory() {
		UserService.getInstance().getRechargeHistory(new RechargeHistoryCallback() {

			@Override
			public void onSuccess(int httpCode, String httpMessage, String httpDetail, final List<RechargeHistory> t) {
				// A null or empty response is treated as having no records, which also clears the
				// list.
				if (t == null || t.isEmpty()) {
					mHandler.sendEmptyMessage(MESSAGE_RECHARGE_EMPTY);
				} else {
					// The database write gets its own copy, so sorting t in place below cannot
					// disturb the list being saved on the other thread.
					final List<RechargeHistory> saveList = new ArrayList<RechargeHistory>(t);
					new Thread() {

						@Override
						public void run() {
							Logger.d("保存的支付列表长度:" + saveList.size());
							DaoEngine.getInstance(mContext).saveRechargeHistory(saveList);
						}

					}.start();
					// 按支付时间倒序
					Collections.sort(t, new Comparator<RechargeHistory>() {

						@Override
						public int compare(RechargeHistory lhs, RechargeHistory rhs) {
							return lhs.getPayTime() > rhs.getPayTime() ? -1 : (lhs.getPayTime() < rhs.getPayTime()) ? 1 : 0;
						}
					});
					mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_RECHARGE_SUCCESS, t));
				}
			}

			@Override
			public void onFailed(int httpCode, String httpMessage, String httpDetail) {
				// The server's message is used instead of the generic text when one is present.
				String errorMessage = "获取充值记录失败";
				if (!StringUtils.isNullOrEmpty(httpMessage)) {
					errorMessage = httpMessage;
				}
				mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_RECHARGE_FAILED, errorMessage));
			}
		});
	}

	private void requestTransactionHistoryMore() {
	}

}
