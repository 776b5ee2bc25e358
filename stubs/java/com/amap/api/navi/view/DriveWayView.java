/*
 * Stand-in for the AMap navi SDK's lane view (com.amap.api.navi.view.DriveWayView): a plain View that draws
 * the lanes of a road ahead as a row of boxes, the recommended ones highlighted. The stand-in engine has no
 * lane data, so it is only ever given lanes by a caller.
 */
package com.amap.api.navi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DriveWayView extends View {
	/** A lane byte with this value means "no lane / no recommendation". */
	private static final int NONE = 0xFF;
	private static final int LANE_COLOR = 0xFF5A6270;
	private static final int RECOMMENDED_COLOR = 0xFF2E9BFF;
	private static final int LANE_WIDTH = 40;
	private static final int LANE_HEIGHT = 56;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private byte[] mBackground = new byte[0];
	private byte[] mRecommended = new byte[0];

	public DriveWayView(Context context) {
		super(context);
	}

	public DriveWayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DriveWayView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** One byte per lane: its type; and per lane whether (not NONE) it is recommended. */
	public void loadDriveWayBitmap(byte[] background, byte[] recommended) {
		mBackground = background == null ? new byte[0] : background.clone();
		mRecommended = recommended == null ? new byte[0] : recommended.clone();
		requestLayout();
		invalidate();
	}

	private int laneCount() {
		int n = 0;
		while (n < mBackground.length && (mBackground[n] & 0xFF) != NONE) {
			n++;
		}
		return n;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(laneCount() * LANE_WIDTH, widthMeasureSpec),
				resolveSize(laneCount() > 0 ? LANE_HEIGHT : 0, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = laneCount();
		for (int i = 0; i < n; i++) {
			boolean recommended = i < mRecommended.length && (mRecommended[i] & 0xFF) != NONE;
			mPaint.setColor(recommended ? RECOMMENDED_COLOR : LANE_COLOR);
			canvas.drawRect(i * LANE_WIDTH + 2, 2, (i + 1) * LANE_WIDTH - 2, LANE_HEIGHT - 2, mPaint);
		}
	}
}
