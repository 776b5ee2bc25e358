/*
 * A compound view that lets the user step a year, month and day up or down with six buttons, then
 * confirm or cancel. A tap calls changeDate once. A long press records the held button in
 * mPressType and starts a Timer; its task posts UPDATE messages every 100 ms to mHandler, which
 * calls changeDate on the UI thread until onTouch sees the finger lift. Each change is first tried
 * on a copy of mCal and dropped if it would leave the range set by setMin and setMax; the shown
 * text is rebuilt from mCal after each accepted change. Confirm and cancel only notify the
 * OnViewClickListener, and callers read the result with getDate.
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 时间选择View
 * 
 */
public class DatePickView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

	/**
	 * Message code sent by TimeTask; mHandler ignores any other what value.
	 */
	private static final int UPDATE = 1;

	/**
	 * Codes passed to OnViewClickListener.onViewClick when cancel or confirm is tapped.
	 */
	public static final int TYPE_CANCEL = 1;
	public static final int TYPE_CONFIRM = 2;

	/**
	 * Which button is held during a long press; TimeTask maps each one to a Calendar field and a
	 * step of +1 or -1.
	 */
	private static final int PRESS_YEAR_ADD = 1;
	private static final int PRESS_YEAR_SUB = 2;
	private static final int PRESS_MONTH_ADD = 3;
	private static final int PRESS_MONTH_SUB = 4;
	private static final int PRESS_DAY_ADD = 5;
	private static final int PRESS_DAY_SUB = 6;
	private static final int PRESS_NO_MATCH = -1;

	/**
	 * Set by onLongClick and read by TimeTask on the timer thread; it is not reset on release.
	 */
	private int mPressType = PRESS_NO_MATCH;

	private Context mContext;

	/**
	 * The selected date, created at construction with the current date and time of day; only
	 * changeDate moves it, and the time of day is kept.
	 */
	private Calendar mCal;

	/**
	 * Non-null only while a long press repeat is running; changeTime creates it and closeTimer
	 * cancels and clears it.
	 */
	private Timer mTimer;

	/**
	 * Null means no bound on that side.
	 */
	private Calendar mMax;
	private Calendar mMin;

	private View mView;

	/**
	 * True from onLongClick until onTouch sees the release or cancel, so onTouch only stops the
	 * timer for a press that started it.
	 */
	private boolean isLongPress = false;

	private TextView tvYearAdd;
	private TextView tvYearSub;
	private TextView tvMonthAdd;
	private TextView tvMonthSub;
	private TextView tvDayAdd;
	private TextView tvDaySub;
	private TextView tvYear;
	private TextView tvMonth;
	private TextView tvDay;

	private TextView tvConfirm;

	private TextView tvCancel;

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPDATE:
				int type = msg.arg1;
				int sign = msg.arg2;
				changeDate(type, sign);
				break;

			default:
				break;
			}
		}
	};

	public DatePickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DatePickView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public DatePickView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Order matters: the views must be found before listeners are attached and before initData
	 * writes the first date into them.
	 */
	private void init(Context context) {
		mContext = context;
		initView();
		initEvent();
		initData();
	}

	private void initView() {
		mView = inflate(mContext, R.layout.date_select_view, this);
		tvYearAdd = findView(R.id.tv_date_year_add);
		tvYearSub = findView(R.id.tv_date_year_sub);
		tvMonthAdd = findView(R.id.tv_date_month_add);
		tvMonthSub = findView(R.id.tv_date_month_sub);
		tvDayAdd = findView(R.id.tv_date_day_add);
		tvDaySub = findView(R.id.tv_date_day_sub);

		tvYear = findView(R.id.tv_date_year);
		tvMonth = findView(R.id.tv_date_month);
		tvDay = findView(R.id.tv_date_day);

		tvConfirm = findView(R.id.tv_date_confirm);
		tvCancel = findView(R.id.tv_date_cancel);

	}

	/**
	 * The six step buttons get all three listeners so tap, long press repeat and release all reach
	 * this view; confirm and cancel only take taps.
	 */
	private void initEvent() {
		tvYearAdd.setOnClickListener(this);
		tvYearSub.setOnClickListener(this);
		tvMonthAdd.setOnClickListener(this);
		tvMonthSub.setOnClickListener(this);
		tvDayAdd.setOnClickListener(this);
		tvDaySub.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		tvConfirm.setOnClickListener(this);

		tvYearAdd.setOnLongClickListener(this);
		tvYearSub.setOnLongClickListener(this);
		tvMonthAdd.setOnLongClickListener(this);
		tvMonthSub.setOnLongClickListener(this);
		tvDayAdd.setOnLongClickListener(this);
		tvDaySub.setOnLongClickListener(this);

		tvYearAdd.setOnTouchListener(this);
		tvYearSub.setOnTouchListener(this);
		tvMonthAdd.setOnTouchListener(this);
		tvMonthSub.setOnTouchListener(this);
		tvDayAdd.setOnTouchListener(this);
		tvDaySub.setOnTouchListener(this);
	}

	private void initData() {
		// Starts from today at the current time; no bound check is made here, so the first date
		// may lie outside a range set later.
		mCal = Calendar.getInstance();
		changeData();
	}

	@Override
	public void onClick(View v) {
		// Each tap moves one field by one unit through the bound check in changeDate.
		switch (v.getId()) {
		case R.id.tv_date_year_add:
			changeDate(Calendar.YEAR, 1);
			break;
		case R.id.tv_date_year_sub:
			changeDate(Calendar.YEAR, -1);
			break;
		case R.id.tv_date_month_add:
			changeDate(Calendar.MONTH, 1);
			break;
		case R.id.tv_date_month_sub:
			changeDate(Calendar.MONTH, -1);
			break;
		case R.id.tv_date_day_add:
			changeDate(Calendar.DAY_OF_MONTH, 1);
			break;
		case R.id.tv_date_day_sub:
			changeDate(Calendar.DAY_OF_MONTH, -1);
			break;
		case R.id.tv_date_cancel:
			dispatchEvent(TYPE_CANCEL);
			break;
		case R.id.tv_date_confirm:
			dispatchEvent(TYPE_CONFIRM);
			break;
		default:
			break;
		}
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
		// Leaving the press unconsumed keeps the normal click and long click detection working.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return false;
		}
		// Consuming the release or cancel that ends a long press stops the repeat timer and keeps
		// it from also counting as a click.
		if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && isLongPress) {
			closeTimer();
			isLongPress = false;
			return true;
		}
		return false;
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.tv_date_year_add:
			mPressType = PRESS_YEAR_ADD;
			break;
		case R.id.tv_date_year_sub:
			mPressType = PRESS_YEAR_SUB;
			break;
		case R.id.tv_date_month_add:
			mPressType = PRESS_MONTH_ADD;
			break;
		case R.id.tv_date_month_sub:
			mPressType = PRESS_MONTH_SUB;
			break;
		case R.id.tv_date_day_add:
			mPressType = PRESS_DAY_ADD;
			break;
		case R.id.tv_date_day_sub:
			mPressType = PRESS_DAY_SUB;
			break;
		default:
			break;
		}
		isLongPress = true;
		// The timer's first tick has no delay, so the held field changes at once and then every
		// 100 ms.
		changeTime();
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the repeat so no ticks keep arriving after the view leaves the window.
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
		// A second long press while a timer is still running reuses it instead of starting
		// another.
		if (mTimer == null) {
			mTimer = new Timer();
			mTimer.schedule(new TimeTask(), 0, 100);
		}
	}

	private void changeData() {
		// yyyy-MM-dd gives zero-padded parts, so month and day always show two digits, e.g. month
		// 3 shows as 03.
		String str = mFormat.format(mCal.getTime());
		String[] sp = str.split("-");
		tvYear.setText(sp[0]);
		tvMonth.setText(sp[1]);
		tvDay.setText(sp[2]);
	}

	private void changeDate(int type, int sign) {
		// Trying the step on a copy means a rejected step leaves mCal untouched, so the date never
		// moves past either bound; e.g. with max set to a day's 23:59:59.999, a step landing on
		// the next day fails the after check and is dropped. Calendar.add keeps the day valid, so
		// day 31 plus one month becomes the last day of a shorter month.
		Calendar temp = Calendar.getInstance();
		temp.setTime(mCal.getTime());
		temp.add(type, sign);
		if ((mMin != null && temp.before(mMin)) || (mMax != null && temp.after(mMax))) {
			return;
		}
		// The same add on the real calendar gives the result the check just approved.
		mCal.add(type, sign);
		changeData();
	}

	/**
	 * The unchecked cast matches whatever type the assignment expects; a wrong view type in the
	 * layout fails with ClassCastException there.
	 */
	private <T extends View> T findView(int resId) {
		return (T) mView.findViewById(resId);
	}

	/**
	 * Calendar.getTime returns a new Date, so changing it does not move the picker.
	 */
	public Date getDate() {
		return mCal.getTime();
	}

	/**
	 * Set to the last moment of that day so the whole day is allowed. setMin cuts to midnight so
	 * its bound compares as the start of that day.
	 */
	public void setMax(Date mMax) {
		this.mMax = Calendar.getInstance();
		this.mMax.setTime(mMax);
		this.mMax.set(Calendar.HOUR_OF_DAY, 23);
		this.mMax.set(Calendar.MINUTE, 59);
		this.mMax.set(Calendar.SECOND, 59);
		this.mMax.set(Calendar.MILLISECOND, 999);
	}

	public void setMin(Date mMin) {
		this.mMin = Calendar.getInstance();
		this.mMin.setTime(mMin);
		this.mMin.set(Calendar.HOUR_OF_DAY, 0);
		this.mMin.set(Calendar.MINUTE, 0);
		this.mMin.set(Calendar.SECOND, 0);
		this.mMin.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Runs on the Timer thread and touches no views; it only turns mPressType into a field and
	 * step and posts them to mHandler. The step stays -1 for the three SUB cases.
	 */
	private class TimeTask extends TimerTask {

		@Override
		public void run() {
			int type = -1;
			int sign = -1;
			switch (mPressType) {
			case PRESS_YEAR_ADD:
				type = Calendar.YEAR;
				sign = 1;
				break;
			case PRESS_YEAR_SUB:
				type = Calendar.YEAR;
				break;
			case PRESS_MONTH_ADD:
				type = Calendar.MONTH;
				sign = 1;
				break;
			case PRESS_MONTH_SUB:
				type = Calendar.MONTH;
				break;
			case PRESS_DAY_ADD:
				type = Calendar.DAY_OF_MONTH;
				sign = 1;
				break;
			case PRESS_DAY_SUB:
				type = Calendar.DAY_OF_MONTH;
				break;
			default:
				break;
			}
			Message msg = Message.obtain();
			msg.what = UPDATE;
			msg.arg1 = type;
			msg.arg2 = sign;
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * Receives TYPE_CANCEL or TYPE_CONFIRM.
	 */
	public interface OnViewClickListener {
		void onViewClick(int type);
	}

	private OnViewClickListener mListener;

	public void setOnViewClickListener(OnViewClickListener listener) {
		mListener = listener;
	}

	public void removeOnViewClickListener() {
		mListener = null;
	}

	/**
	 * With no listener set, the tap is dropped.
	 */
	private void dispatchEvent(int type) {
		if (mListener != null) {
			mListener.onViewClick(type);
		}
	}
}
