/*
 * Shows a ten-second countdown prompt with an exit button and a cancel button, and reports the
 * result to an OnCloseListener. Construction inflates the layout, wires both buttons and starts a
 * chain of one-second ticks on the instance Handler. Each tick lowers seconds and redraws the
 * title, then posts the next tick, until seconds reaches zero and close() fires. A button tap sets
 * isExit, after which pending ticks do nothing, and the attach/detach hooks pause and resume the
 * chain around window changes.
 */
package com.melrenia.android.view.dialog;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrenia.android.safenavi.R;

public class CloseDialog extends LinearLayout implements View.OnClickListener {

    private View mView;

    private TextView tvTitle;
    private TextView tvExit;
    private TextView tvCancel;

    private Context mContext;
    /**
     * Remaining seconds, starting at 10. The tenth tick takes it from 1 to 0 and calls close()
     * instead of redrawing, so the title last shows "1s", about ten seconds after construction.
     */
    private int seconds = 10;
    private boolean isExit = false;
    private String title;
    /**
     * The Handler is kept in a field so onDetachedFromWindow can remove the tick that this
     * instance posted.
     */
    private final Handler mHandler = new Handler();
    /**
     * Holds the most recently posted tick and is replaced on every call to startExit; mTickStopped
     * records that detach removed it, so attach knows to post a new one.
     */
    private Runnable mTick;
    private boolean mTickStopped = false;

    public CloseDialog(Context context) {
        super(context);
        init(context);
    }

    public CloseDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CloseDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * title is assigned before init so that initData and every tick use it in place of the default
     * text; the other constructors leave it null.
     */
    public CloseDialog(Context context, String title) {
        super(context);
        this.title = title;
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        // With this as the root, inflate attaches the layout to this view and returns it, so
        // findView searches this view's own children.
        mView = inflate(context, R.layout.gps_dialog, this);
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
            // For example, a title of "Quit" shows "Quit(10s)".
            tvTitle.setText(title + "(" + seconds + "s)");
        } else {
            tvTitle.setText("模拟导航结束,退出模拟导航(" + seconds + "s)");
        }
        startExit();
    }

    // Counts down once per second and closes when the countdown reaches zero
    private void startExit() {
        mTick = new Runnable() {
            @Override
            public void run() {
                // Only a button tap sets isExit, and only when a listener is set; detaching from
                // the window also stops the ticks until the view is attached again.
                if (!isExit) {
                    seconds--;
                    // If no listener is set when seconds reaches zero, the chain ends here without
                    // posting another tick, and nothing else happens.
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
        };
        mHandler.postDelayed(mTick, 1000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only when detach removed a tick. On the first attach after construction, the
        // constructor's tick is still pending, so posting here would start a second chain that
        // counts down twice per second.
        if (mTickStopped) {
            mTickStopped = false;
            if (!isExit && seconds > 0) {
                startExit();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mTick != null) {
            mHandler.removeCallbacks(mTick);
            mTickStopped = true;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                // With no listener, a tap changes nothing and the countdown keeps running.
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
