/*
 * Shows transaction history in an XListView with pull-to-refresh and load-more. Setup disables
 * load-more, attaches an empty adapter, and asks for the first page only when the network is up.
 * Refresh resets mCurrentPage to 1 before requesting, and load-more requests the next page. When
 * offline, both show a disconnect toast and stop their indicator so the list does not keep
 * spinning.
 */
package com.melrenia.android.activity;

import android.os.Bundle;
import android.view.View;

import com.melrenia.android.activity.base.BaseActivity;
import com.melrenia.android.adapter.TransactionHistoryAdapter;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.vo.TransactionHistory;
import com.melrenia.android.util.NetUtil;
import com.melrenia.android.util.ToastUtil;
import com.melrenia.android.view.xListView.XListView;

import java.util.ArrayList;
import java.util.List;

public class TransactionHistoryActivity extends BaseActivity {

	private XListView lvHistory;
	private TransactionHistoryAdapter mAdapter;
	/**
	 * Page counter starting at 1, reset to 1 on every refresh.
	 */
	private int mCurrentPage = 1;// 当前页数，起始为1

	@Override
	protected boolean isCheckTripMode() {
		return false;
	}

	@Override
	protected int getStatusColor() {
		return getResources().getColor(R.color.gray_f7);
	}

	@Override
	protected int getTitleId() {
		return R.layout.transaction_history_title;
	}

	@Override
	protected int getContentId() {
		return R.layout.transaction_history_content;
	}

	@Override
	protected int getBottomId() {
		return -1;
	}

	@Override
	protected void initTheme() {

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
		// Load-more starts off, so only pull-to-refresh is available at first.
		lvHistory.setPullLoadEnable(false);
		// Passing null creates the adapter with an empty list before any request.
		updateData(null);
		if (NetUtil.isNetworkAvailable(mContext)) {
			requestTransactionHistory();
		}
	}

	@Override
	protected void initUI() {

	}

	@Override
	protected void onTClick(View v) {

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
					// Stopping the refresh here clears the pull indicator, since no request will
					// end it.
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

	private void updateData(List<TransactionHistory> list) {
		// A null list becomes an empty one, so the adapter never holds null.
		if (list == null) {
			list = new ArrayList<>();
		}
		// The adapter is built once and later reused with setItems plus notifyDataSetChanged.
		if (mAdapter == null) {
			mAdapter = new TransactionHistoryAdapter(mContext, list);
			lvHistory.setAdapter(mAdapter);
		} else {
			mAdapter.setItems(list);
			mAdapter.notifyDataSetChanged();
		}
	}

	/** 刷新交易记录列表 **/
	private void requestTransactionHistory() {

	}

	/** 加载更多交易记录列表 **/
	private void requestTransactionHistoryMore() {

	}
}
