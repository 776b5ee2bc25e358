/*
 * A screen that shows a payment outcome as coloured text. The outcome arrives either from intent
 * extras flagged IS_ALIPAY, read in initData, or through onResp after initView and onNewIntent
 * pass the intent and this listener to mWechatAPI. Success, failure and cancel each set their own
 * background and string. Success also starts UpdateUserService, whichever route reported it. The
 * back label simply finishes the screen.
 */
package com.melrenia.android.safenavi.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melrenia.android.activity.base.BaseActivity;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.service.UpdateUserService;
import com.melrenia.android.util.Logger;
import com.tencent.a.a.g.a_2;
import com.tencent.a.a.g.b;
import com.tencent.a.a.g.d;

public class WXPayEntryActivity extends BaseActivity implements b {
    /**
     * tvResult shows the outcome, and tvResultBack is the clickable label handled in onTClick.
     */
    private TextView tvResult, tvResultBack;

    private a_2 mWechatAPI;

    @Override
    protected int getTitleId() {
        return R.layout.pay_result_title;
    }

    @Override
    protected int getContentId() {
        return R.layout.pay_result_content;
    }

    @Override
    protected int getBottomId() {
        return -1;
    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void initTheme() {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tvResult = (TextView) findView(R.id.tv_pay_result);
        tvResultBack = (TextView) findView(R.id.tv_pay_back);
        // Created only here, and onNewIntent uses it without a null check, so initView must have
        // run before any new intent arrives.
        mWechatAPI = d.a(this,"YOUR_WECHAT_APP_ID");
        mWechatAPI.a(getIntent(), this);
    }

    @Override
    protected void initEvent() {
        tvResultBack.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        if (getIntent().getBooleanExtra("IS_ALIPAY", false)) {      //如果是支付宝支付跳至此界面
            // The default of 1 matches no case, so a missing extra leaves the result text as it is
            // in the layout.
            int result = getIntent().getIntExtra("PAY_RESULT_TYPE", 1);
            switch (result) {
                case 0:                                             //支付成功
                    showSuccess();
                    break;
                case -1:                                            //支付失败
                    showFailed();
                    break;
                case -2:                                            //取消支付
                    showCancel();
                    break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls, including any rerun of
        // initData, see the new extras.
        setIntent(intent);
        mWechatAPI.a(intent, this);
    }

    @Override
    protected void onTClick(View view) {
        switch (view.getId()) {
            case R.id.tv_pay_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onReq(com.tencent.a.a.c.a_2 req) {
    }

    @Override
    public void onResp(com.tencent.a.a.c.b resp) {
        Logger.d("错误码:" + resp.a);
        // The field resp.a is checked only when resp.a() returns 5: 0 shows success, -1 failure
        // and -2 cancel, and any other value changes nothing. Any other resp.a() result always
        // shows failure.
        if (resp.a() == 5) {
            if (resp.a == 0) {
                showSuccess();
            } else if (resp.a == -1) {
                showFailed();
            } else if (resp.a == -2) {
                showCancel();
            }
        } else {
            showFailed();
        }
    }

    private void showSuccess() {
        tvResult.setBackgroundResource(R.drawable.green_bg);
        tvResult.setText(R.string.pay_result_success);
        // The service is started on every success, so a repeated success response starts it again.
        startService(new Intent(mContext, UpdateUserService.class));
    }

    private void showFailed() {
        tvResult.setBackgroundResource(R.drawable.red_bg);
        tvResult.setText(R.string.pay_result_failed);
    }

    private void showCancel() {
        tvResult.setBackgroundResource(R.drawable.blue_bg);
        tvResult.setText(R.string.pay_result_cancel);
    }

    @Override
    protected int getStatusColor() {
        return getResources().getColor(R.color.gray_f7);
    }

    @Override
    protected boolean isCheckTripMode() {
        return false;
    }
}
