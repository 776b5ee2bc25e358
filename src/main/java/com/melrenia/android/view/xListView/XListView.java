/*
 * Adds an inflated header as the list's first, unselectable header view and turns vertical drags
 * at the top of the list into changes of that header's height. Touch moves change mHeaderHeight
 * through updateHeaderHeight. The release decides between starting a refresh and folding the
 * header back, and mPullRefreshing holds the header at its content height until stopRefresh.
 * setHeaderState keeps the arrow, progress bar and hint text in step with the three states.
 */
package com.melrenia.android.view.xListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrenia.android.safenavi.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新的列表
 * <p>
 * Pulling the list down at its top reveals the header (xlistview_header); released beyond the
 * header's height it calls IXListViewListener.onRefresh and keeps showing "loading" until
 * stopRefresh. The header takes list position 0 and is not selectable. There is no load-more
 * footer: onLoadMore is never called.
 */
public class XListView extends ListView {
    /** 手指移动距离与头部拉出距离之比 */
    private static final float OFFSET_RATIO = 1.8f;

    /**
     * Header collapsed or pulled less than its content height: arrow unrotated, normal hint.
     */
    private static final int STATE_NORMAL = 0;
    /**
     * Pulled past the content height: arrow turned 180 degrees; a release now refreshes.
     */
    private static final int STATE_READY = 1;
    /**
     * Refreshing: arrow hidden, progress bar shown.
     */
    private static final int STATE_LOADING = 2;

    private IXListViewListener mListener;
    /**
     * -1 means no gesture is being tracked; onTouchEvent seeds it from the first event it sees.
     */
    private float mLastY = -1;

    private LinearLayout mHeaderView;
    private ImageView ivHeaderArrow;
    private ProgressBar pbHeader;
    private TextView tvHeaderHint;
    private TextView tvHeaderTime;
    /**
     * The content's height from its layout params: both the pull distance that arms a refresh and
     * the height held while refreshing.
     */
    private int mHeaderContentHeight;
    /**
     * Current header height in pixels, 0 when collapsed.
     */
    private int mHeaderHeight;
    /**
     * True from a release that starts a refresh, or from showRefresh, until stopRefresh.
     */
    private boolean mPullRefreshing = false;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, this, false);
        ivHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
        pbHeader = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
        tvHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
        tvHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
        ivHeaderArrow.setImageResource(R.drawable.xlistview_arrow);
        mHeaderContentHeight = mHeaderView.findViewById(R.id.xlistview_header_content)
                .getLayoutParams().height;
        // The header starts collapsed in the normal state before it is added.
        setHeaderHeight(0);
        setHeaderState(STATE_NORMAL);
        addHeaderView(mHeaderView, null, false);
    }

    /**
     * 上拉加载更多：this list has none, every caller passes false, so the call changes nothing
     */
    public void setPullLoadEnable(boolean enable) {
    }

    /**
     * 显示正在刷新（不回调 onRefresh）
     */
    public void showRefresh() {
        mPullRefreshing = true;
        setHeaderState(STATE_LOADING);
        setHeaderHeight(mHeaderContentHeight);
        // Scrolls to position 0, the header, so the loading header is in view.
        setSelection(0);
    }

    /**
     * 结束刷新，收起头部并记下刷新时间
     */
    public void stopRefresh() {
        // Only a running refresh is ended, so further calls do not overwrite the shown time.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderState(STATE_NORMAL);
            setHeaderHeight(0);
            tvHeaderTime.setText(getResources().getString(R.string.xlistview_header_last_time)
                    + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
        }
    }

    /**
     * 结束加载更多：there is no loading more to end, so the call changes nothing
     */
    public void stopLoadMore() {
    }

    public void setXListViewListener(IXListViewListener l) {
        mListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When a child took the down, the first event reaching here is a move; seeding mLastY
        // avoids a huge first delta from -1.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Only with the header's position at the top: a collapsed header can only be
                // pulled down, while a partly open one follows the finger both ways.
                if (getFirstVisiblePosition() == 0 && (mHeaderHeight > 0 || deltaY > 0)) {
                    // The finger's movement is scaled down, e.g. a 90 px drag grows the header by
                    // 50 px.
                    updateHeaderHeight(deltaY / OFFSET_RATIO);
                }
                break;
            default:
                // ACTION_UP or ACTION_CANCEL: refresh when pulled far enough, then fold back.
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    if (!mPullRefreshing && mHeaderHeight > mHeaderContentHeight) {
                        mPullRefreshing = true;
                        setHeaderState(STATE_LOADING);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    }
                    // With a content height of 60, a release at 75 starts a refresh and settles at
                    // 60, a release at 50 folds to 0, and an ongoing refresh stays at 60.
                    setHeaderHeight(mPullRefreshing ? mHeaderContentHeight : 0);
                }
                break;
        }
        // The event still goes to ListView, so the list scrolls and clicks as usual.
        return super.onTouchEvent(ev);
    }

    private void updateHeaderHeight(float delta) {
        // The delta is truncated to int and the height never drops below 0.
        setHeaderHeight(Math.max(0, (int) delta + mHeaderHeight));
        if (!mPullRefreshing) {
            // During a refresh the loading hint is left alone while the header is dragged.
            setHeaderState(mHeaderHeight > mHeaderContentHeight ? STATE_READY : STATE_NORMAL);
        }
        // Keeps the header pinned to the top while its height changes.
        setSelection(0);
    }

    private void setHeaderHeight(int height) {
        mHeaderHeight = height;
        LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
        // mHeaderHeight keeps the real value, 0 included, while the view itself is given at least
        // 1 pixel.
        lp.height = Math.max(1, height);
        mHeaderView.setLayoutParams(lp);
    }

    private void setHeaderState(int state) {
        ivHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
        ivHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
        pbHeader.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
        switch (state) {
            case STATE_READY:
                tvHeaderHint.setText(R.string.xlistview_header_hint_ready);
                break;
            case STATE_LOADING:
                tvHeaderHint.setText(R.string.xlistview_header_hint_loading);
                break;
            default:
                tvHeaderHint.setText(R.string.xlistview_header_hint_normal);
                break;
        }
    }

    /**
     * 刷新与加载更多的回调
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
