/*
 * Wraps the caller's adapter so that each row becomes a MenuRow: the adapter's view with a
 * horizontal strip of menu item image views laid out to its right. A three-state touch machine
 * split across onInterceptTouchEvent and onTouchEvent shares the down point, the touched row, its
 * offset at the down and the one open row. startSwipe decides when a sideways drag becomes a
 * swipe, and from then on the move events set the touched row's offset. Setting an offset lays the
 * row's two children out again at once. Menu item clicks come back through onMenuItemClick, which
 * asks the listener whether to close the row.
 */
package com.melrenia.android.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * 可侧滑显示菜单的列表
 * <p>
 * Each row gets the menu that the SwipeMenuCreator builds, to the right of the row's content.
 * Swiping a row to the left reveals its menu; let go past half the menu's width it stays open,
 * otherwise it closes. Only one row is open at a time, and touching anywhere else closes it. A tap
 * on a menu item reports (position in the adapter, menu, index of the item) to the
 * OnMenuItemClickListener; when that returns false the menu closes. A BaseSwipListAdapter can
 * turn swiping off per position.
 */
public class SwipeMenuListView extends ListView {
    /**
     * No gesture claimed yet: events go to ListView as usual.
     */
    private static final int TOUCH_REST = 0;
    /**
     * This list owns the gesture and moves mTouchRow with the finger.
     */
    private static final int TOUCH_SWIPE = 1;
    /**
     * The down only closed an open menu, so every event up to UP or CANCEL is swallowed.
     */
    private static final int TOUCH_CLOSED = 2;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    /**
     * The caller's unwrapped adapter, kept so startSwipe can ask a BaseSwipListAdapter whether a
     * position may swipe; ListView itself only sees the MenuAdapter.
     */
    private ListAdapter mAdapter;

    /**
     * Sideways distance in pixels that a finger must pass before a swipe can start.
     */
    private int mTouchSlop;
    private int mTouchState = TOUCH_REST;
    private float mDownX;
    private float mDownY;
    /**
     * The touched row's offset at the down, so dragging an already open row continues from the
     * menu's width instead of jumping to 0.
     */
    private int mStartOffset;
    /**
     * Row under the latest down; null when the down hit no MenuRow, such as a header or empty
     * space.
     */
    private MenuRow mTouchRow;
    /**
     * The only row left open, or null; any row other than this one has offset 0 once a gesture
     * ends.
     */
    private MenuRow mOpenRow;

    public SwipeMenuListView(Context context) {
        super(context);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        // Rows from the old adapter are dropped, so a reference to one of them must not survive.
        mOpenRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTouchState = TOUCH_REST;
                mTouchRow = getRowAt(ev.getX(), ev.getY());
                // The open menu survives only a down on its own row that also lands on its menu
                // strip; that down goes on normally so the item's click listener can receive it.
                if (mOpenRow != null && (mOpenRow != mTouchRow || !mOpenRow.isOnMenu(ev.getX()))) {
                    // A touch outside the open menu only closes it.
                    mOpenRow.setOffset(0);
                    mOpenRow = null;
                    // Returning true takes the gesture away from the child, so the rest of it
                    // comes to onTouchEvent, where TOUCH_CLOSED swallows it.
                    mTouchState = TOUCH_CLOSED;
                    return true;
                }
                // For example, a row open with a 200 px menu gives mStartOffset 200, so dragging
                // right by 120 leaves an offset of 80.
                mStartOffset = mTouchRow == null ? 0 : mTouchRow.mOffset;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once swiping, every later move is intercepted, which sends the child a cancel
                // and stops its pressed state or click.
                if (mTouchState == TOUCH_SWIPE || startSwipe(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Swallows the whole gesture that closed a menu, so it neither scrolls the list nor clicks
        // a row.
        if (mTouchState == TOUCH_CLOSED) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mTouchState = TOUCH_REST;
            }
            return true;
        }
        // When no child took the down, the list gets the moves here directly and
        // onInterceptTouchEvent is not asked again, so the swipe has to be detected on this path
        // as well.
        if (action == MotionEvent.ACTION_MOVE && mTouchState == TOUCH_REST && startSwipe(ev)) {
            // The list itself had the touch: drop its pressed row so no click follows.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (mTouchState == TOUCH_SWIPE) {
            // Moving left raises the offset. With mStartOffset 0 and a down at x 500, a move to x
            // 380 gives 120; clamped to a 200 px menu, a move to x 250 gives 200, and any move to
            // the right of the down gives 0.
            int offset = (int) (mStartOffset + mDownX - ev.getX());
            offset = Math.max(0, Math.min(offset, mTouchRow.mMenuWidth));
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mTouchState = TOUCH_REST;
                // Snaps to fully open or closed. With a 200 px menu the threshold is 100: a
                // release at 101 opens and one at 100 closes.
                boolean open = offset > mTouchRow.mMenuWidth / 2;
                mTouchRow.setOffset(open ? mTouchRow.mMenuWidth : 0);
                // Any other open row was already closed at the down, so at most one row stays
                // open.
                mOpenRow = open ? mTouchRow : null;
            } else {
                mTouchRow.setOffset(offset);
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Starts a swipe once the finger has moved sideways more than the touch slop and more than
     * up or down, on a row that has a menu and may swipe.
     */
    private boolean startSwipe(MotionEvent ev) {
        // A row without a creator or with no items has a zero-width menu and never swipes.
        if (mTouchRow == null || mTouchRow.mMenuWidth == 0) {
            return false;
        }
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        // The drag must be both wider than the slop and more sideways than vertical: with a slop
        // of 16, dx 20 and dy 5 start a swipe, while dx 20 and dy 25 leave it to the list's
        // scrolling.
        if (dx <= mTouchSlop || dx <= dy) {
            return false;
        }
        if (mAdapter instanceof BaseSwipListAdapter
                && !((BaseSwipListAdapter) mAdapter).getSwipEnableByPosition(mTouchRow.mPosition)) {
            return false;
        }
        mTouchState = TOUCH_SWIPE;
        // Keeps parent views from taking the gesture away while the row follows the finger.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    private MenuRow getRowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        // pointToPosition returns an adapter position, and child index = position minus the first
        // visible position.
        View child = getChildAt(position - getFirstVisiblePosition());
        // Headers, footers and any other non-MenuRow child yield null, so they never swipe.
        return child instanceof MenuRow ? (MenuRow) child : null;
    }

    private void onMenuItemClick(MenuRow row, int index) {
        // Without a listener keepOpen is false, so the row closes; a listener returning true keeps
        // it open.
        boolean keepOpen = mOnMenuItemClickListener != null
                && mOnMenuItemClickListener.onMenuItemClick(row.mPosition, row.mMenu, index);
        if (!keepOpen) {
            row.setOffset(0);
            // mOpenRow is cleared only when it is this row, so closing a row that was not recorded
            // as open leaves the record alone.
            if (mOpenRow == row) {
                mOpenRow = null;
            }
        }
    }

    /**
     * 菜单项点击监听：返回 false 时关闭菜单
     */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * A row: the adapter's view with the menu laid out to its right, both shifted left by the
     * offset (0 closed, the menu's width open).
     */
    private class MenuRow extends ViewGroup {
        private View mContent;
        private final LinearLayout mMenuView;
        private final SwipeMenu mMenu;
        /**
         * Sum of the item widths, fixed when the row is built; a recycled row keeps the menu made
         * for it first.
         */
        private final int mMenuWidth;
        private int mPosition;
        private int mOffset;

        MenuRow(Context context, View content, SwipeMenu menu) {
            super(context);
            mMenu = menu;
            mMenuView = new LinearLayout(context);
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
            int width = 0;
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                // Copied into a final local because the click listener below needs the item's
                // index and the loop variable cannot be captured.
                final int index = i;
                SwipeMenuItem item = items.get(i);
                ImageView view = new ImageView(context);
                view.setScaleType(ImageView.ScaleType.CENTER);
                view.setBackground(item.getBackground());
                // Icon 0 means no image; the background alone is shown.
                if (item.getIcon() != 0) {
                    view.setImageResource(item.getIcon());
                }
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuItemClick(MenuRow.this, index);
                    }
                });
                // Each item's view is exactly its item's width and as tall as the row.
                mMenuView.addView(view, new LinearLayout.LayoutParams(item.getWidth(),
                        LinearLayout.LayoutParams.MATCH_PARENT));
                width += item.getWidth();
            }
            mMenuWidth = width;
            // The content goes in first so it sits at index 0, below the menu strip.
            setContent(content);
            addView(mMenuView);
        }

