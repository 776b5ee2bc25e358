/*
 * A dot that pulses by fading its fill alpha down to 0 and back to 255. flick starts a Timer whose
 * FlickTask moves the alpha one step per tick and posts it to mHandler, which sets it on the paint
 * and redraws on the UI thread. stop only raises a flag; the task ends itself once the alpha is
 * back at 255, so the dot is left fully opaque.
 */
package com.melrenia.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class FlickDotView extends View {
	// 画圆所在的距形区域
	private int mWidth;
	private int mHeight;
	private int mCircleColor;
	private Paint mCirclePaint;

	private static final int UPDATE = 1;

	private boolean isStop = false;

	private int mRadius;

	private Timer mTimer;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPDATE:
				int alpha = msg.arg1;
				mCirclePaint.setAlpha(alpha);
				invalidate();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Size comes from the constructor, not from layout; the radius is half the smaller side, e.g.
	 * 20 by 30 gives 10.
	 */
	public FlickDotView(Context context, int width, int height, int color) {
		super(context);
		mWidth = width;
		mHeight = height;
		mCircleColor = color;
		if (mWidth > mHeight) {
			mRadius = mHeight / 2;
		} else {
			mRadius = mWidth / 2;
		}
		mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCirclePaint.setStyle(Paint.Style.FILL);
		mCirclePaint.setColor(mCircleColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(mWidth / 2, mHeight / 2, mRadius, mCirclePaint);
	}

	public void flick() {
		// Cancelling an earlier timer keeps two tasks from stepping the alpha at once.
		if (mTimer != null) {
			mTimer.cancel();
		}
		isStop = false;
		mTimer = new Timer();
		mTimer.schedule(new FlickTask(), 0, 1);
	}

	public void stop() {
		isStop = true;
	}

	public void changeColor(int color) {
		mCircleColor = color;
		mCirclePaint.setColor(mCircleColor);
		invalidate();
	}

	private class FlickTask extends TimerTask {
		private static final int SIGN_SUB = -1;
		private static final int SIGN_ADD = 1;
		private static final int MAX = 255;
		/**
		 * Starts at 255 and steps by 1 on each 1 ms tick, so one fade out and back takes 510
		 * ticks.
		 */
		private int current = MAX;
		private int sign = SIGN_ADD;
		/**
		 * Captured at construction, which in flick happens after mTimer is assigned, so the task
		 * cancels the timer that runs it.
		 */
		private final Timer mOwner = mTimer;

		@Override
		public void run() {
			if (isStop && current == MAX) {
				cancel();
				mOwner.cancel();
				mTimer = null;
				return;
			}
			if (current == MAX) {
				sign = SIGN_SUB;
			} else if (current == 0) {
				sign = SIGN_ADD;
			}
			current = current + sign;
			Message msg = Message.obtain();
			msg.arg1 = current;
			msg.what = UPDATE;
			mHandler.sendMessage(msg);
		}
	}
}
