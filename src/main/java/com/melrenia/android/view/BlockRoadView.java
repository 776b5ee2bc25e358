/*
 * Shows a road-closure record. setData fills the name, direction, milestone, start time and reason
 * from a BlockRoad. The close icon sends EVENT_CLOSE through the parent's dispatchViewClickEvent.
 * Views are looked up in the initView hook, and the click is wired in initEvent.
 */
package com.melrenia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.vo.BlockRoad;
import com.melrenia.android.typhoon.view.base.BaseLinearLayout;
import com.melrenia.android.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BlockRoadView extends BaseLinearLayout {
	public final static int EVENT_CLOSE = 10099;
	private TextView tvName;
	private TextView tvMileage;
	private TextView tvTime;
	private TextView tvDirection;
	private TextView tvDescription;
	private ImageView ivClose;
	public BlockRoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BlockRoadView(Context context) {
		super(context);
	}

	public BlockRoadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void initView() {
		tvName = findView(R.id.tv_road_name);
		tvDirection = findView(R.id.tv_road_direction);
		tvMileage = findView(R.id.tv_road_mileage);
		tvTime = findView(R.id.tv_road_start_time);
		tvDescription = findView(R.id.tv_road_description);
		ivClose = findView(R.id.tv_road_close);
	}

	@Override
	protected void initEvent() {
		ivClose.setOnClickListener(this);
	}
	
	@Override
	protected void initData() {

	}

	@Override
	protected int getLayout() {
		return R.layout.view_block_road;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_road_close:
			dispatchViewClickEvent(EVENT_CLOSE);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Every label is first reset to its bare prefix, so missing fields, or a null road, show only
	 * the label and not old values.
	 */
	public void setData(BlockRoad road){
		tvName.setText("名称");
		tvDirection.setText("方向：");
		tvMileage.setText("桩号：");
		tvTime.setText("开始时间：");
		tvDescription.setText("原因：");
		if (road != null) {
			String name = road.getRoad();
			if (!StringUtils.isNullOrEmpty(name)) {
				tvName.setText(name);
			}
			String direction = road.getDirection();
			if (!StringUtils.isNullOrEmpty(direction)) {
				tvDirection.setText("方向：" + direction);
			}
			String mileage = road.getMilestone();
			if (!StringUtils.isNullOrEmpty(mileage)) {
				// Adds a metre suffix, e.g. 1200 shows as 桩号：1200米.
				tvMileage.setText("桩号：" + mileage + "米");
			}
			long time = road.getBeginTime();
			// Zero or less counts as unset; otherwise the value is read as epoch milliseconds and
			// formatted as year-month-day hour:minute in the device time zone.
			if (time > 0) {
				tvTime.setText("开始时间："
						+ new SimpleDateFormat("yyyy-MM-dd HH:mm")
								.format(new Date(time)));
			}
			String description = road.getDes();
			// The reason is shown without a prefix, and its row is hidden when empty; with a null
			// road, the row keeps its earlier visibility.
			if (!StringUtils.isNullOrEmpty(description)) {
				tvDescription.setText(description);
				tvDescription.setVisibility(View.VISIBLE);
			} else {
				tvDescription.setVisibility(View.GONE);
			}
		}
	}
}
