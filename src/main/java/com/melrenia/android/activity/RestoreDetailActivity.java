/*
 * Map-based screen that gives the base map activity its status-bar color and its title and content
 * layouts, and returns false from isCheckTripMode and isOpenLoc. All of its other hooks are empty
 * except initMapData.
 */
package com.melrenia.android.activity;

import android.view.View;

import com.melrenia.android.activity.base.BaseMapActivity;
import com.melrenia.android.safenavi.R;

public class RestoreDetailActivity extends BaseMapActivity {

    public static final String TAG = RestoreDetailActivity.class.getSimpleName();

    @Override
    protected int getStatusColor() {
        return getResources().getColor(R.color.gray_f7);
    }

    @Override
    protected boolean isCheckTripMode() {
        return false;
    }

    @Override
    protected boolean isOpenLoc() {
        return false;
    }

    @Override
    protected int getTitleId() {
        return R.layout.restore_detail_title;
    }

    @Override
    protected int getContentId() {
        return R.layout.restore_detail_content;
    }

    @Override
    protected int getBottomId() {
        return -1;
    }

    @Override
    protected void initMapView() {

    }

    @Override
    protected void initMapEvent() {

    }

    @Override
    protected void initMapData() {
        // The only setup step: stores this activity in the inherited mContext field.
        mContext = this;
    }

    @Override
    protected void onTClick(View v) {

    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void initTheme() {

    }
}
