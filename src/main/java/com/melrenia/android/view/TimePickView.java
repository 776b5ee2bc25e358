/*
 * A time picker that shows a two-digit hour and minute with plus and minus buttons, plus confirm
 * and cancel. A tap steps once by calling changeTime(type, value). A long press stores which
 * button was held in mPressType and starts a Timer that posts UPDATE messages every 100 ms to
 * mHandler, which applies the step on the UI thread until the finger lifts or the view detaches.
 * Steps change mCal, which drives the display, and, if setCurrent was called, also mCurrent, which
 * is checked against the optional mMin and mMax. Confirm and cancel reach the listener as
 * TYPE_CONFIRM or TYPE_CANCEL.
 */
package com.melrenia.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrenia.android.safenavi.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TimePickView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

	/**
	 * Which button a long press holds; read by TimeTask on each tick.
	 */
	private static final int PRESS_MINUTE_ADD = 1;
	private static final int PRESS_MINUTE_SUB = 2;
	private static final int PRESS_HOUR_ADD = 3;
	private static final int PRESS_HOUR_SUB = 4;
	private static final int PRESS_NO_MATCH = -1;

	public static final int TYPE_CANCEL = 1;
	public static final int TYPE_CONFIRM = 2;

	private static final int UPDATE = 1;

	private OnViewClickListener mListener;

	private Context mContext;
	private View mView;
	private TextView tvHourAdd;
	private TextView tvHourSub;
	private TextView tvMinuteAdd;
	private TextView tvMinuteSub;

	private TextView tvHour;
	private TextView tvMinute;

	private TextView tvConfirm;
	private TextView tvCancel;

	private Timer mTimer;

	/**
	 * Mirror the hour and minute of mCal after each change, for display and the getters.
	 */
	private int mHour = 0;
	private int mMinute = 0;
	private boolean isLongPress = false;
	private int mPressType = PRESS_NO_MATCH;
	/**
	 * Bounds are only checked when mCurrent is set, and compare full date and time, not just time
	 * of day.
	 */
	private Calendar mMax, mMin;
	private Calendar mCal;
	private Calendar mCurrent;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE:
				// 更新
				int type = msg.arg1;
				// arg1 carries the Calendar field and arg2 the signed step, as packed by TimeTask.
				int offset = msg.arg2;
				changeTime(type, offset);
				break;
			default:
				break;
			}
		}
	};

	public TimePickView(Context context) {
		super(context);
		init(context);
	}

	public TimePickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TimePickView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		this.mContext = context;
		initView();
		initEvent();
		initData();
	}

	private void initView() {
		mView = inflate(mContext, R.layout.time_select_view, this);
		tvHourAdd = findView(R.id.tv_time_hour_add);
		tvHourSub = findView(R.id.tv_time_hour_sub);
		tvMinuteAdd = findView(R.id.tv_time_minute_add);
		tvMinuteSub = findView(R.id.tv_time_minute_sub);

		tvHour = findView(R.id.tv_time_hour);
		tvMinute = findView(R.id.tv_time_minute);

		tvConfirm = findView(R.id.tv_time_confirm);
		tvCancel = findView(R.id.tv_time_cancel);
	}

	private void initEvent() {
		tvHourAdd.setOnClickListener(this);
		tvHourSub.setOnClickListener(this);
		tvMinuteAdd.setOnClickListener(this);
		tvMinuteSub.setOnClickListener(this);

		tvConfirm.setOnClickListener(this);
		tvCancel.setOnClickListener(this);

		tvHourAdd.setOnLongClickListener(this);
		tvHourSub.setOnLongClickListener(this);
		tvMinuteAdd.setOnLongClickListener(this);
		tvMinuteSub.setOnLongClickListener(this);

		tvHourAdd.setOnTouchListener(this);
		tvHourSub.setOnTouchListener(this);
		tvMinuteAdd.setOnTouchListener(this);
		tvMinuteSub.setOnTouchListener(this);
	}

	/**
	 * The display starts at 00:00 on the current date.
	 */
	private void initData() {
		Calendar cal = Calendar.getInstance();
		mCal = cal;
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		changeData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_time_minute_add:
			changeTime(Calendar.MINUTE, 1);
			break;
		case R.id.tv_time_minute_sub:
			changeTime(Calendar.MINUTE, -1);
			break;
		case R.id.tv_time_hour_add:
			changeTime(Calendar.HOUR_OF_DAY, 1);
			break;
		case R.id.tv_time_hour_sub:
			changeTime(Calendar.HOUR_OF_DAY, -1);
			break;
		case R.id.tv_time_confirm:
			dispatchEvent(TYPE_CONFIRM);
			break;
		case R.id.tv_time_cancel:
			dispatchEvent(TYPE_CANCEL);
			break;
		default:
			break;
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the release that ends a long press is consumed; every other event returns false, so
		// normal click and long-click handling still runs.
		if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && isLongPress) {
			isLongPress = false;
			closeTimer();
			return true;
		}
		return false;
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning true consumes the long click, so the release does not also fire onClick and
		// add one more step.
		isLongPress = true;
		switch (v.getId()) {
		case R.id.tv_time_minute_add:
			mPressType = PRESS_MINUTE_ADD;
			break;
		case R.id.tv_time_minute_sub:
			mPressType = PRESS_MINUTE_SUB;
			break;
		case R.id.tv_time_hour_add:
			mPressType = PRESS_HOUR_ADD;
			break;
		case R.id.tv_time_hour_sub:
			mPressType = PRESS_HOUR_SUB;
			break;
		default:
			break;
		}
		changeTime();
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		closeTimer();
		isLongPress = false;
		super.onDetachedFromWindow();
	}

	private void closeTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	private void changeTime() {
		// Closing first keeps at most one repeat timer alive.
		closeTimer();
		mTimer = new Timer();
		TimeTask mTask = new TimeTask();
		// Steps once right away and then every 100 ms, until closeTimer on ACTION_UP or ACTION_CANCEL.
		mTimer.schedule(mTask, 0, 100);
	}

	/**
	 * The step is tried on a copy of mCurrent and dropped if it leaves the bounds: with mCurrent
	 * 10:59 and max 11:00, minute +1 gives 11:00 and is applied, and the next +1 gives 11:01 and
	 * is ignored. Calendar.add carries, so 00:59 plus one minute shows 01:00 and hour 00 minus one
	 * shows 23.
	 */
	private void changeTime(int type, int value) {
		Calendar cal = Calendar.getInstance();
		if (mCurrent != null) {
			cal.setTime(mCurrent.getTime());
			cal.add(type, value);
			if (mMin != null && cal.before(mMin)) {
				return;
			}
			if (mMax != null && cal.after(mMax)) {
				return;
			}
			mCurrent.add(type, value);
		}
		mCal.add(type, value);
		mHour = mCal.get(Calendar.HOUR_OF_DAY);
		mMinute = mCal.get(Calendar.MINUTE);
		changeData();
	}

	private class TimeTask extends TimerTask {

		@Override
		public void run() {
			int type = Calendar.MINUTE;
			int offset = -1;
			switch (mPressType) {
			case PRESS_MINUTE_ADD:
				type = Calendar.MINUTE;
				offset = 1;
				break;
			case PRESS_MINUTE_SUB:
				type = Calendar.MINUTE;
				offset = -1;
				break;
			case PRESS_HOUR_ADD:
				type = Calendar.HOUR_OF_DAY;
				offset = 1;
				break;
			case PRESS_HOUR_SUB:
				type = Calendar.HOUR_OF_DAY;
				offset = -1;
				break;
			default:
				type = PRESS_NO_MATCH;
				break;
			}
			Message msg = Message.obtain();
			msg.what = UPDATE;
			msg.arg1 = type;
			msg.arg2 = offset;
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * Pads single digits with a leading zero, so 7 shows as "07".
	 */
	private void changeData() {
		String h;
		String m;
		if (mHour < 10) {
			h = "0" + mHour;
		} else {
			h = "" + mHour;
		}
		if (mMinute < 10) {
			m = "0" + mMinute;
		} else {
			m = "" + mMinute;
		}
		tvHour.setText(h);
		tvMinute.setText(m);
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T findView(int resId) {
		return (T) mView.findViewById(resId);
	}

	/**
	 * Out-of-range hours are ignored; only mCal changes, not mCurrent.
	 */
	public void setHour(int hourOfDay) {
		if (hourOfDay < 0 || hourOfDay > 23) {
			return;
		}
		mHour = hourOfDay;
		mCal.set(Calendar.HOUR_OF_DAY, mHour);
		changeData();
	}

	/**
	 * Out-of-range minutes are ignored; like setHour, this leaves mCurrent unchanged.
	 */
	public void setMinute(int minute) {
		if (minute < 0 || minute > 59) {
			return;
		}
		mMinute = minute;
		mCal.set(Calendar.MINUTE, mMinute);
		changeData();
	}

	public int getHour() {
		return mHour;
	}

	public int getMinute() {
		return mMinute;
	}

	/**
	 * Copies the date into a new Calendar; it takes effect only once setCurrent has been called.
	 */
	public void setMax(Date max) {
		mMax = Calendar.getInstance();
		mMax.setTime(max);
	}

	public void setMin(Date min) {
		mMin = Calendar.getInstance();
		mMin.setTime(min);
	}

	public void setCurrent(Date current) {
		mCurrent = Calendar.getInstance();
		mCurrent.setTime(current);
	}

	public void setOnViewClickListener(OnViewClickListener listener) {
		mListener = listener;
	}

	public void removeOnViewClickListener() {
		mListener = null;
	}

	/**
	 * Does nothing when no listener is set.
	 */
	private void dispatchEvent(int type) {
		if (mListener != null) {
			mListener.onViewClick(type);
		}
	}

	public interface OnViewClickListener {
		public void onViewClick(int type);
	}
}