        void setContent(View content) {
            // The wrapped adapter may return the very view it was given, which is then left in
            // place; only a different view replaces the old one.
            if (mContent != content) {
                if (mContent != null) {
                    removeView(mContent);
                }
                mContent = content;
                addView(content, 0);
            }
        }

        boolean isOnMenu(float x) {
            // x is in list coordinates. With getRight() 1080 and offset 200, only x of 880 or more
            // is on the menu; a closed row (offset 0) has no menu area at all.
            return mOffset > 0 && x >= getRight() - mOffset;
        }

        void setOffset(int offset) {
            mOffset = offset;
            // Lays the children out directly rather than asking for a new layout pass, so each
            // move shows without measuring again.
            layoutChildren();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            ViewGroup.LayoutParams lp = mContent.getLayoutParams();
            // A fixed positive height in the content's layout params is used exactly; anything
            // else lets the content take its natural height.
            int heightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            int height = mContent.getMeasuredHeight();
            // The menu strip is forced to the menu width and the content's height, so item
            // backgrounds fill the row.
            mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            layoutChildren();
        }

        private void layoutChildren() {
            int width = getWidth();
            int height = getHeight();
            // Both children shift left by the offset. With width 1080 and offset 200, the content
            // spans -200..880 and the menu 880..1080; at offset 0 the menu lies at 1080..1280,
            // outside the row.
            mContent.layout(-mOffset, 0, width - mOffset, height);
            mMenuView.layout(width - mOffset, 0, width - mOffset + mMenuWidth, height);
        }
    }

    /**
     * Hands everything to the given adapter and puts each of its views in a MenuRow.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mWrapped;

        MenuAdapter(ListAdapter wrapped) {
            mWrapped = wrapped;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row;
            // A recycled row now shows another position, so its content is rebound, it is closed,
            // and it is forgotten as the open row.
            if (convertView instanceof MenuRow) {
                row = (MenuRow) convertView;
                row.setContent(mWrapped.getView(position, row.mContent, parent));
                if (mOpenRow == row) {
                    mOpenRow = null;
                }
                row.setOffset(0);
            } else {
                // A new row gets a fresh SwipeMenu filled by the creator; without a creator the
                // menu stays empty and the row cannot swipe.
                SwipeMenu menu = new SwipeMenu();
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                row = new MenuRow(getContext(), mWrapped.getView(position, null, parent), menu);
            }
            // Rebound on every call, because clicks and the per-position swipe check read this
            // position.
            row.mPosition = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mWrapped;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mWrapped.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mWrapped.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the wrapped adapter, so its notifyDataSetChanged reaches
            // the list without passing through this wrapper.
            mWrapped.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mWrapped.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mWrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mWrapped.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mWrapped.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mWrapped.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mWrapped.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mWrapped.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mWrapped.isEmpty();
        }
    }
}
