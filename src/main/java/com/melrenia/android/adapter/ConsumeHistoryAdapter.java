/*
 * Binds consumption records into adapter_consume_history rows, showing the cost item, the amount
 * and the time. Each field is blanked first and then filled only when its value passes a check, so
 * a recycled row never shows data from an earlier record and a null record gives an empty row.
 */
package com.melrenia.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrenia.android.adapter.base.AbstractBaseAdapter;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.vo.ConsumeHistory;
import com.melrenia.android.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ConsumeHistoryAdapter extends
		AbstractBaseAdapter<ConsumeHistory> {

	public ConsumeHistoryAdapter(Context context, List<ConsumeHistory> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.adapter_consume_history, null);
			mView = convertView;
			holder.tvMoney = findView(R.id.tv_consume_money);
			holder.tvTitle = findView(R.id.tv_consume_title);
			holder.tvTime = findView(R.id.tv_consume_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvMoney.setText("");
		holder.tvTitle.setText("");
		holder.tvTime.setText("");
		ConsumeHistory consumeHistory = mItems.get(position);
		if (consumeHistory != null) {
			String costItem = consumeHistory.getCostItem();
			if (!StringUtils.isNullOrEmpty(costItem)) {
				holder.tvTitle.setText(costItem);
			}
			// Zero is still shown; only negative amounts are left blank. For example, 3.5 is
			// written with two decimals as 3.50 between the currency prefix and the suffix.
			float costNumber = consumeHistory.getCostNumber();
			if (costNumber >= 0) {
				holder.tvMoney.setText(String.format("￥:%.2f气象币", costNumber));
			}
			// The time is read as epoch milliseconds and formatted in the device's default time
			// zone; zero or negative values leave the field blank.
			long costTime = consumeHistory.getCostTime();
			if (costTime > 0) {
				holder.tvTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm")
						.format(new Date(costTime)));
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		private TextView tvTitle;
		private TextView tvMoney;
		private TextView tvTime;
	}
}
