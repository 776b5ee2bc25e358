/*
 * Backs a list of sea ports in a ship plan. Each row shows a port's departure and arrival time,
 * the weather fields, and year/month/day/hour/minute steppers that move the departure time. The
 * constructor builds one Item per SeaPort, holding stay and departure millis. getView reads those
 * Items, and the listeners it attaches change them, copy the new stays back into the SeaPort list
 * and call notifyDataSetChanged to redraw. Moving one port's departure shifts every later port's
 * times by the same amount, and getArriveTimes reads the resulting arrival times back out.
 */
package com.melrenia.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrenia.android.adapter.base.AbstractBaseAdapter;
import com.melrenia.android.bean.vo.SeaPort;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.util.StringUtils;
import com.melrenia.android.util.TimeUtils;
import com.melrenia.android.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ShipPlanModifyAdapterNew extends AbstractBaseAdapter<SeaPort>{

	/**
	 * One Item per SeaPort, at the same index; getView and the listeners look up both lists by
	 * position, so the two must stay the same length.
	 */
	private List<Item> items;
	/**
	 * 保存原始信息和更改的信息
	 */
	public ShipPlanModifyAdapterNew(Context context, List<SeaPort> datas) {
		super(context, datas);
		int size = datas.size();
		items = new ArrayList<>(size);
		// datas must hold at least one port, since get(0) throws on an empty list. current is the
		// departure time: a time of 10:00 with a stay of 2h gives current 12:00.
		Item item1 = new Item();
		item1.add = datas.get(0).getStay();
		item1.current = datas.get(0).getTime() + item1.add;
		item1.origin = datas.get(0).getTime();
		items.add(item1);
		for (int i = 1; i < size; i++) {
			Item item = new Item();
			item.add = datas.get(i).getStay();
			item.current = datas.get(i).getTime() + item.add;
			item.origin = datas.get(i).getTime();
			items.add(item);
		}
	}
	
	/**
	 * Returns each port's arrival time as current minus add, in list order; current 12:00 with add
	 * 2h yields 10:00. After a stepper change on an earlier port, the later ports' values here
	 * come out shifted.
	 */
	public List<Long> getArriveTimes(){
		List<Long> result = new ArrayList<Long>(items.size());
		for(Item item : items){
			result.add(item.current - item.add);
		}
		return result;
	}
	
	@Override
	@SuppressLint({"InflateParams", "SimpleDateFormat"})
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The views and holder are built only when no recycled row is passed in; a recycled row
		// reuses the holder stored in its tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_ship_plan_modify_new, null);
			// mView is assigned the freshly inflated row before the findView lookups below.
			mView = convertView;
			holder.tvDate = (TextView) findView(R.id.tv_ship_item_date);
			holder.tvTime = (TextView) findView(R.id.tv_ship_item_time);
			holder.llStartSep = (LinearLayout) findView(R.id.ll_ship_separator_start);
			holder.llPassSep = (LinearLayout) findView(R.id.ll_ship_separator_pass);
			holder.llEndSep = (LinearLayout) findView(R.id.ll_ship_separator_end);
			holder.llStart = (LinearLayout) findView(R.id.ll_ship_modify_start);
			holder.llRepair = (LinearLayout) findView(R.id.ll_ship_modify_rest);
			holder.llDock = (LinearLayout) findView(R.id.ll_ship_modify_pass);
			holder.llEnd = (LinearLayout) findView(R.id.ll_ship_modify_end);
			holder.tvName = (TextView) findView(R.id.tv_ship_modify_name);
			holder.tvVis = (TextView) findView(R.id.tv_ship_item_vis);
			holder.tvTemp = (TextView) findView(R.id.tv_ship_item_temp);
			holder.tvWaveHeight = (TextView) findView(R.id.tv_ship_item_wave_h);
			holder.tvWaveDirection = (TextView) findView(R.id.tv_ship_item_wave_d);
			holder.tvWv = (TextView) findView(R.id.tv_ship_item_wv);
			holder.tvWD = (TextView) findView(R.id.tv_ship_item_wd);
			holder.tvRain = (TextView) findView(R.id.tv_ship_item_rain);
			holder.tvYear = (TextView) findView(R.id.tv_ship_modify_year);
			holder.tvMonth = (TextView) findView(R.id.tv_ship_modify_month);
			holder.tvDay = (TextView) findView(R.id.tv_ship_modify_day);
			holder.tvHour = (TextView) findView(R.id.tv_ship_modify_hour);
			holder.tvMinute = (TextView) findView(R.id.tv_ship_modify_munite);
			holder.llYearAdd = (LinearLayout) findView(R.id.ll_ship_modify_year_add);
			holder.llYearSub = (LinearLayout) findView(R.id.ll_ship_modify_year_sub);
			holder.llMonthAdd = (LinearLayout) findView(R.id.ll_ship_modify_month_add);
			holder.llMonthSub = (LinearLayout) findView(R.id.ll_ship_modify_month_sub);
			holder.llDayAdd = (LinearLayout) findView(R.id.ll_ship_modify_day_add);
			holder.llDaySub = (LinearLayout) findView(R.id.ll_ship_modify_day_sub);
			holder.llHourAdd = (LinearLayout) findView(R.id.ll_ship_modify_hour_add);
			holder.llHourSub = (LinearLayout) findView(R.id.ll_ship_modify_hour_sub);
			holder.llMinuteAdd = (LinearLayout) findView(R.id.ll_ship_modify_munite_add);
			holder.llMinuteSub = (LinearLayout) findView(R.id.ll_ship_modify_munite_sub);
			holder.llExpectHolder = (LinearLayout) findView(R.id.tv_ship_item_expect_holder);
			holder.tvExpectDate = (TextView) findView(R.id.tv_ship_item_expect_date);
			holder.tvExpectTime = (TextView) findView(R.id.tv_ship_item_expect_time);
			holder.tvNavigate = (TextView) findView(R.id.tv_ship_item_cost_time);
			holder.tvStay = (TextView) findView(R.id.tv_ship_item_stay_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		SeaPort item = mItems.get(position);
		// The main date and time show the departure (current); a non-positive value falls back to
		// the present time.
		long currentTime = items.get(position).current;
		if(currentTime <= 0){
			currentTime = System.currentTimeMillis();
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(currentTime);
		holder.tvDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
		holder.tvTime.setText(new SimpleDateFormat("HH:mm").format(calendar.getTime()));

		// The first row has no expected arrival, so its holder is hidden.
		holder.llExpectHolder.setVisibility(position != 0 ? View.VISIBLE : View.GONE);
		// The arrival time is departure minus stay.
		long expectTime = items.get(position).current - items.get(position).add;
		if(expectTime <= 0){
			expectTime = System.currentTimeMillis();
		}
		Calendar calendar0 = Calendar.getInstance();
		calendar0.setTimeInMillis(expectTime);
		holder.tvExpectDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(calendar0.getTime()));
		holder.tvExpectTime.setText(new SimpleDateFormat("HH:mm").format(calendar0.getTime()));

		if(position == 0) {
			holder.tvNavigate.setText("0分钟");
			holder.tvNavigate.setVisibility(View.INVISIBLE);
		}else {
			// This is the time from the first port's arrival to this port's arrival: (current_p -
			// add_p) - (current_0 - add_0). For example, the first port arrives at 08:00 with a 1h
			// stay (current 09:00), and this port has current 15:00 with a 2h stay, giving 13:00 -
			// 08:00 = 5h.
			holder.tvNavigate.setText(TimeUtils.getTimeStr2(items.get(position).current + items.get(0).add- items.get(0).current - items.get(position).add));
			holder.tvNavigate.setVisibility(View.VISIBLE);
		}
		long stayTime = items.get(position).add;
		if(stayTime == 0){
			holder.tvStay.setText("0分钟");
		}else{
			holder.tvStay.setText(TimeUtils.getTimeStr2(stayTime));
		}
		// All separators are reset first because a recycled row keeps its earlier visibility. The
		// first row shows start, the last shows end and the others show pass; a one-row list shows
		// start.
		holder.llStartSep.setVisibility(View.GONE);
		holder.llPassSep.setVisibility(View.GONE);
		holder.llEndSep.setVisibility(View.GONE);
		int size = mItems.size();
		if(position==0){
			holder.llStartSep.setVisibility(View.VISIBLE);
		}else if(position==size-1){
			holder.llEndSep.setVisibility(View.VISIBLE);
		}else{
			holder.llPassSep.setVisibility(View.VISIBLE);
		}
		String tvContent = item.getPortName();
		if (StringUtils.isNullOrEmpty(tvContent)) {
			holder.tvName.setText("");
		} else {
			holder.tvName.setText(tvContent);
		}

		// The same first/last/middle pattern applies here; llRepair is never made visible.
		holder.llStart.setVisibility(View.GONE);
		holder.llRepair.setVisibility(View.GONE);
		holder.llDock.setVisibility(View.GONE);
		holder.llEnd.setVisibility(View.GONE);
		if (position == 0) {
			holder.llStart.setVisibility(View.VISIBLE);
		} else if (position == mItems.size() - 1) {
			holder.llEnd.setVisibility(View.VISIBLE);
		} else {
			holder.llDock.setVisibility(View.VISIBLE);
		}
		tvContent = item.getTemperature();
		if (StringUtils.isNullOrEmpty(tvContent)) {
			holder.tvTemp.setText("温度：");
		} else {
			holder.tvTemp.setText("温度：" + tvContent);
		}
		tvContent = item.getVis();
		// When visibility is empty but a temperature is present, a fixed 9999米 is shown; when both
		// are empty, only the label appears.
		if (StringUtils.isNullOrEmpty(tvContent)) {
			if(StringUtils.isNullOrEmpty(item.getTemperature())) {
				holder.tvVis.setText("能见度：");
			} else {
				holder.tvVis.setText("能见度：9999米");				
			}
		} else {
			holder.tvVis.setText("能见度：" + tvContent);
		}
		tvContent = item.getWaveHeight();
		if (StringUtils.isNullOrEmpty(tvContent)) {
			holder.tvWaveHeight.setText("浪高：");
		} else {
			holder.tvWaveHeight.setText("浪高：" + tvContent);
		}

		tvContent = item.getWaveDirection();
		if (StringUtils.isNullOrEmpty(tvContent)) {
			holder.tvWaveDirection.setText("浪向：");
		} else {
			holder.tvWaveDirection.setText("浪向：" + tvContent);
		}

		tvContent = item.getWv();
		if (StringUtils.isNullOrEmpty(tvContent)) {
			holder.tvWv.setText("风力：");
		} else {
			holder.tvWv.setText("风力：" + tvContent);
		}

		tvContent = item.getWd();
		if (StringUtils.isNullOrEmpty(tvContent)) {
			holder.tvWD.setText("风向：");
		} else {
			holder.tvWD.setText("风向：" + tvContent);
		}

		tvContent = item.getPrecipitation();
		if (StringUtils.isNullOrEmpty(tvContent)) {
			holder.tvRain.setText("降水量：");
		} else {
			holder.tvRain.setText("降水量：" + tvContent);
		}
		// calendar0 is reused for the steppers, which show the raw departure time without the
		// fallback to now. Calendar.MONTH is zero-based, hence the +1.
		calendar0.setTimeInMillis(items.get(position).current);
		holder.tvYear.setText(calendar0.get(Calendar.YEAR) + "");
		holder.tvMonth.setText(calendar0.get(Calendar.MONTH) + 1 + "");
		holder.tvDay.setText(calendar0.get(Calendar.DAY_OF_MONTH) + "");
		holder.tvHour.setText(calendar0.get(Calendar.HOUR_OF_DAY) + "");
		holder.tvMinute.setText(calendar0.get(Calendar.MINUTE) + "");
		// The listeners are set on every bind because a recycled row may now stand for a different
		// position, and each listener captures the position it was built with.
		holder.llYearAdd.setOnClickListener(getClickListener(Calendar.YEAR, 1, position));
		holder.llYearSub.setOnClickListener(getClickListener(Calendar.YEAR, -1, position));
		holder.llMonthAdd.setOnClickListener(getClickListener(Calendar.MONTH, 1, position));
		holder.llMonthSub.setOnClickListener(getClickListener(Calendar.MONTH, -1, position));
		holder.llDayAdd.setOnClickListener(getClickListener(Calendar.DAY_OF_MONTH, 1, position));
		holder.llDaySub.setOnClickListener(getClickListener(Calendar.DAY_OF_MONTH, -1, position));
		holder.llHourAdd.setOnClickListener(getClickListener(Calendar.HOUR_OF_DAY, 1, position));
		holder.llHourSub.setOnClickListener(getClickListener(Calendar.HOUR_OF_DAY, -1, position));
		holder.llMinuteAdd.setOnClickListener(getClickListener(Calendar.MINUTE, 1, position));
		holder.llMinuteSub.setOnClickListener(getClickListener(Calendar.MINUTE, -1, position));
		return convertView;
	}
	
	private View.OnClickListener getClickListener(final int type, final int sign, final int position) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(items.get(position).current);
				calendar.add(type, sign);
				long currentTime = calendar.getTimeInMillis();
				// diff is measured in millis after Calendar.add, so a month step depends on month
				// length. For example, Jan 31 plus one month lands on the last day of February,
				// giving a diff of 28 or 29 days rather than a fixed amount.
				long diff = currentTime - items.get(position).current;
				long newAdd = items.get(position).add + diff;
				// The stay may not go below zero. With a 30-minute stay, an hour step down gives
				// newAdd of -30 minutes, so a toast is shown and nothing changes. Increments are
				// never rejected.
				if(sign == -1 && newAdd < 0){
					ToastUtil.showShort(mContext, "不能早于原计划时间");
					return;
				}
				items.get(position).add = newAdd;
				int count = mItems.size();
				// This port and every later one have their departure moved by diff. Later ports
				// keep their own stay, so their arrival times move by diff too.
				for(int i=position;i<count;i++){
					items.get(i).current = items.get(i).current + diff;
				}
				// Every stay is written back into its SeaPort, so code reading getStay sees the
				// edits.
				for(int i=0;i<count;i++){
					mItems.get(i).setStay(items.get(i).add);
				}
				notifyDataSetChanged();
			}
		};
	}
	
	/**
	 * Caches one row's views and is stored as the row's tag.
	 */
	private static class ViewHolder {
		private TextView tvDate;
		private TextView tvTime;
		private LinearLayout llStartSep;
		private LinearLayout llPassSep;
		private LinearLayout llEndSep;
		private LinearLayout llStart;
		private LinearLayout llRepair;
		private LinearLayout llDock;
		private LinearLayout llEnd;
		private TextView tvName;
		private TextView tvVis;
		private TextView tvTemp;
		private TextView tvWaveHeight;
		private TextView tvWaveDirection;
		private TextView tvWv;
		private TextView tvWD;
		private TextView tvRain;
		private TextView tvYear;
		private TextView tvMonth;
		private TextView tvDay;
		private TextView tvHour;
		private TextView tvMinute;
		private LinearLayout llYearAdd;
		private LinearLayout llYearSub;
		private LinearLayout llMonthAdd;
		private LinearLayout llMonthSub;
		private LinearLayout llDayAdd;
		private LinearLayout llDaySub;
		private LinearLayout llHourAdd;
		private LinearLayout llHourSub;
		private LinearLayout llMinuteAdd;
		private LinearLayout llMinuteSub;
		private LinearLayout llExpectHolder;
		private TextView tvExpectDate;
		private TextView tvExpectTime;
		private TextView tvNavigate;
		private TextView tvStay;
	}
	
	/**
	 * add is the stay in millis and current is the departure in epoch millis (arrival plus add).
	 * origin keeps the time given at construction and is not changed by the listeners.
	 */
	private class Item{
		private long add;
		private long current;
		private long origin;
	}
}
