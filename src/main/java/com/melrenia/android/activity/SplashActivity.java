/*
 * Splash activity whose layout, title, content and bottom ids all return 0 and whose setup, event
 * and click hooks are empty, so the only screen-specific setting it supplies is the gray_f7 status
 * bar color.
 */
package com.melrenia.android.activity;

import android.os.Bundle;
import android.view.View;

import com.melrenia.android.activity.base.BaseActivity;
import com.melrenia.android.safenavi.R;

public class SplashActivity extends BaseActivity {

    @Override
    protected int getLayout() {
        return 0;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    protected int getContentId() {
        return 0;
    }

    @Override
    protected int getBottomId() {
        return 0;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void initTheme() {

    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void onTClick(View v) {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initUI() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected int getStatusColor() {
        return getResources().getColor(R.color.gray_f7);
    }
}
