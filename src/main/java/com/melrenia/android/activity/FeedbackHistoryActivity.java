/*
 * Shows the signed-in member's feedback history in a list. When the network is up, initData
 * requests the history from FeedbackService. When it is down, initData reads the copy cached by
 * DaoEngine for the member id. Service callbacks post message codes to mHandler instead of
 * touching views. handleMessage then shows the list, shows it empty, shows a toast, sends the user
 * to login, or issues another request. Non-empty results are cached on a background thread and
 * shown newest first.
 */
package com.melrenia.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.melrenia.android.activity.base.BaseActivity;
import com.melrenia.android.adapter.SuggestAdapter;
import com.melrenia.android.engine.DaoEngine;
import com.melrenia.android.manager.UserManager;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.FeedbackService;
import com.melrenia.android.serve.callback.SuggestCallback;
import com.melrenia.android.serve.vo.Suggest;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.NetUtil;
import com.melrenia.android.util.StringUtils;
import com.melrenia.android.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FeedbackHistoryActivity extends BaseActivity {
	/** 当前重试次数 */
	private int mCurrentTime = 0;
	/** 重试次数 */
	private static final int MAX_RETRY_TIMES = 2;

	private static final int MESSAGE_HISTORY_SUCCESS = 50086001;
	private static final int MESSAGE_HISTORY_EMPTY = 50086002;
	private static final int MESSAGE_HISTORY_FAILED = 50086003;
	private static final int MESSAGE_TOKEN_INVALIDATE = 50086004;
	private static final int MESSAGE_HISTORY_RETRY = 50086005;

	private ListView lvHistory;
	private SuggestAdapter mSuggestAdapter;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after finish() are dropped, so no list update or navigation
			// runs on a closing screen.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case MESSAGE_HISTORY_SUCCESS:
				// Only the success path posts this code, with the sorted result list as obj.
				List<Suggest> configList = (List<Suggest>) msg.obj;
				showHistory(configList);
				break;
			case MESSAGE_HISTORY_EMPTY:
				emptyList();
				break;
			case MESSAGE_HISTORY_FAILED:
				ToastUtil.showShort(mContext, (String) msg.obj);
				emptyList();
				break;
			case MESSAGE_TOKEN_INVALIDATE:
				ToastUtil.showShort(mContext, "token失效，请重新登录");
				toLoginActivity();
				finish();
				break;
			case MESSAGE_HISTORY_RETRY:
				// Incremented before the request so that the next onFailed sees the new count.
				mCurrentTime++;
				requestHistory();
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
		return R.layout.feedback_history_title;
	}

	@Override
	protected int getContentId() {
		return R.layout.feedback_history_content;
	}

	@Override
	protected int getBottomId() {
		return -1;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		lvHistory = (ListView) findView(R.id.lv_feedback_history);
	}

	@Override
	protected void initEvent() {

	}

	@Override
	protected void initData() {
		if (NetUtil.isNetworkAvailable(mContext)) {
			requestHistory();
		} else {
			// Offline path that reads the cached rows for this member; showHistory treats a null
			// or empty result as an empty list.
			int memberId = UserManager.getInstance().getUser().getMemberId();
			List<Suggest> history = DaoEngine.getInstance(mContext).getSuggest(
					memberId);
			showHistory(history);
			if (null != history) {
				Logger.d("保存的意见列表长度:" + history.size());
			}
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
		
	}

	/**
	 * 请求反馈历史记录
	 */
	private void requestHistory() {
		// 发送请求
		FeedbackService.getInstance().getSuggests(new SuggestCallback() {

			@Override
			public void onSuccess(int status, String msg, String token,
					final List<Suggest> result) {
				if (null != result && !result.isEmpty()) {
					// The copy is taken before sorting, so the background save gets the service's
					// order and does not share the list being sorted.
					final List<Suggest> toSave = new ArrayList<Suggest>(result);
					new Thread() {
						@Override
						public void run() {
							Logger.d("保存的反馈列表长度:" + toSave.size());
							DaoEngine.getInstance(mContext).saveSuggest(toSave);
						};
					}.start();
					// Sorts by updateTime, descending: times 5, 9, 7 display as 9, 7, 5, and equal
					// times keep their relative order.
					Collections.sort(result, new Comparator<Suggest>() {
						@Override
						public int compare(Suggest sg_1, Suggest sg_2) {
							if (sg_1.getUpdateTime() > sg_2.getUpdateTime())
								return -1;
							else if (sg_1.getUpdateTime() < sg_2.getUpdateTime())
								return 1;
							else
								return 0;
						}
					});
					mHandler.sendMessage(mHandler.obtainMessage(
							MESSAGE_HISTORY_SUCCESS, result));
				} else {
					mHandler.sendEmptyMessage(MESSAGE_HISTORY_EMPTY);
				}
			}

			@Override
			public void onFailed(int status, String msg, String token) {
				// A matching message text means the token is invalid: no retry is made, and the
				// user is sent to login.
				if ("Token无效".equals(msg)) {
					mHandler.sendEmptyMessage(MESSAGE_TOKEN_INVALIDATE);
				} else {
					// The counter starts at 0, so failures at counts 0, 1 and 2 each trigger a
					// retry. The fourth failed request in a row therefore shows the error toast
					// and the empty list.
					if (mCurrentTime > MAX_RETRY_TIMES) {
						String errMsg = StringUtils.isNullOrEmpty(msg) ? "获取历史记录失败"
								: msg;
						mHandler.sendMessage(mHandler.obtainMessage(
								MESSAGE_HISTORY_FAILED, errMsg));
					} else {
						mHandler.sendEmptyMessage(MESSAGE_HISTORY_RETRY);
					}
				}
			}
		});
	}

	/**
	 * 去登录页面
	 */
	private void toLoginActivity() {
		mApp.finishToLogin();
		Intent intent = new Intent(mContext, UIAccountLoginActivity.class);
		startActivity(intent);
	}

	/**
	 * 展示历史数据为空的界面
	 */
	private void emptyList() {
		show(new ArrayList<Suggest>());
	}

	/**
	 * 展示历史记录
	 */
	private void showHistory(List<Suggest> history) {
		if (null != history && !history.isEmpty()) {
			show(history);
		} else {
			emptyList();
		}
	}

	/**
	 * 展示数据
	 */
	private void show(List<Suggest> history) {
		// The first call builds the adapter around the list; later calls swap the items and
		// refresh the same adapter.
		if (mSuggestAdapter == null) {
			mSuggestAdapter = new SuggestAdapter(mContext, history);
			lvHistory.setAdapter(mSuggestAdapter);
		} else {
			mSuggestAdapter.setItems(history);
			mSuggestAdapter.notifyDataSetChanged();
		}
	}

}
