/*
 * Compound widget showing a location marker with a direction arrow that the caller turns by angle.
 * changDirectionAngle rotates the arrow image and changDirectionAngle2 rotates the marker image,
 * each applying the angle directly. A Timer-driven path, in which RotateDirectionTask posts to
 * mHandler, steps the arrow one degree per tick toward mToAngle on the handler's thread.
 * mCurrentAngle holds the last angle that handler applied.
 */
package com.melrenia.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melrenia.android.safenavi.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定位方向view
 * 
 */
public class LocDirection extends FrameLayout {

    private Context mContext;
    private View mView;

    private ImageView ivDirection;
    private ImageView ivLoc;

    /**
     * The timer task reads this and mToAngle to compute each step.
     */
    private float mCurrentAngle = 0;
    private float mToAngle = 0;

    private Timer mTimer;

    private static final int UPDATE = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case UPDATE:
                float angle = (Float) msg.obj;
                // Rotation is 180 minus the angle: an angle of 30 turns the arrow to 150 degrees.
                ivDirection.setRotation(180f - angle);
                mCurrentAngle = angle;
                break;
            default:
                break;
            }
        }
    };

    public LocDirection(Context context) {
        super(context);
        init(context);
    }

    public LocDirection(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LocDirection(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        mView = inflate(mContext, R.layout.ship_navi_loc, this);
        ivDirection = findView(R.id.iv_ship_loc_direct);
        ivLoc = findView(R.id.iv_ship_loc);
    }

    private void initEvent() {

    }

    private void initData() {

    }

    /**
     * 改变指针指向内部箭头
     * 
     * @param angle
     *            角度 0~360
     */
    public void changDirectionAngle(float angle) {
        // Only a positive angle changes the rotation; 0 or below records the target but leaves the
        // arrow as it is. The image turns the opposite way: 90 gives a rotation of 270.
        mToAngle = angle;
        if (mToAngle > 0) {
            ivDirection.setRotation(360f - angle);
        }
    }

    public void changDirectionAngle2(float angle) {
        mToAngle = angle;
        // Same positive-only rule, but the marker turns by the angle itself.
        if (mToAngle > 0) {
            ivLoc.setRotation(angle);
        }
    }

    private void startChangeAnim() {
        // Stops any running step sequence before starting a new one, since a cancelled Timer
        // cannot be reused.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // Number of one-degree steps, truncated toward zero: going from 10 to 45.5 gives 35 ticks,
        // 10 ms apart.
        int temp = (int) (mToAngle - mCurrentAngle);
        mTimer.schedule(new RotateDirectionTask(temp), 0, 10);
    }

    private void cancel() {
        mTimer.cancel();
        mTimer = null;
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findView(int id) {
        return (T) mView.findViewById(id);
    }

    private class RotateDirectionTask extends TimerTask {
        private int current = 0;
        private int times = 0;

        public RotateDirectionTask(int times) {
            this.times = times;
        }

        @Override
        public void run() {
            // Each tick adds one degree to mCurrentAngle. On the last counted tick the angle jumps
            // to mToAngle exactly, which picks up any fractional part; once the count passes
            // times, the task cancels itself.
            current++;
            if (current > times) {
                cancel();
            }
            float angle = mCurrentAngle;
            if (current == times) {
                angle = mToAngle;
            } else {
                angle += 1;
            }
            Message msg = Message.obtain();
            msg.what = UPDATE;
            msg.obj = angle;
            mHandler.sendMessage(msg);
        }
    }
}
