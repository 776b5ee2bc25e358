/*
 * Panel for one sea-area weather report. changeData copies the title, publish time, content and
 * publishing department of an OceanWeather into four text views. The close icon reports
 * EVENT_CLOSE to the registered listener. Each constructor inflates the layout and wires the close
 * click.
 */
package com.melrenia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrenia.android.bean.vo.OceanWeather;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.util.StringUtils;

public class AreaWeatherMessageView extends LinearLayout implements
		View.OnClickListener {

	public final static int EVENT_CLOSE = 1;

	public static interface OnViewClickListener {
		public void onViewClick(int eventType);
	}

	private TextView tvTitle;
	private TextView tvContent;
	private TextView tvTime;
	private TextView tvPublish;
	private ImageView ivClose;
	private View mView;
	private Context mContext;
	private OnViewClickListener mListener;

	public AreaWeatherMessageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public AreaWeatherMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AreaWeatherMessageView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		// Inflating into this view makes the layout's children its own, so findView searches them.
		mView = inflate(mContext, R.layout.view_sea_area_message, this);
		tvTitle = findView(R.id.tv_sea_area_title);
		tvContent = findView(R.id.tv_sea_area_content);
		tvTime = findView(R.id.tv_sea_area_time);
		tvPublish = findView(R.id.tv_sea_area_publish);
		ivClose = findView(R.id.iv_sea_area_close);
		ivClose.setOnClickListener(this);
	}

	/**
	 * Unchecked cast: the assigned type must match the layout's view, or a ClassCastException
	 * follows.
	 */
	private <T extends View> T findView(int id) {
		return (T) mView.findViewById(id);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_sea_area_close:
			dispatchViewClickEvent(EVENT_CLOSE);
			break;
		default:
			break;
		}
	}

	/**
	 * Each field falls back to an empty string when null or empty, so a reused panel never keeps
	 * text from an earlier report; weather itself must be non-null.
	 */
	public void changeData(OceanWeather weather) {
		String title = weather.getTitle();
		if (!StringUtils.isNullOrEmpty(title)){
			tvTitle.setText(title);
		}else{
			tvTitle.setText("");
		}
		String time = weather.getPublisTime();
		if (!StringUtils.isNullOrEmpty(time)) {
			tvTime.setText(time);
		}else{
			tvTime.setText("");
		}
		String content = weather.getContent();
		if (!StringUtils.isNullOrEmpty(content)) {
			tvContent.setText(content);
		}else{
			tvContent.setText("");
		}
		String publisher = weather.getPublishDepartment();
		if (!StringUtils.isNullOrEmpty(publisher)) {
			tvPublish.setText(publisher);
		}else{
			tvPublish.setText("");
		}
	}

	public void setOnViewClickListener(OnViewClickListener l) {
		mListener = l;
	}

	private void dispatchViewClickEvent(int eventType) {
		// With no listener set, the close tap is dropped.
		if (mListener != null) {
			mListener.onViewClick(eventType);
		}
	}
}
