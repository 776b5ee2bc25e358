/*
 * Shows the signed-in user's VIP expiry and coin balance, and lets them buy one, three, six or
 * twelve months of VIP from that balance. A tap on a plan tile goes through onTClick to
 * requestOrder, which checks login and balance locally and then calls UserService.cost with the
 * month count. The callback posts a message to mHandler, which restores the tiles, clears the
 * pending state and, on success, starts UpdateUserService. mRequestOrderState is shared between
 * these steps so a second order cannot start while one is pending. updateUser draws the header on
 * first display and again whenever afterUpdateUser is called.
 */
package com.melrenia.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrenia.android.activity.base.BaseActivity;
import com.melrenia.android.bean.User;
import com.melrenia.android.manager.UserManager;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.UserService;
import com.melrenia.android.serve.callback.StringCallback;
import com.melrenia.android.service.UpdateUserService;
import com.melrenia.android.typhoon.view.base.BaseRelativeLayout;
import com.melrenia.android.util.StringUtils;
import com.melrenia.android.util.ToastUtil;
import com.melrenia.android.view.FortuneMoreView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @Description: 会员信息页
 */
public class VipActivity extends BaseActivity {

    /**
     * Message codes that the cost callback posts to mHandler so the UI can react on the handler's
     * thread.
     */
    private final static int MESSAGE_ORDER_SUCCESS = 1986001;
    private final static int MESSAGE_ORDER_EMPTY = 1986002;
    private final static int MESSAGE_ORDER_FAILED = 1986003;

    /**
     * ORDER while a cost request is pending, EMPTY otherwise. onTClick reads it to refuse a second
     * order, and every handler case and early exit in requestOrder sets it back to EMPTY.
     */
    private ORDER_STATE mRequestOrderState = ORDER_STATE.EMPTY;


    /**
     * Created during activity construction, so it is tied to the main thread's Looper. Callbacks
     * from UserService may arrive on another thread, and they reach the views only through this
     * handler.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The response can arrive after the user has left the page, so views are not touched
            // and no service is started once the activity is finishing.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_ORDER_SUCCESS: {
                    // The success and empty cases behave the same: tiles are restored, a success
                    // toast is shown, and UpdateUserService is started. The page text itself
                    // changes only when updateUser runs again through afterUpdateUser.
                    mRequestOrderState = ORDER_STATE.EMPTY;
                    showTextAll();
                    openAll();

                    ToastUtil.showShort(mContext, "充值成功");
                    Intent intent = new Intent(mContext, UpdateUserService.class);
                    startService(intent);
                    break;
                }
                case MESSAGE_ORDER_EMPTY: {
                    mRequestOrderState = ORDER_STATE.EMPTY;
                    showTextAll();
                    openAll();

                    ToastUtil.showShort(mContext, "充值成功");
                    Intent intent = new Intent(mContext, UpdateUserService.class);
                    startService(intent);
                    break;
                }
                // msg.obj is always a String here, because onFailed replaces an empty server
                // message with a fixed fallback text before posting.
                case MESSAGE_ORDER_FAILED: {
                    showTextAll();
                    openAll();

                    mRequestOrderState = ORDER_STATE.EMPTY;
                    ToastUtil.showShort(mContext, (String) msg.obj);
                    break;
                }
                default: {
                }
            }

        }
    };


    private ImageView ivMore;

    private LinearLayout llUnLoginHolder;
    private TextView tvLogin;

    private LinearLayout llLoginHolder;
    private TextView tvName;
    private TextView tvTime;
    private TextView tvScore;

    /**
     * Order matters when changing the card UI: each plan has a tile (ll*), a label (tv*) and a
     * spinner (pb*), and showLoading and showTextAll swap the label and the spinner for a tile.
     */
    private TextView tvProtocol;

    private TextView tvOneEstablish;
    private TextView tvThreeEstablish;
    private TextView tvSixEstablish;
    private TextView tvYearEstablish;

