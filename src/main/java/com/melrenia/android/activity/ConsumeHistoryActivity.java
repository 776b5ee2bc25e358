/*
 * Shows the signed-in user's consumption history in a pull-to-refresh list. initData first
 * attaches an empty list. With no user it goes to login; online it asks UserService for the
 * history; offline it shows the copy DaoEngine stored earlier. The server callback saves a copy on
 * a background thread, sorts the result and posts it to mHandler. mHandler stops the refresh
 * indicator and pushes data into the list only while the activity is not finishing. updateData is
 * the single path into the adapter and creates the adapter on first use.
 */
package com.melrenia.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.melrenia.android.activity.base.BaseActivity;
import com.melrenia.android.adapter.ConsumeHistoryAdapter;
import com.melrenia.android.engine.DaoEngine;
import com.melrenia.android.manager.UserManager;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.UserService;
import com.melrenia.android.serve.callback.ConsumeHistoryCallback;
import com.melrenia.android.serve.vo.ConsumeHistory;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.NetUtil;
import com.melrenia.android.util.StringUtils;
import com.melrenia.android.util.ToastUtil;
import com.melrenia.android.view.xListView.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ConsumeHistoryActivity extends BaseActivity {

    /**
     * What codes for the three outcomes of the history request; mHandler switches on them and
     * ignores any other value.
     */
    private static final int MESSAGE_CONSUME_SUCCESS = 60086001;
    private static final int MESSAGE_CONSUME_EMPTY = 60086002;
    private static final int MESSAGE_CONSUME_FAILED = 60086003;

    /**
     * Page counter that a pull-to-refresh sets back to 1 before asking again.
     */
    private int mCurrentPage = 1;

    private XListView lvHistory;
    private ConsumeHistoryAdapter mAdapter;

    /**
     * Callbacks post here so list and toast changes run on the thread that built this handler. The
     * isFinishing check drops results that arrive once the activity is closing.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                switch (msg.what) {
                    case MESSAGE_CONSUME_SUCCESS:
                        lvHistory.stopRefresh();
                        // The unchecked cast relies on MESSAGE_CONSUME_SUCCESS always carrying the
                        // sorted List<ConsumeHistory> posted by requestTransactionHistory.
                        updateData((List<ConsumeHistory>) msg.obj);
                        break;
                    case MESSAGE_CONSUME_EMPTY:
                        lvHistory.stopRefresh();
                        // Passing null empties the list, because updateData swaps null for an
                        // empty ArrayList.
                        updateData(null);
                        ToastUtil.showShort(mContext, "无消费记录");
                        break;
                    case MESSAGE_CONSUME_FAILED:
                        lvHistory.stopRefresh();
                        // obj is a String here; onFailed replaces a null or empty server message
                        // with a default text before posting.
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
        return R.layout.consume_history_title;
    }

    @Override
    protected int getContentId() {
        return R.layout.consume_history_content;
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
        // Load-more is switched off, so only pull-to-refresh triggers new requests.
        lvHistory.setPullLoadEnable(false);
        // An empty adapter is attached before any branch, so the list has an adapter even when the
        // user is sent to login or nothing arrives.
        updateData(null);
        // Without a signed-in user there is no member id to query, so it returns before any
        // request or database read.
        if (UserManager.getInstance().getUser() == null) {
            toLoginActivity();
            return;
        }
        if (NetUtil.isNetworkAvailable(mContext)) {
            requestTransactionHistory();
        } else {
            // Offline path reads rows stored for this member id; a null result still ends as an
            // empty list through updateData.
            int memberId = UserManager.getInstance().getUser().getMemberId();
            List<ConsumeHistory> list = DaoEngine.getInstance(mContext).getConsumeHistory(memberId);
            updateData(list);
            if (list != null) {
                Logger.d("保存的消费列表长度:" + list.size());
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

    private void toLoginActivity() {
        mApp.finishToLogin();
        startActivity(new Intent(mContext, UIAccountLoginActivity.class));
    }

    private XListView.IXListViewListener getRefreshListener() {
        return new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // When offline, the refresh indicator is stopped at once so it does not keep
                // spinning with no request pending.
                if (NetUtil.isNetworkAvailable(mContext)) {
                    mCurrentPage = 1;
                    lvHistory.showRefresh();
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
     * Creates the adapter once and afterwards only replaces its items and notifies. For example, a
     * null argument on a later call shows an empty list rather than the previous rows.
     */
    private void updateData(List<ConsumeHistory> items) {
        if (items == null) {
            items = new ArrayList<ConsumeHistory>();
        }
        if (mAdapter == null) {
            mAdapter = new ConsumeHistoryAdapter(mContext, items);
            lvHistory.setAdapter(mAdapter);
        } else {
            mAdapter.setItems(items);
            mAdapter.notifyDataSetChanged();
        }

    }

    private void requestTransactionHistory() {
        UserService.getInstance().getConsumeHistory(new ConsumeHistoryCallback() {

            @Override
            public void onSuccess(int code, String message, String detail,
                                  final List<ConsumeHistory> result) {
                // A null or empty result is reported as MESSAGE_CONSUME_EMPTY. Only a non-empty
                // one is saved, sorted and posted.
                if (result != null && !result.isEmpty()) {
                    // The copy is taken before sorting, so the save thread works on its own list
                    // while result is reordered in place below.
                    final List<ConsumeHistory> toSave = new ArrayList<ConsumeHistory>(result);
                    new Thread() {
                        public void run() {
                            Logger.d("保存的消费记录长度:" + toSave.size());
                            DaoEngine.getInstance(mContext).saveConsumeHistory(toSave);
                        }
                    }.start();

                    // Orders by getCostTime, largest first: cost times 5, 9, 7 become 9, 7, 5, and
                    // equal times compare as 0.
                    Collections.sort(result, new Comparator<ConsumeHistory>() {

                        @Override
                        public int compare(ConsumeHistory arg0, ConsumeHistory arg1) {
                            return arg0.getCostTime() > arg1.getCostTime() ?
                                    -1 : arg0.getCostTime() < arg1.getCostTime() ? 1 : 0;
                        }
                    });
                    mHandler.sendMessage(mHandler.obtainMessage(
                            MESSAGE_CONSUME_SUCCESS, result));
                } else {
                    mHandler.sendEmptyMessage(MESSAGE_CONSUME_EMPTY);
                }
            }

            @Override
            public void onFailed(int code, String message, String detail) {
                // Falls back to a fixed failure text when the server message is null or empty, so
                // the toast never shows a blank.
                String msg = StringUtils.isNullOrEmpty(message) ? "获取消费记录失败"
                        : message;
                mHandler.sendMessage(mHandler.obtainMessage(
                        MESSAGE_CONSUME_FAILED, msg));
            }
        });
    }

    private void requestTransactionHistoryMore() {

    }

}
