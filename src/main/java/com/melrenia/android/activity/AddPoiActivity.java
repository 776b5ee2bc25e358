/*
 * Map screen for adding a POI, built on BaseMapActivity. It supplies its title and content layouts
 * and a status bar color, returns true from isOpenLoc and false from isCheckTripMode, and leaves
 * every map, UI, theme and click hook empty.
 */
package com.melrenia.android.activity;

import android.view.View;

import com.melrenia.android.activity.base.BaseMapActivity;
import com.melrenia.android.safenavi.R;

/**
 * 添加POI点
 * @ClassName: AddPoiActivity
 */
public class AddPoiActivity extends BaseMapActivity {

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
		return true;
	}

	@Override
	protected void initMapView() {

	}

	@Override
	protected void initMapEvent() {

	}

	@Override
	protected void initMapData() {

	}

	@Override
	protected int getTitleId() {
		return R.layout.add_poi_title;
	}

	@Override
	protected int getContentId() {
		return R.layout.add_poi_content;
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
	protected void onTClick(View v) {
		
	}

}
