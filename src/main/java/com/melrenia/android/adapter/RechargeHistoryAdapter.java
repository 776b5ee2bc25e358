/*
 * Binds recharge records into adapter_recharge_history rows with a title taken from the payment
 * method, the amount, the payment time and a success or failure result. As in the consumption
 * list, every field is blanked first and then filled only for valid values, so reused rows never
 * keep old data and a null record stays blank.
 */
package com.melrenia.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrenia.android.adapter.base.AbstractBaseAdapter;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.vo.RechargeHistory;
import com.melrenia.android.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RechargeHistoryAdapter extends
		AbstractBaseAdapter<RechargeHistory> {

	public RechargeHistoryAdapter(Context context, List<RechargeHistory> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_recharge_history,
					null);
			mView = convertView;
			viewHolder.tvMoney = findView(R.id.tv_recharge_money);
			viewHolder.tvResult = findView(R.id.tv_recharge_result);
			viewHolder.tvTime = findView(R.id.tv_recharge_time);
			viewHolder.tvTitle = findView(R.id.tv_recharge_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvMoney.setText("");
		viewHolder.tvResult.setText("");
		viewHolder.tvTime.setText("");
		viewHolder.tvTitle.setText("");
		RechargeHistory rechargeHistory = mItems.get(position);
		if (rechargeHistory != null) {
			String payMethod = rechargeHistory.getPayMethod();
			if (!StringUtils.isNullOrEmpty(payMethod)) {
				// Two method codes, compared case-insensitively, map to their own titles; any
				// other non-empty code gives an empty title, while a null or empty code gives the
				// generic recharge title.
				if (payMethod.equalsIgnoreCase("ALIPAY")) {
					viewHolder.tvTitle.setText("支付宝充值");
				} else if (payMethod.equalsIgnoreCase("WCPAY")) {
					viewHolder.tvTitle.setText("微信充值");
				} else {
					viewHolder.tvTitle.setText("");
				}
			} else {
				viewHolder.tvTitle.setText("充值");
			}

			float number = rechargeHistory.getNumber();
			// Unlike the consumption list, zero is not shown; for 12 the text is the currency
			// prefix followed by 12.00 and the unit.
			if (number > 0) {
				viewHolder.tvMoney
						.setText("￥:" + String.format("%.2f元", number));
			}
			long payTime = rechargeHistory.getPayTime();
			// Epoch milliseconds, formatted in the device's default time zone; values of zero or
			// less stay blank.
			if (payTime > 0) {
				viewHolder.tvTime.setText(new SimpleDateFormat(
						"yyyy-MM-dd HH:mm").format(new Date(payTime)));
			}
			boolean status = rechargeHistory.isStatus();
			// The result text and colour are both set in each branch so a recycled row never keeps
			// the colour of the other state.
			if (status) {
				viewHolder.tvResult.setText("成功");
				viewHolder.tvResult.setTextColor(mContext.getResources()
						.getColor(R.color.recharge_success));
			} else {
				viewHolder.tvResult.setText("失败");
				viewHolder.tvResult.setTextColor(mContext.getResources()
						.getColor(R.color.recharge_failed));
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		private TextView tvTitle;
		private TextView tvResult;
		private TextView tvMoney;
		private TextView tvTime;
	}
}
