/*
 * Plans a ship timetable along the path points held by NaviDataEngine and shows it as a start row,
 * an end row and a list of intermediate stops. initData walks the points in order. Each leg gets a
 * whole number of sailing hours from straight-line distance and the given speed, and each stop
 * after the first gets a two-hour stay.
 */
package com.melrenia.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.melrenia.android.adapter.ShipTimeAdapter;
import com.melrenia.android.bean.RouteDetailInfo;
import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.engine.NaviDataEngine;
import com.melrenia.android.safenavi.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 航运时间规划
 */
public class ShipTimeSettingView extends LinearLayout {
	
	/**
	 * Kilometres per nautical mile; dividing a distance in kilometres by it gives nautical miles.
	 */
	private static final double mRatioMile2Meter = 1.852;

	private Context mContext;
	private View mView;
	
	private TextView tvStart, tvEnd;
	private TextView tvStartTime, tvEndTime;
	private ListView lvPass;
	private ShipTimeAdapter mAdapter;
	
	/**
	 * Cleared and rebuilt on every initData call.
	 */
	private List<RouteDetailInfo> mInfos = new ArrayList<RouteDetailInfo>();
	
	public ShipTimeSettingView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public ShipTimeSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	public ShipTimeSettingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
		mContext = context;
		initView();
	}

	private void initView() {
		mView = this.inflate(mContext, R.layout.ship_route_time, this);
		lvPass = findView(R.id.lv_ship_time_setting_pass);
		tvStart = findView(R.id.tv_ship_time_setting_start_name);
		tvEnd = findView(R.id.tv_ship_time_setting_end_name);
		tvStartTime = findView(R.id.tv_ship_time_setting_start_time);
		tvEndTime = findView(R.id.tv_ship_time_setting_end_time);
	}
	
	@SuppressLint("SimpleDateFormat")
	public void initData(int speed) {
		mInfos.clear();
		
		// Departure is the next whole hour after now.
		Calendar start = Calendar.getInstance();
		start.add(Calendar.HOUR_OF_DAY, 1); 
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		
		for (PoiItem item : NaviDataEngine.getPathPoint()) {
			RouteDetailInfo info = new RouteDetailInfo();
			info.setName(item.getTitle());
			info.setLat(item.getLat());
			info.setLng(item.getLng());
			// The first point only departs, so it has no arrival time.
			if (mInfos.isEmpty()) {
				info.setArrivalTime(null);
				info.setLeaveTime(start.getTime());
			} else {
				RouteDetailInfo pre = mInfos.get(mInfos.size() - 1);
				// 航行小时数：距离(米)换算成海里后除以航速，向上取整
				float time = (float) Math.ceil(AMapUtils.calculateLineDistance(
						new LatLng(item.getLat(), item.getLng()), 
						new LatLng(pre.getLat(), pre.getLng()))/1000.0/mRatioMile2Meter/speed);
				// Example at speed 10: 40,000 m is 40 km, about 21.6 nautical miles and 2.16
				// hours, which rounds up to 3. A leg of exactly 20 nautical miles gives 2.
				start.add(Calendar.HOUR_OF_DAY, (int)time);
				info.setArrivalTime(start.getTime());
				// Each stop is held for two hours, so its leave time is its arrival plus 2 hours,
				// and the next leg starts from there.
				start.add(Calendar.HOUR_OF_DAY, 2);
				info.setLeaveTime(start.getTime());
			}
			
			mInfos.add(info);
		}
		
		// 终点没有离开时间
		mInfos.get(mInfos.size() - 1).setLeaveTime(null);
		tvStart.setText(mInfos.get(0).getName());
		tvEnd.setText(mInfos.get(mInfos.size() - 1).getName());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		tvStartTime.setText(sdf.format(mInfos.get(0).getLeaveTime()));
		tvEndTime.setText(sdf.format(mInfos.get(mInfos.size() - 1).getArrivalTime()));
		List<RouteDetailInfo> pass = new ArrayList<RouteDetailInfo>();
		// Only the points between the first and the last go to the list adapter; with exactly two
		// points the list is empty.
		for(int i = 1; i < mInfos.size() - 1; i ++) {
			pass.add(mInfos.get(i));
		}
		// The adapter is created once and is later given the new items.
		if (mAdapter == null) {
			mAdapter = new ShipTimeAdapter(mContext, pass);
			lvPass.setAdapter(mAdapter);
		} else {
			mAdapter.setItems(pass);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/******************************* 工具方法 ***********************************/
	@SuppressWarnings("unchecked")
	private <T extends View> T findView(int id) {
		return (T) mView.findViewById(id);
	}
}
