package com.melrenia.android.view.xListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrenia.android.safenavi.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉加载更多的列表
 * <p>
 * Pulling the list down at its top reveals the header (xlistview_header); released beyond the
 * header's height it calls IXListViewListener.onRefresh and keeps showing "loading" until
 * stopRefresh. With setPullLoadEnable(true) the footer (xlistview_footer) calls onLoadMore when it
 * is tapped or pulled up far enough at the end of the list, until stopLoadMore. The header and the
 * footer take list positions 0 and getCount() - 1 and are not selectable.
 */
public class XListView extends ListView {
    /** 手指移动距离与头部（尾部）拉出距离之比 */
    private static final float OFFSET_RATIO = 1.8f;
    /** 尾部上拉超过此距离（dp）松开即加载更多 */
    private static final int PULL_LOAD_MORE_DELTA = 50;

    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    private IXListViewListener mListener;
    private float mLastY = -1;

    private LinearLayout mHeaderView;
    private ImageView ivHeaderArrow;
    private ProgressBar pbHeader;
    private TextView tvHeaderHint;
    private TextView tvHeaderTime;
    private int mHeaderContentHeight;
    private int mHeaderHeight;
    private boolean mPullRefreshing = false;

    private LinearLayout mFooterView;
    private View mFooterContent;
    private ProgressBar pbFooter;
    private TextView tvFooterHint;
    private int mFooterPull;
    private int mPullLoadDelta;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;
    private boolean mIsFooterAdded = false;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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
        setHeaderHeight(0);
        setHeaderState(STATE_NORMAL);
        addHeaderView(mHeaderView, null, false);

        mFooterView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, this, false);
        mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
        pbFooter = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
        tvFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        mPullLoadDelta = (int) (PULL_LOAD_MORE_DELTA * context.getResources().getDisplayMetrics().density);
        setPullLoadEnable(false);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, before the first adapter, so it stays the last row.
        if (!mIsFooterAdded) {
            mIsFooterAdded = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    /**
     * 开启或关闭上拉加载更多
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            mPullLoading = false;
            mFooterContent.setVisibility(View.VISIBLE);
            setFooterState(STATE_NORMAL);
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        } else {
            mFooterContent.setVisibility(View.GONE);
            mFooterView.setOnClickListener(null);
        }
    }

    /**
     * 显示正在刷新（不回调 onRefresh）
     */
    public void showRefresh() {
        mPullRefreshing = true;
        setHeaderState(STATE_LOADING);
        setHeaderHeight(mHeaderContentHeight);
        setSelection(0);
    }

    /**
     * 结束刷新，收起头部并记下刷新时间
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderState(STATE_NORMAL);
            setHeaderHeight(0);
            tvHeaderTime.setText(getResources().getString(R.string.xlistview_header_last_time)
                    + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
        }
    }

    /**
     * 结束加载更多
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        mListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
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
                if (getFirstVisiblePosition() == 0 && (mHeaderHeight > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RATIO);
                } else if (mEnablePullLoad && !mPullLoading
                        && getLastVisiblePosition() == getCount() - 1 && (mFooterPull > 0 || deltaY < 0)) {
                    updateFooterPull(-deltaY / OFFSET_RATIO);
                }
                break;
            default:
                // ACTION_UP or ACTION_CANCEL: refresh or load when pulled far enough, then fold back.
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    if (!mPullRefreshing && mHeaderHeight > mHeaderContentHeight) {
                        mPullRefreshing = true;
                        setHeaderState(STATE_LOADING);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    }
                    setHeaderHeight(mPullRefreshing ? mHeaderContentHeight : 0);
                }
                if (mFooterPull > 0) {
                    if (mFooterPull > mPullLoadDelta) {
                        startLoadMore();
                    }
                    setFooterPull(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void updateHeaderHeight(float delta) {
        setHeaderHeight(Math.max(0, (int) delta + mHeaderHeight));
        if (!mPullRefreshing) {
            setHeaderState(mHeaderHeight > mHeaderContentHeight ? STATE_READY : STATE_NORMAL);
        }
        setSelection(0);
    }

    private void setHeaderHeight(int height) {
        mHeaderHeight = height;
        LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
        lp.height = height;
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

    private void updateFooterPull(float delta) {
        setFooterPull(Math.max(0, (int) delta + mFooterPull));
        setFooterState(mFooterPull > mPullLoadDelta ? STATE_READY : STATE_NORMAL);
    }

    private void setFooterPull(int pull) {
        mFooterPull = pull;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
        lp.bottomMargin = pull;
        mFooterContent.setLayoutParams(lp);
    }

    private void setFooterState(int state) {
        pbFooter.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
        tvFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
        tvFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
                : R.string.xlistview_footer_hint_normal);
    }

    private void startLoadMore() {
        if (mPullLoading) {
            return;
        }
        mPullLoading = true;
        setFooterState(STATE_LOADING);
        if (mListener != null) {
            mListener.onLoadMore();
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
