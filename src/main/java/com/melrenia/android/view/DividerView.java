/*
 * Draws a dashed line through the centre of the view, either across or down. Dash length, gap,
 * stroke width, colour and orientation are read from the DividerView styleable attributes when the
 * view is built.
 */
package com.melrenia.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.melrenia.android.safenavi.R;

/**
 * 一条虚线的分割线
 */
public class DividerView extends View {

	public static int ORIENTATION_HORIZONTAL = 0;
	public static int ORIENTATION_VERTICAL = 1;

	private int orientation;

	private Paint mPaint;

	public DividerView(Context context) {
		this(context, null);
	}

	public DividerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read by index into R.styleable.DividerView; anything unset falls back to
		// 5 px dashes and gaps, a 3 px line and black. The recycle in finally returns the
		// TypedArray even if a read throws.
		TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DividerView, 0, 0);
		int spaceLen = 0;
		int solidLen = 0;
		int lineWidth = 0;
		int lineColor = 0;
		try {
			spaceLen = ta.getDimensionPixelSize(2, 5);
			solidLen = ta.getDimensionPixelSize(1, 5);
			lineWidth = ta.getDimensionPixelSize(3, 3);
			lineColor = ta.getColor(0, Color.BLACK);
			orientation = ta.getInt(4, ORIENTATION_HORIZONTAL);
		} finally {
			ta.recycle();
		}
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(lineColor);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(lineWidth);
		// The interval array alternates drawn and blank lengths, e.g. 5 on, 5 off.
		mPaint.setPathEffect(new DashPathEffect(new float[] { solidLen, spaceLen }, 0));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Any orientation value other than horizontal draws vertically, down the horizontal
		// centre.
		if (orientation == ORIENTATION_HORIZONTAL) {
			float startY = getHeight() * 0.5f;
			float startX = 0;
			float stopY = getHeight() * 0.5f;
			float stopX = getWidth();
			canvas.drawLine(startX, startY, stopX, stopY, mPaint);
		} else {
			float startY = 0;
			float startX = getWidth() * 0.5f;
			float stopY = getHeight();
			float stopX = getWidth() * 0.5f;
			canvas.drawLine(startX, startY, stopX, stopY, mPaint);
		}
	}
}