    private TextView tvOneMonth;
    private TextView tvThreeMonth;
    private TextView tvSixMonth;
    private TextView tvOneYear;


    private LinearLayout llOne;
    private LinearLayout llThree;
    private LinearLayout llSix;
    private LinearLayout llYear;

    private TextView tvOne;
    private TextView tvThree;
    private TextView tvSix;
    private TextView tvYear;

    private ProgressBar pbOne;
    private ProgressBar pbThree;
    private ProgressBar pbSix;
    private ProgressBar pbYear;

    private TextView tvRecharge;

    private FortuneMoreView mMore;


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
        return R.layout.vip_title;
    }

    @Override
    protected int getContentId() {
        return R.layout.vip_content;
    }

    @Override
    protected int getBottomId() {
        return -1;
    }

    /**
     * Binds every view field that initEvent, initData and updateUser dereference later, so it must
     * run before them.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        ivMore = findView(R.id.iv_more);

        llUnLoginHolder = findView(R.id.ll_fortune_unlogin);
        tvLogin = findView(R.id.tv_fortune_login);
        llLoginHolder = findView(R.id.ll_fortune_login);
        tvName = findView(R.id.tv_fortune_name);
        tvTime = findView(R.id.tv_fortune_expiry_time);
        tvScore = findView(R.id.tv_fortune_score);

        tvProtocol = findView(R.id.tv_fortune_protocol);

        tvOneMonth = findView(R.id.tv_fortune_one_month);
        tvThreeMonth = findView(R.id.tv_fortune_three_month);
        tvSixMonth = findView(R.id.tv_fortune_six_month);
        tvOneYear = findView(R.id.tv_fortune_one_year);
        tvOneEstablish = findView(R.id.tv_fortune_one_establish);
        tvThreeEstablish = findView(R.id.tv_fortune_three_establish);
        tvSixEstablish = findView(R.id.tv_fortune_six_establish);
        tvYearEstablish = findView(R.id.tv_fortune_year_establish);
        llOne = findView(R.id.ll_fortune_one);
        llThree = findView(R.id.ll_fortune_three);
        llSix = findView(R.id.ll_fortune_six);
        llYear = findView(R.id.ll_fortune_year);

        tvOne = findView(R.id.tv_fortune_one);
        tvThree = findView(R.id.tv_fortune_three);
        tvSix = findView(R.id.tv_fortune_six);
        tvYear = findView(R.id.tv_fortune_year);
        pbOne = findView(R.id.pb_fortune_one);
        pbThree = findView(R.id.pb_fortune_three);
        pbSix = findView(R.id.pb_fortune_six);
        pbYear = findView(R.id.pb_fortune_year);

        tvRecharge = findView(R.id.tv_vip_recharge);
    }

    @Override
    protected void initEvent() {
        ivMore.setOnClickListener(this);

        tvLogin.setOnClickListener(this);

        tvOneEstablish.setOnClickListener(this);
        tvThreeEstablish.setOnClickListener(this);
        tvSixEstablish.setOnClickListener(this);
        tvYearEstablish.setOnClickListener(this);

        llOne.setOnClickListener(this);
        llThree.setOnClickListener(this);
        llSix.setOnClickListener(this);
        llYear.setOnClickListener(this);

        tvRecharge.setOnClickListener(this);

        tvProtocol.setOnClickListener(this);

        llLoginHolder.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Draws the four month-price labels struck through. setFlags replaces the paint's whole
        // flag set with this one flag.
        tvOneMonth.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvThreeMonth.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvSixMonth.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvOneYear.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        // rlFullHolder comes from the base class. It is hidden and emptied, then used as the
        // container for the FortuneMoreView menu, which the more icon toggles with changeMore.
        rlFullHolder.setVisibility(View.GONE);
        rlFullHolder.removeAllViews();
        mMore = new FortuneMoreView(mContext);
        rlFullHolder.addView(mMore);
        mMore.setOnViewClickListener(getMoreViewClickListener());
    }

    @Override
    protected void initUI() {
        // First render of the login or VIP header; afterUpdateUser repeats it later.
        updateUser();
    }

    private void updateUser() {
        User user = UserManager.getInstance().getUser();
        if (user != null) {
            // Each visibility change is applied only when the view is not already in the target
            // state.
            if (llUnLoginHolder.getVisibility() == View.VISIBLE) {
                llUnLoginHolder.setVisibility(View.GONE);
            }
            if (llLoginHolder.getVisibility() == View.GONE) {
                llLoginHolder.setVisibility(View.VISIBLE);
            }
            // In the logged-out branch the more icon becomes INVISIBLE rather than GONE, so it
            // keeps its layout space when hidden.
            if (ivMore.getVisibility() == View.INVISIBLE) {
                ivMore.setVisibility(View.VISIBLE);
            }
            user = UserManager.getInstance().getUser();
            // For a VIP user, getOverTime is compared as epoch milliseconds with the current time.
            // For example, an over-time one hour in the future is shown as a yyyy-MM-dd HH:mm date
            // in green, while any value at or before now shows the expired text in the failure
            // colour.
            if (user.getIsVip()) {
                String dataStr = "";
                long nowTime = user.getOverTime();
                long timeNow = Calendar.getInstance().getTimeInMillis();
                if (nowTime > timeNow) {
                    dataStr = new SimpleDateFormat("yyyy-MM-dd HH:mm")
                            .format(new Date(user.getOverTime()));
                    tvTime.setText(dataStr);
                    tvTime.setTextColor(Color.parseColor("#316226"));
                } else {
                    tvTime.setText("已过期");
                    tvTime.setTextColor(getResources().getColor(R.color
                    .recharge_failed));
                }
            } else {
                tvTime.setText("开通VIP,享受更多服务");
            }
            // The balance is shown with two decimals, so 25.5 displays as 25.50 followed by the
            // coin unit.
            tvScore.setText(String.format("%.2f气象币", user.getBalance()));
        } else {
            if (llUnLoginHolder.getVisibility() == View.GONE) {
                llUnLoginHolder.setVisibility(View.VISIBLE);
            }
            if (llLoginHolder.getVisibility() == View.VISIBLE) {
                llLoginHolder.setVisibility(View.GONE);
            }
            if (ivMore.getVisibility() == View.VISIBLE) {
                ivMore.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void afterUpdateUser(){
        updateUser();
    }

    @Override
    protected void initTheme() {

    }

    @Override
    protected void onTClick(View view) {
        // Dispatches on the clicked view's id. The four plan tiles go through the same guard
        // before requestOrder, and the more icon toggles the menu inside rlFullHolder.
        switch (view.getId()) {
            case R.id.tv_fortune_login:
                toLoginActivity();
                break;
            case R.id.ll_fortune_login:
                toAccountManagerActivity();
                break;
            case R.id.tv_fortune_protocol:
                toProtocolActivity();
                break;
            // While a cost request is pending, a tap on any tile only shows a wait toast, so two
            // charges cannot be started at once.
            case R.id.ll_fortune_one:
                //请求一张月订单
                if(mRequestOrderState == ORDER_STATE.ORDER) {
                    ToastUtil.showShort(mContext, "获取订单信息中，请稍后");
                } else {
                    requestOrder(ORDER_MONTH.ONE);
                }
                break;
            case R.id.ll_fortune_three:
                //请求三张月订单
                if(mRequestOrderState == ORDER_STATE.ORDER) {
                    ToastUtil.showShort(mContext, "获取订单信息中，请稍后");
                } else {
                    requestOrder(ORDER_MONTH.THREE);
                }
                break;
            case R.id.ll_fortune_six:
                //请求六张月订单
                if(mRequestOrderState == ORDER_STATE.ORDER) {
                    ToastUtil.showShort(mContext, "获取订单信息中，请稍后");
                } else {
                    requestOrder(ORDER_MONTH.SIX);
                }
                break;
            case R.id.ll_fortune_year:
                //请求一张年订单
                if(mRequestOrderState == ORDER_STATE.ORDER) {
                    ToastUtil.showShort(mContext, "获取订单信息中，请稍后");
                } else {
                    requestOrder(ORDER_MONTH.YEAR);
                }
                break;
            case R.id.tv_vip_recharge:
                toRechargeActivity();
                break;
            case R.id.iv_more:
                mMore.changeMore(rlFullHolder);
                break;
            default:
                break;
        }
    }

    private void toLoginActivity() {
        mApp.finishToLogin();
        Intent intent = new Intent(mContext, UIAccountLoginActivity.class);
        startActivity(intent);
    }

    /**
     * Positions follow the menu rows: 0 only closes the menu, 1 opens account management and 2
     * opens consumption history. The menu is hidden before navigating so it is not still open on
     * return.
     */
    private BaseRelativeLayout.OnViewClickListener getMoreViewClickListener() {
        return new BaseRelativeLayout.OnViewClickListener() {
            @Override
            public void onViewClick(int position) {
                switch (position) {
                    case 0:
                        mMore.hideMore(rlFullHolder);
                        break;
                    case 1:
                        mMore.hideMore(rlFullHolder);
                        toAccountManagerActivity();
                        break;
                    case 2:
                        mMore.hideMore(rlFullHolder);
                        toConsumeActivity();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 账号管理
     */
    private void toAccountManagerActivity() {
        Intent intent = new Intent(mContext, AccountManagerActivity.class);
        startActivity(intent);
    }

    /**
     * 交易历史
     */
    private void toTranscationHistoryActivity() {
        Intent intent = new Intent(mContext, TransactionHistoryActivity.class);
        startActivity(intent);
    }
    /**
     * 充值页面
     */
    private void toRechargeActivity() {
        Intent intent = new Intent(mContext, RechargeActivity.class);
        startActivity(intent);
    }
    /**
     * 消费记录
     */
    private void toConsumeActivity() {
        Intent intent = new Intent(mContext, ConsumeHistoryActivity.class);
        startActivity(intent);
    }

    private void toProtocolActivity() {
        Intent intent = new Intent(mContext, ProtocolActivity.class);
        startActivity(intent);
    }

    /**
     * Restores every tile to the round_corner_p2 background. Called when no order is pending.
     */
    private void openAll() {
        llOne.setBackgroundResource(R.drawable.round_corner_p2);
        llThree.setBackgroundResource(R.drawable.round_corner_p2);
        llSix.setBackgroundResource(R.drawable.round_corner_p2);
        llYear.setBackgroundResource(R.drawable.round_corner_p2);
    }

    /**
     * Sets every tile to round_corner_p3 while a cost request is pending. openAll reverses it when
     * the handler receives the result.
     */
    private void closeAll() {
        llOne.setBackgroundResource(R.drawable.round_corner_p3);
        llThree.setBackgroundResource(R.drawable.round_corner_p3);
        llSix.setBackgroundResource(R.drawable.round_corner_p3);
        llYear.setBackgroundResource(R.drawable.round_corner_p3);
    }

    /**
     * Gives only the tapped tile the p2 background at the start of requestOrder.
     */
    private void openSelect(LinearLayout selectLl) {
        selectLl.setBackgroundResource(R.drawable.round_corner_p2);
    }


    /**
     * Returns all four tiles to their label view with the spinner hidden. This undoes any earlier
     * showLoading, whichever tile it was applied to.
     */
    private void showTextAll() {
        if (tvOne.getVisibility() == View.GONE) {
            tvOne.setVisibility(View.VISIBLE);
        }
        if (pbOne.getVisibility() == View.VISIBLE) {
            pbOne.setVisibility(View.GONE);
        }

        if (tvThree.getVisibility() == View.GONE) {
            tvThree.setVisibility(View.VISIBLE);
        }
        if (pbThree.getVisibility() == View.VISIBLE) {
            pbThree.setVisibility(View.GONE);
        }

        if (tvSix.getVisibility() == View.GONE) {
            tvSix.setVisibility(View.VISIBLE);
        }
        if (pbSix.getVisibility() == View.VISIBLE) {
            pbSix.setVisibility(View.GONE);
        }

        if (tvYear.getVisibility() == View.GONE) {
            tvYear.setVisibility(View.VISIBLE);
        }
        if (pbYear.getVisibility() == View.VISIBLE) {
            pbYear.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces one tile's label with its spinner.
     */
    private void showLoading(TextView tv, ProgressBar pb) {
        if (tv.getVisibility() == View.VISIBLE) {
            tv.setVisibility(View.GONE);
        }
        if (pb.getVisibility() == View.GONE) {
            pb.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps each plan to a month count and coin price: ONE is 1 month for 25, THREE is 3 for 68,
     * SIX is 6 for 128 and YEAR is 12 for 228. The price is used only for the local balance check;
     * only the month count is passed to cost.
     */
    private void requestOrder(ORDER_MONTH month) {
        int months = 0;
        int price = 0;
        switch (month) {
            case ONE:
                //请求一张月订单
                showLoading(tvOne, pbOne);
                openSelect(llOne);
                months = 1;
                price = 25;
                break;
            case THREE:
                //请求三张月订单
                showLoading(tvThree, pbThree);
                openSelect(llThree);
                months = 3;
                price = 68;
                break;
            case SIX:
                //请求六张月订单
                showLoading(tvSix, pbSix);
                openSelect(llSix);
                months = 6;
                price = 128;
                break;
            case YEAR:
                //请求一张年订单
                showLoading(tvYear, pbYear);
                openSelect(llYear);
                months = 12;
                price = 228;
                break;
            default:
                break;
        }
        // showLoading and openSelect have already run for the chosen tile, so both early-exit
        // branches must call showTextAll and openAll to undo them.
        User user = UserManager.getInstance().getUser();
        if(user == null) {
            mRequestOrderState = ORDER_STATE.EMPTY;
            showTextAll();
            openAll();

            ToastUtil.showShort(mContext, "请先登录");
            toLoginActivity();
        }
        else if(user.getBalance() < price) {
            mRequestOrderState = ORDER_STATE.EMPTY;
            showTextAll();
            openAll();

            ToastUtil.showShort(mContext, "余额不足，请充值");
            toRechargeActivity();
        }
        else {
            // The spinner is hidden again at once and all tiles switch to p3. The pending state
            // set next is what blocks further taps until the handler clears it.
            showTextAll();
            closeAll();
            mRequestOrderState = ORDER_STATE.ORDER;

            // Both callback paths only post a message, so all UI changes happen in
            // mHandler.handleMessage.
            UserService.getInstance().cost(months, new StringCallback() {
                @Override
                public void onSuccess(int code, String mess, String data, String time) {
                    mHandler.sendEmptyMessage(MESSAGE_ORDER_SUCCESS);
                }

                @Override
                public void onFailed(int code, String mess, String data) {
                    // A null or empty server message is replaced with a fixed failure text, so the
                    // handler always has something to toast.
                    String msg = mess;
                    if (StringUtils.isNullOrEmpty(msg)) {
                        msg = "开通VIP失败";
                    }
                    mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_ORDER_FAILED, msg));
                }

            });
        }
    }

    /**
     * The plan chosen by a tile tap; requestOrder turns it into a month count and a price.
     */
    private enum ORDER_MONTH {
        ONE, THREE, SIX, YEAR
    }

    /**
     * Values stored in mRequestOrderState.
     */
    private enum ORDER_STATE {
        ORDER, EMPTY
    }


}
