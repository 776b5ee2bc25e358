/*
 * Fills one list row per SeaPort of a ship's travel plan, showing arrival and departure times,
 * stay length, port name and weather fields. getView inflates a row only when no view is passed in
 * and caches its child views in a ViewHolder stored as the view's tag; on reuse it takes the
 * holder back from the tag. Every field is then rewritten from the item at that position, so a
 * recycled row keeps nothing from its last item. The row's place in the list decides which
 * separator and which state marker are shown: first, last or in between.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ShipTravelPlanAdapter extends AbstractBaseAdapter<SeaPort> {

	public ShipTravelPlanAdapter(Context ctx, List<SeaPort> items) {
		super(ctx, items);
	}

	@SuppressLint({ "InflateParams", "SimpleDateFormat" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_ship_emulator_detail, null);
			// mView is set before the findView lookups below and is replaced by each newly
			// inflated row.
			mView = convertView;
			holder.tvDate = (TextView) findView(R.id.tv_ship_item_date);
			holder.tvTime = (TextView) findView(R.id.tv_ship_item_time);
			holder.llStart = (LinearLayout) findView(R.id.ll_ship_separator_start);
			holder.llPass = (LinearLayout) findView(R.id.ll_ship_separator_pass);
			holder.llEnd = (LinearLayout) findView(R.id.ll_ship_separator_end);
			holder.tvName = (TextView) findView(R.id.tv_ship_item_name);

			holder.tvVis = (TextView) findView(R.id.tv_ship_item_vis);
			holder.tvTemp = (TextView) findView(R.id.tv_ship_item_temp);
			holder.tvWaveHeight = (TextView) findView(R.id.tv_ship_item_wave_h);
			holder.tvWaveDirection = (TextView) findView(R.id.tv_ship_item_wave_d);
			holder.tvWv = (TextView) findView(R.id.tv_ship_item_wv);
			holder.tvWD = (TextView) findView(R.id.tv_ship_item_wd);
			holder.tvRain = (TextView) findView(R.id.tv_ship_item_rain);

			holder.llStateStart = (LinearLayout) findView(R.id.ll_ship_modify_start);
			holder.llStateDock = (LinearLayout) findView(R.id.ll_ship_modify_pass);
			holder.llStateRepair = (LinearLayout) findView(R.id.ll_ship_modify_rest);
			holder.llStateArrive = (LinearLayout) findView(R.id.ll_ship_modify_end);

			holder.tvArriveDate = (TextView) findView(R.id.tv_ship_item_arrive_date);
			holder.tvArriveTime = (TextView) findView(R.id.tv_ship_item_arrive_time);
			holder.tvLeaveTime = (TextView) findView(R.id.tv_ship_item_leave_time);
			// The tag carries the holder to later calls that receive this view as convertView, so
			// those calls skip the lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SeaPort port = (SeaPort) mItems.get(position);

		/** 设置出港时间 **/
		/* 预计出港 */
		long time = port.getTime();
		// A time of zero or less blanks both departure fields, and the arrival fields below use
		// the same check, so a positive stay alone shows no times.
		if (time <= 0) {
			holder.tvDate.setText("");
			holder.tvTime.setText("");
		} else {
			// Departure is arrival plus stay, both in milliseconds as Date expects. For example,
			// an arrival at 08:00 with a stay of 7,200,000 shows 10:00, and the date rolls over if
			// the sum passes midnight.
			Date date = new Date(port.getTime() + port.getStay());
			SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
			holder.tvDate.setText(sdf0.format(date));
			holder.tvTime.setText(sdf1.format(date));
		}

		/** 设置停留时间 **/
		/* 预计入港 */
		if (time <= 0) {
			holder.tvArriveDate.setText("");
			holder.tvArriveTime.setText("");
		} else {
			Date date = new Date(port.getTime());
			SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
			holder.tvArriveDate.setText(sdf0.format(date));
			holder.tvArriveTime.setText(sdf1.format(date));
		}
		/* 停留时间 */
		long stay = port.getStay();
		// A stay of zero or less shows the literal 0 instead of calling TimeUtils.getTimeStr2.
		if (stay <= 0) {
			holder.tvLeaveTime.setText("0");
		} else {
			holder.tvLeaveTime.setText(TimeUtils.getTimeStr2(stay));
		}

		/** 设置线段 **/
		if (position == 0) {
			// Position 0 is tested first, so a one-item list shows only the start separator. With
			// four items, row 0 gets start, rows 1 and 2 get pass, and row 3 gets end.
			holder.llStart.setVisibility(View.VISIBLE);
			holder.llPass.setVisibility(View.GONE);
			holder.llEnd.setVisibility(View.GONE);
		} else {
			if (position == (mItems.size() - 1)) {
				holder.llStart.setVisibility(View.GONE);
				holder.llPass.setVisibility(View.GONE);
				holder.llEnd.setVisibility(View.VISIBLE);
			} else {
				holder.llStart.setVisibility(View.GONE);
				holder.llPass.setVisibility(View.VISIBLE);
				holder.llEnd.setVisibility(View.GONE);
			}
		}

		/** 设置港口名称 **/
		String name = port.getPortName();
		// A null or empty port name falls back to a fixed placeholder label.
		if (StringUtils.isNullOrEmpty(name)) {
			holder.tvName.setText("无名经过点");
		} else {
			holder.tvName.setText(name);
		}

		// All four state markers are hidden first so a recycled row drops its earlier marker; the
		// repair marker is not made visible anywhere below.
		holder.llStateStart.setVisibility(View.GONE);
		holder.llStateRepair.setVisibility(View.GONE);
		holder.llStateDock.setVisibility(View.GONE);
		holder.llStateArrive.setVisibility(View.GONE);

		/** 设置事件 **/
		if (position == 0) {
			/** 开始 **/
			holder.llStateStart.setVisibility(View.VISIBLE);
		} else {
			// This uses the same position rule as the separators: the last row gets the arrive
			// marker and middle rows the dock marker, while a single-row list keeps the start
			// marker.
			if (position == (mItems.size() - 1)) {
				holder.llStateArrive.setVisibility(View.VISIBLE);
			} else {
				holder.llStateDock.setVisibility(View.VISIBLE);
			}
		}

		String temps = port.getTemperature();
		// Each weather field keeps its label even when the value is null or empty, so a row always
		// shows every label.
		if (StringUtils.isNullOrEmpty(temps)) {
			holder.tvTemp.setText("温度：");
		} else {
			holder.tvTemp.setText("温度：" + temps);
		}

		String vis = port.getVis();
		// A missing visibility falls back to a fixed 9999-metre text only when a temperature is
		// present; with no temperature either, only the label is shown.
		if (StringUtils.isNullOrEmpty(vis)) {
			if (StringUtils.isNullOrEmpty(temps)) {
				holder.tvVis.setText("能见度：");
			} else {
				holder.tvVis.setText("能见度：9999米");
			}
		} else {
			holder.tvVis.setText("能见度：" + vis);
		}

		String waveh = port.getWaveHeight();
		if (StringUtils.isNullOrEmpty(waveh)) {
			holder.tvWaveHeight.setText("浪高：");
		} else {
			holder.tvWaveHeight.setText("浪高：" + waveh);
		}

		String waved = port.getWaveDirection();
		if (StringUtils.isNullOrEmpty(waved)) {
			holder.tvWaveDirection.setText("浪向：");
		} else {
			holder.tvWaveDirection.setText("浪向：" + waved);
		}

		String winfv = port.getWv();
		if (StringUtils.isNullOrEmpty(winfv)) {
			holder.tvWv.setText("风力：");
		} else {
			holder.tvWv.setText("风力：" + winfv);
		}

		String winfd = port.getWd();
		if (StringUtils.isNullOrEmpty(winfd)) {
			holder.tvWD.setText("风向：");
		} else {
			holder.tvWD.setText("风向：" + winfd);
		}

		String rain = port.getPrecipitation();
		if (StringUtils.isNullOrEmpty(rain)) {
			holder.tvRain.setText("降水量：");
		} else {
			holder.tvRain.setText("降水量：" + rain);
		}
		return convertView;
	}

	/**
	 * Holds the child views found once per inflated row so that rebinding a recycled row needs no
	 * lookups.
	 */
	private static class ViewHolder {
		private TextView tvDate, tvTime;
		private LinearLayout llStart, llPass, llEnd;
		private TextView tvName, tvVis, tvTemp, tvWaveHeight, tvWaveDirection, tvWv, tvWD, tvRain;
		private LinearLayout llStateStart, llStateDock, llStateRepair, llStateArrive;
		private TextView tvArriveDate, tvArriveTime, tvLeaveTime;
	}
}
