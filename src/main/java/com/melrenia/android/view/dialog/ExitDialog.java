/*
 * Shows a countdown prompt with a single exit button and tells an OnCloseListener to close, either
 * when the button is tapped or after ten one-second ticks. Construction inflates the layout, wires
 * the button and posts the first tick. Each tick lowers seconds, redraws the title and posts the
 * next tick until seconds reaches zero. A tap with a listener set marks isExit, after which
 * pending ticks do nothing.
 */
package com.melrenia.android.view.dialog;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrenia.android.safenavi.R;

public class ExitDialog extends LinearLayout implements View.OnClickListener {

    private View mView;

    private TextView tvTitle;
    private TextView tvExit;

    private Context mContext;
    /**
     * Starts at 10. The tenth tick takes it to 0 and calls close() in place of a redraw, so the
     * title last reads "1s".
     */
    private int seconds = 10;
    private boolean isExit = false;
    private String title;

    public ExitDialog(Context context) {
        super(context);
        init(context);
    }

    public ExitDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExitDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * title is stored before init so that initData and the ticks format it as, for example,
     * "Quit(10s)"; the other constructors leave it null for the default text.
     */
    public ExitDialog(Context context, String title) {
        super(context);
        this.title = title;
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        // With this as the root, the layout is attached to this view and the view itself is
        // returned, so findView searches its children.
        mView = inflate(context, R.layout.exit_dialog, this);
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        tvTitle = findView(R.id.tv_dialog_title);
        tvExit = findView(R.id.tv_confirm);
    }

    private void initEvent() {
        tvExit.setOnClickListener(this);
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
        // Each tick posts through a new Handler bound to the calling thread's Looper, and no
        // reference to it is kept. The ticks therefore run whether or not the view is attached,
        // and end only at zero or once isExit is set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isExit) {
                    seconds--;
                    // If no listener is set at zero, the chain stops here with no callback.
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                // Without a listener, the tap is ignored and the countdown continues.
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
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.mListener = listener;
    }

    private <T extends View> T findView(int resId) {
        return mView.findViewById(resId);
    }
}
