/*
 * Shows one port's name, description and channel from intent extras. When the coordinates are in
 * range and the network is up, it also loads the port's weather through SeaService. Callback
 * results are turned into messages for mHandler, whose handleMessage updates the views unless the
 * activity is finishing. Failed requests are retried, with mCurrentTimes counting the retries
 * across calls.
 */
package com.melrenia.android.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrenia.android.activity.base.BaseActivity;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.SeaService;
import com.melrenia.android.serve.callback.PortWeatherCallback;
import com.melrenia.android.serve.vo.Forecast;
import com.melrenia.android.serve.vo.KeyValue;
import com.melrenia.android.serve.vo.PortWeather;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.NetUtil;
import com.melrenia.android.util.StringUtils;
import com.melrenia.android.util.ToastUtil;
import com.melrenia.android.view.PortForecastWeatherView;
import com.melrenia.android.view.PortRealView;

import java.util.List;

public class PortInfoActivity extends BaseActivity {
	private TextView tvTitle;
	private TextView tvDescription;
	private TextView tvChannel;
	private LinearLayout llRealHolder;
	private LinearLayout llForecastHolder;
	
	private double lat;
	private double lng;
	
	/**
	 * Retries made since the last reported failure; it goes back to 0 once a failure is reported.
	 */
	private int mCurrentTimes = 0;
	private static final int MAX_RETRY_TIMES = 5;
	
	private static final int MESSAGE_PORT_SUCCESS = 35001;
	private static final int MESSAGE_PORT_EMPTY = 35002;
	private static final int MESSAGE_PORT_FAILED = 35003;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Results that arrive after the activity has started finishing are dropped.
			if (!isFinishing()) {
				switch (msg.what) {
				case MESSAGE_PORT_SUCCESS:
					PortWeather weather = (PortWeather) msg.obj;
					showWeather(weather);
					break;
				case MESSAGE_PORT_EMPTY:
					ToastUtil.showShort(mContext, "无港口天气信息");
					break;
				case MESSAGE_PORT_FAILED:
					String msgStr = (String) msg.obj;
					ToastUtil.showShort(mContext, msgStr);
					break;
				}
			}
		}
	};
	
	@Override
	protected int getStatusColor() {
		return getResources().getColor(R.color.ship_bg);
	}

	@Override
	protected int getTitleId() {
		return R.layout.ship_port_info_title;
	}

	@Override
	protected int getContentId() {
		return R.layout.ship_port_info_content;
	}

	@Override
	protected int getBottomId() {
		return -1;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		tvTitle = (TextView) findView(R.id.tv_port_name);
		tvDescription = (TextView) findView(R.id.tv_port_desp);
		tvChannel = (TextView) findView(R.id.tv_port_channel);
		llRealHolder = (LinearLayout) findView(R.id.ll_real_holder);
		llForecastHolder = (LinearLayout) findView(R.id.ll_forecast_holder);
		
	}

	@Override
	protected void initEvent() {

	}

	@Override
	protected void initData() {
		String name = getIntent().getStringExtra("port_name");
		if(!StringUtils.isNullOrEmpty(name)){
			tvTitle.setText(name);
		}
		
		String desp = getIntent().getStringExtra("port_desp");
		if(StringUtils.isNullOrEmpty(desp)){
			tvDescription.setText("无港口描述信息");
			tvDescription.setVisibility(View.GONE);
		}else{
			tvDescription.setVisibility(View.VISIBLE);
			tvDescription.setText(desp);
		}
		
		String channel = getIntent().getStringExtra("port_channel");
		if(StringUtils.isNullOrEmpty(channel)){
			tvChannel.setText("");
			tvChannel.setVisibility(View.GONE);
		}else{
			tvChannel.setVisibility(View.VISIBLE);
			tvChannel.setText(channel);
		}
		Logger.d("进出港:"+channel);
		
		
		// -1 is the fallback when an extra is missing. For lng, -1 lies outside the accepted
		// range, so a missing longitude skips the request.
		lat = getIntent().getDoubleExtra("port_lat", -1);
		lng = getIntent().getDoubleExtra("port_lng", -1);
		Logger.d("经纬度:"+lat+","+lng);
		
		
		// Only latitude -90..90 with longitude 0..180 leads to a request. Out-of-range values or
		// no network leave the weather area empty and show no message.
		if(lat < -90 || lat > 90||lng < 0 || lng > 180){
			
		}else{
			if(NetUtil.isNetworkAvailable(mContext))
				requestPortWeather();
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
	
	private void showWeather(PortWeather weather) {
		if(weather != null){
			List<KeyValue> lvList = weather.getReal();
			if(lvList != null && !lvList.isEmpty()){
				// Old real-time rows are removed first, while the forecast loop below only
				// appends.
				llRealHolder.removeAllViews();
				int listSize = lvList.size();
				// Items go two to a row. For example, 5 items give size 3 with rows (0,1), (2,3)
				// and (4, null), while 4 items give rows (0,1) and (2,3).
				int size = listSize / 2;
				boolean isEven = true;
				if(listSize % 2 == 0){
					isEven = true;
				}else{
					size++;
					isEven = false;
				}
				for (int i = 0; i < size; i++) {
					PortRealView prv = new PortRealView(mContext);
					if(!isEven && i == size - 1){
						prv.setData(lvList.get(i*2), null);
					}else{
						prv.setData(lvList.get(i*2), lvList.get(i*2+1));
					}
					llRealHolder.addView(prv);
				}
			}

			List<Forecast> listForecast = weather.getForecasts();
			if(listForecast != null && !listForecast.isEmpty()){
				for (Forecast forecast : listForecast) {
					PortForecastWeatherView pfwv = new PortForecastWeatherView(mContext);
					pfwv.setData(forecast);
					llForecastHolder.addView(pfwv);
				}
			}
		}
	}

	private void requestPortWeather(){
		SeaService.getInstance().getPortWeather(lat, lng, new PortWeatherCallback() {

			@Override
			public void onSuccess(int code, String msg, String src,
					PortWeather t) {
				// A successful call that returns no data is shown as the no-weather toast.
				if(t == null){
					mHandler.sendEmptyMessage(MESSAGE_PORT_EMPTY);
				}else{
					mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_PORT_SUCCESS, t));
				}
			}

			@Override
			public void onFailed(int code, String msg, String src) {
				// Traced from 0: each failure adds 1 and retries until a failure finds
				// mCurrentTimes at 6. That is the seventh attempt, and it reports msg, or a
				// default text when msg is empty.
				if(mCurrentTimes > MAX_RETRY_TIMES){
					mCurrentTimes = 0;
					String str = msg;
					if(StringUtils.isNullOrEmpty(msg)){
						str = "获取港口天气失败";
					}
					mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_PORT_FAILED, str));
				}else{
					mCurrentTimes++;
					requestPortWeather();
				}
			}
		});
	}
	
}
