/*
 * A bottom bar for simulated navigation with exit, pause and speed controls. Taps become the type
 * codes and speed indices of OnViewClickListener. The pause button flips between pause and resume
 * on each tap and swaps its icon, and the speed area cycles through the three labels in mSpeeds.
 * The view holds no link to the navigation itself, so the listener must carry out each request.
 */
package com.melrenia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrenia.android.safenavi.R;

/**
 * 模拟导航Bottom View 退出,暂停,速度选择
 * 
 */
public class EmulaterBottomView extends LinearLayout implements View.OnClickListener {
	/**
	 * Codes sent to onViewClick; speed taps go through onSpeedClick instead.
	 */
	public static final int TYPE_CLOSE = 0;
	public static final int TYPE_PAUSE = 1;
	public static final int TYPE_RESUME = 3;
	public static final int TYPE_SPEED = 2;

	/**
	 * Speed indices are positions in mSpeeds.
	 */
	public static final int SPEED_MIDDLE = 0;
	public static final int SPEED_LOW = 1;
	public static final int SPEED_HIGHT = 2;

	private static final String mSpeeds[] = { "中速", "低速", "高速" };
	private static final int MAX_SIZE = mSpeeds.length;

	private View mView;
	private Context mContext;
	private ImageView ivClose;
	private ImageView ivPause;
	private LinearLayout llSpeed;
	private TextView tvSpeed;
	private boolean isPause = false;
	/**
	 * Starts at SPEED_HIGHT so the first tap lands on index 0, SPEED_MIDDLE.
	 */
	private int mSpeedPos = SPEED_HIGHT;
	private LinearLayout llBg;

	public interface OnViewClickListener {
		// 退出、暂停或继续
		void onViewClick(int type);

		// 速度类型
		void onSpeedClick(int speed);
	}

	private OnViewClickListener mListener;

	public EmulaterBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
		initEvent();
	}

	private void initView() {
		mView = inflate(mContext, R.layout.navi_bottom_emulator, this);

		ivClose = findView(mView, R.id.iv_navi_exit);
		ivPause = findView(mView, R.id.iv_navi_pause);
		tvSpeed = findView(mView, R.id.tv_navi_speed);
		llSpeed = findView(mView, R.id.ll_navi_speed);
		llBg = findView(mView, R.id.ll_navi_bottom_emulator_bg);
	}

	private void initEvent() {
		ivClose.setOnClickListener(this);
		ivPause.setOnClickListener(this);
		llSpeed.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_navi_exit:
			dispatchViewClick(TYPE_CLOSE);
			break;
		case R.id.ll_navi_speed:
			setSpeed();
			break;
		case R.id.iv_navi_pause:
			// isPause holds the state after the last tap; the icon shows the action the next tap
			// will take.
			if (isPause) {
				ivPause.setImageResource(R.drawable.navi_emulator_pause);
				dispatchViewClick(TYPE_RESUME);
			} else {
				ivPause.setImageResource(R.drawable.resume);
				dispatchViewClick(TYPE_PAUSE);
			}
			isPause = (!isPause);
			break;
		default:
			break;
		}
	}

	private void setSpeed() {
		mSpeedPos++;
		// The counter wraps by modulo: 2 becomes 3, and 3 % 3 = 0, so the order is middle, low,
		// high, middle and so on.
		int pos = mSpeedPos % MAX_SIZE;
		tvSpeed.setText(mSpeeds[pos]);
		dispatchSpeedClick(pos);
	}

	public void changeTheme(int bgColor, int color) {
		llBg.setBackgroundColor(bgColor);
		tvSpeed.setTextColor(color);
	}

	private <T extends View> T findView(View view, int id) {
		return (T) view.findViewById(id);
	}

	public void setOnViewClickListener(OnViewClickListener listener) {
		mListener = listener;
	}

	public void removeOnViewClickListener() {
		mListener = null;
	}

	private void dispatchViewClick(int type) {
		if (null != mListener) {
			mListener.onViewClick(type);
		}
	}

	/**
	 * Sends the wrapped index, which matches a SPEED_ constant.
	 */
	private void dispatchSpeedClick(int type) {
		if (null != mListener) {
			mListener.onSpeedClick(type);
		}
	}
}
