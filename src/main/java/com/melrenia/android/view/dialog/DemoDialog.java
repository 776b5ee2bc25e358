/*
 * Shows a ten-second countdown prompt from the demo layout, with exit and cancel buttons that
 * report to an OnCloseListener. A chain of one-second ticks on the instance Handler lowers seconds
 * and redraws the title, and calls close() when the count reaches zero. A tap with a listener set
 * marks isExit, so any pending tick does nothing. Attaching and detaching both clear every message
 * on the Handler, and attaching then starts a fresh chain, so only one tick is pending at a time.
 */
package com.melrenia.android.view.dialog;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrenia.android.safenavi.R;

public class DemoDialog extends LinearLayout implements View.OnClickListener {

    private View mView;

    private TextView tvTitle;
    private TextView tvExit;
    private TextView tvCancel;

    private Context mContext;
    /**
     * Starts at 10. The tenth tick reaches 0 and calls close() without redrawing, so the title
     * last shows "1s".
     */
    private int seconds = 10;
    private boolean isExit = false;
    private String title;
    /**
     * The Handler carries only this view's ticks, so removeCallbacksAndMessages(null) clears the
     * chain without touching other work.
     */
    private final Handler mHandler = new Handler();

    public DemoDialog(Context context) {
        super(context);
        init(context);
    }

    public DemoDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DemoDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * title is set before init so the first title and every tick use it; the other constructors
     * leave it null and fall back to the default text.
     */
    public DemoDialog(Context context, String title) {
        super(context);
        this.title = title;
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        // Passing this as the root attaches the layout to this view and returns it, so findView
        // looks up this view's children.
        mView = inflate(context, R.layout.demo_dialog, this);
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        tvTitle = findView(R.id.tv_dialog_title);
        tvExit = findView(R.id.tv_confirm);
        tvCancel = findView(R.id.tv_cancel);
    }

    private void initEvent() {
        tvExit.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    private void initData() {
        tvExit.setText("退出");
        if (title != null) {
            tvTitle.setText(title + "(" + seconds + "s)");
        } else {
            tvTitle.setText("模拟导航结束,退出模拟导航(" + seconds + "s)");
        }
        startExit();
    }

    // Counts down once per second and closes when the countdown reaches zero
    private void startExit() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isExit) {
                    seconds--;
                    // When no listener is set, reaching zero just ends the chain.
                    if (seconds == 0) {
                        if (mListener != null) {
                            mListener.close();
                        }
                    } else {
                        if (title != null) {
                            tvTitle.setText(title + "(" + seconds + "s)");
                        } else {
                            tvTitle.setText("模拟导航结束,退出模拟导航(" + seconds + "s)");
                        }
                        startExit();
                    }
                }

            }
        }, 1000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears the tick posted by the constructor before posting a new one, so the two chains
        // never run together. The one-second delay restarts, but seconds keeps its value:
        // attaching with 6 left next shows 5.
        mHandler.removeCallbacksAndMessages(null);
        // Does not restart after a button tap or once the count has reached zero.
        if (!isExit && seconds > 0) {
            startExit();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the ticks while the view is off the window; they resume on the next attach.
        mHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                // With no listener, a tap is ignored and the countdown continues.
                if (mListener != null) {
                    isExit = true;
                    mListener.cancel();
                }
                break;
            case R.id.tv_confirm:
                if (mListener != null) {
                    isExit = true;
                    mListener.close();
                }
                break;
            default:
                break;
        }
    }

    private OnCloseListener mListener;

    public interface OnCloseListener {
        void close();

        void cancel();
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.mListener = listener;
    }

    private <T extends View> T findView(int resId) {
        return mView.findViewById(resId);
    }
}
