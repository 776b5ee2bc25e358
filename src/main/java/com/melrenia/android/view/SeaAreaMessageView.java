/*
 * Shows the title, text, time and issuing body of a sea-area forecast in an inflated layout with a
 * close icon. Every constructor goes through init, which inflates the layout and wires the icon to
 * this view's onClick. A click on the icon becomes EVENT_CLOSE and is passed to the listener given
 * to setOnViewClickListener, if one is set. changeData copies fields from an OceanForecast into
 * the text views.
 */
package com.melrenia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrenia.android.bean.vo.OceanForecast;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.util.StringUtils;

/**
 * 
 * 提供海区信息展示View
 * 
 * @file SeaAreaMessageView.java
 * 
 */

public class SeaAreaMessageView extends LinearLayout implements View.OnClickListener {

	/**
	 * 关闭事件
	 */
	public static final int EVENT_CLOSE = 1;

	private Context mContext;

	private View mView;

	private ImageView ivClose;
	private TextView tvTitle;
	private TextView tvContent;
	private TextView tvTime;
	private TextView tvPublish;

	public SeaAreaMessageView(Context context) {
		super(context);
		init(context);
	}

	public SeaAreaMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SeaAreaMessageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.mContext = context;
		// Inflating with this view as root returns this view, so findView searches its own
		// inflated children.
		mView = inflate(mContext, R.layout.view_sea_area_message, this);

		tvTitle = (TextView) findView(R.id.tv_sea_area_title);
		tvContent = (TextView) findView(R.id.tv_sea_area_content);
		tvTime = (TextView) findView(R.id.tv_sea_area_time);
		tvPublish = (TextView) findView(R.id.tv_sea_area_publish);
		ivClose = (ImageView) findView(R.id.iv_sea_area_close);

		ivClose.setOnClickListener(this);
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T findView(int id) {
		return (T) mView.findViewById(id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_sea_area_close:
			dispatchViewClickEvent(EVENT_CLOSE);
			break;
		}
	}

	/**
	 * 添加数据
	 * 
	 * @param data
	 */
	public void changeData(OceanForecast data) {
		// Null or empty fields are skipped rather than cleared, so a view keeps the text of an
		// earlier forecast when the new one lacks that field; data itself must not be null.
		String title = data.getTitle();
		if (!StringUtils.isNullOrEmpty(title)) {
			tvTitle.setText(title);
		}
		String time = data.getTime();
		if (!StringUtils.isNullOrEmpty(time)) {
			tvTime.setText(time);
		}
		String content = data.getText();
		if (!StringUtils.isNullOrEmpty(content)) {
			tvContent.setText(content);
		}
		String publish = data.getPublishUnit();
		if (!StringUtils.isNullOrEmpty(publish)) {
			tvPublish.setText(publish);
		}
	}

	/**
	 * 
	 * 设置当前view的点击事件监听器
	 * 
	 * @param listener
	 */
	public void setOnViewClickListener(OnViewClickListener listener) {
		this.mListener = listener;
	}

	private OnViewClickListener mListener;

	/**
	 * 
	 * view点击事件监听器
	 * 
	 * @file SeaAreaMessageView.java
	 * 
	 */
	public interface OnViewClickListener {
		/**
		 * 
		 * @param event
		 *            {@link #EVENT_CLOSE}
		 */
		void onViewClick(int event);
	}

	/**
	 * With no listener set, the close click is dropped.
	 */
	private void dispatchViewClickEvent(int event) {
		if (mListener != null) {
			mListener.onViewClick(event);
		}
	}

}
