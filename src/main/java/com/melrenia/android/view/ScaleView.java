/*
 * Shows a map scale bar: a text label with a round distance, and a bar whose width in pixels
 * stands for that distance at the current zoom. setData looks up the label and the distance in two
 * parallel arrays. On the first call it sizes the bar at once; on later calls it cancels any
 * running animation and steps the width one pixel at a time toward the new value. A Timer task
 * posts messages every 20 ms, and mHandler changes the layout width. mStartWidth, mCurrentWidth,
 * mSymbol and mTimes carry the animation state between these methods.
 */
package com.melrenia.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrenia.android.safenavi.R;
import com.melrenia.android.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class ScaleView extends LinearLayout {

	private static final String[] mScales = { "", "", "", "10米", "25米", "50米",
			"100米", "200米", "500米", "1公里", "2公里", "5公里", "10公里", "20公里",
			"30公里", "50公里", "100公里", "200公里", "500公里", "1000公里" };
	/**
	 * Distances in metres, matching mScales index for index; the first three zero entries give a
	 * zero-width bar.
	 */
	private static final int mDistances[] = { 0, 0, 0, 10, 25, 50, 100, 200,
			500, 1000, 2000, 5000, 10000, 20000, 30000, 50000, 100000, 200000,
			500000, 1000000 };
	/**
	 * Minus the floored zoom level this gives the array index, so zoom 22 maps to index 0 and zoom
	 * 3 to index 19; the zoom must floor to 3..22 to stay inside the 20 entries.
	 */
	private static final int LENGTH =22;

	private Context mContext;

	private View mView;

	private TextView tvDistance;
	private LinearLayout llScale;

	private boolean isInit = true;

	private int mStartWidth, mWidth, mSymbol;
	private int mTimes;
	private int mCurrentWidth;

	/**
	 * Built on the thread that creates the view, so handleMessage changes the layout there rather
	 * than on the Timer thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			// Only messages carrying the current task are applied, so a message still queued from
			// a cancelled timer cannot move the bar.
			if (msg.what == 0 && msg.obj != null && msg.obj == mTask) {
				LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) llScale
						.getLayoutParams();
				// mSymbol is +1 or -1; mCurrentWidth records the width reached so cancel() can
				// restart from it.
				params.width += mSymbol;
				mCurrentWidth = params.width;
				llScale.setLayoutParams(params);
			}
		}
	};

	private class ScaleTask extends TimerTask {
		private final Timer mOwnTimer;
		/**
		 * Read when the task is built, which startAnim does after setting mTimes, so each task
		 * counts down its own number of steps.
		 */
		private int mLeft = mTimes;

		ScaleTask(Timer timer) {
			mOwnTimer = timer;
		}

		@Override
		public void run() {
			// After the last step the task stops itself and its timer, but mTimer stays set, so
			// the next setData still goes through cancel() and takes mCurrentWidth as the new
			// start.
			if (mLeft == 0) {
				cancel();
				mOwnTimer.cancel();
			} else {
				mHandler.obtainMessage(0, this).sendToTarget();
				mLeft--;
			}
		}
	}

	private Timer mTimer;
	private ScaleTask mTask;

	public ScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	private void initView() {
		mView = inflate(mContext, R.layout.scale_view, this);

		tvDistance = findView(R.id.tv_scale_title);
		llScale = findView(R.id.ll_scale_scale);
	}

	public void setData(float zoomLev, float resolution) {
		// Example: zoom 15.7 floors to 15, and index 22 - 15 = 7 gives "200米" and 200 /
		// resolution, so a resolution of 2.0 makes a 100 px bar.
		int zoomLevel = (int) Math.floor(zoomLev);

		tvDistance.setText(mScales[LENGTH - zoomLevel]);
		int imageViewWidth = Math
				.round(mDistances[LENGTH - zoomLevel] / resolution);
		Logger.d("scale length:" + imageViewWidth);
		if (isInit) {
			LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) llScale
					.getLayoutParams();
			params.width = imageViewWidth;
			mStartWidth = imageViewWidth;
			mCurrentWidth = imageViewWidth;
			llScale.setLayoutParams(params);
			isInit = false;
		} else {
			mWidth = imageViewWidth;
			// Stopping first keeps two timers from stepping the same bar; cancel() also moves
			// mStartWidth to the width actually reached.
			cancel();
			startAnim();
		}
	}

	@SuppressWarnings("unused")
	private void startAnimation() {
		mTimes = Math.abs(mWidth - mStartWidth);
		if (mTimes != 0) {
			mSymbol = (mWidth - mStartWidth) / mTimes;
			new Thread() {
				public void run() {
					for (int i = 0; i < mTimes; i++) {
						mHandler.sendEmptyMessage(0);
						SystemClock.sleep(20);
					}
				}
			}.start();
			mStartWidth = mWidth;
		}
	}

	private void startAnim() {
		// Example: start 100 and target 96 give mTimes 4 and mSymbol -1, so four 20 ms steps
		// shrink the bar to 96.
		mTimes = Math.abs(mWidth - mStartWidth);
		// nothing to animate when the width is unchanged
		if (mTimes == 0) {
			return;
		}
		mSymbol = (mWidth - mStartWidth) / mTimes;
		mTimer = new Timer();
		mTask = new ScaleTask(mTimer);
		// A delay of 0 runs the first step at once; each later step follows 20 ms after the one
		// before.
		mTimer.scheduleAtFixedRate(mTask, 0, 20);
	}

	private void cancel() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
			mTask = null;
			mStartWidth = mCurrentWidth;
		}
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T findView(int id) {
		return (T) mView.findViewById(id);
	}
}
