package com.melrenia.android.view.draglistview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 可拖动排序的列表
 * <p>
 * A row is picked up by a long press on it. While it is dragged a copy of the row follows the
 * finger and the row itself is left blank. Where it is let go, the
 * row under the copy's centre is the new place, and DropListener.drop(from, to) gets both
 * positions (counted without header rows) when they differ; the listener moves the data.
 */
public class DragSortListView extends ListView {
    private DropListener mDropListener;
    private int mTouchSlop;

    private int mDownX;
    private int mDownY;
    private boolean mDragging = false;
    private boolean mCancelList = false;
    private int mDragPos = INVALID_POSITION;
    private View mDragView;
    private Bitmap mFloatBitmap;
    private int mFloatTop;
    private int mTouchOffset;
    private final Paint mFloatPaint = new Paint();

    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            startDrag(pointToPosition(mDownX, mDownY));
        }
    };

    public DragSortListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The floating copy is drawn a little transparent.
        mFloatPaint.setAlpha(200);
    }

    public void setDropListener(DropListener l) {
        mDropListener = l;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mDragging) {
            return true;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = (int) ev.getX();
            mDownY = (int) ev.getY();
            postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
        } else {
            trackWithoutDrag(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            if (ev.getAction() != MotionEvent.ACTION_DOWN) {
                trackWithoutDrag(ev);
            }
            return super.onTouchEvent(ev);
        }
        if (mCancelList) {
            // The list had the touch before the drag began: end its press so no click follows.
            mCancelList = false;
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mFloatTop = (int) ev.getY() - mTouchOffset;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                mFloatTop = (int) ev.getY() - mTouchOffset;
                int from = mDragPos;
                int to = getDropPosition(mFloatTop + mFloatBitmap.getHeight() / 2);
                stopDrag();
                if (from != to && mDropListener != null) {
                    mDropListener.drop(from - getHeaderViewsCount(), to - getHeaderViewsCount());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragging) {
            canvas.drawBitmap(mFloatBitmap, 0, mFloatTop, mFloatPaint);
        }
    }

    /**
     * A finger that moves or lifts before the long press is no drag.
     */
    private void trackWithoutDrag(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                || (action == MotionEvent.ACTION_MOVE && (Math.abs(ev.getX() - mDownX) > mTouchSlop
                || Math.abs(ev.getY() - mDownY) > mTouchSlop))) {
            removeCallbacks(mLongPress);
        }
    }

    private boolean isSortable(int position) {
        return position >= getHeaderViewsCount() && position < getCount() - getFooterViewsCount();
    }

    private boolean startDrag(int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (!isSortable(position) || row == null || row.getWidth() == 0 || row.getHeight() == 0) {
            return false;
        }
        mFloatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(mFloatBitmap));
        mTouchOffset = mDownY - row.getTop();
        mFloatTop = row.getTop();
        row.setVisibility(View.INVISIBLE);
        mDragView = row;
        mDragPos = position;
        mDragging = true;
        mCancelList = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        invalidate();
        return true;
    }

    private void stopDrag() {
        mDragging = false;
        mDragView.setVisibility(View.VISIBLE);
        mDragView = null;
        mFloatBitmap.recycle();
        mFloatBitmap = null;
        invalidate();
    }

    /**
     * The sortable row whose span holds y; above the first row it is the first, below the last
     * the last.
     */
    private int getDropPosition(int y) {
        int position = getFirstVisiblePosition() + getChildCount() - 1;
        for (int i = 0; i < getChildCount(); i++) {
            if (y < getChildAt(i).getBottom()) {
                position = getFirstVisiblePosition() + i;
                break;
            }
        }
        int first = getHeaderViewsCount();
        int last = getCount() - getFooterViewsCount() - 1;
        return Math.max(first, Math.min(position, last));
    }

    /**
     * 拖动结束的回调：from 为原位置，to 为新位置
     */
    public interface DropListener {
        void drop(int from, int to);
    }
}
