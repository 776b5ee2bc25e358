/*
 * Compound widget that lets the user pick an hour and a minute and shows the pick as a zero-padded
 * HH:MM label. The two SeekBars drive the shown value: their change listeners copy progress into
 * mHour and mMinute and redraw the label. The plus and minus buttons move a bar one step, staying
 * within 0–23 for hours and 0–59 for minutes. The finish button reports the current pair to an
 * OnTimeSelectListener. changeState slides the whole view in from above or back out, and uses
 * mState so that taps during a running animation are ignored.
 */
package com.melrenia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melrenia.android.safenavi.R;

/**
 * 主要用于选择时(0-23)分(0-59)
 * 
 */
public class HourView extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private View mView;

    private SeekBar sbHour;
    private SeekBar sbMinute;
    private ImageView ivHourAdd;
    private ImageView ivHourSub;
    private ImageView ivMinuteAdd;
    private ImageView ivMinuteSub;
    private TextView tvFinish;
    private TextView tvTime;

    /**
     * Current pick, kept in step with the SeekBar progress by the bar listeners and by
     * changeTime(int, int).
     */
    private int mHour = 0;
    private int mMinute = 0;

    /**
     * Step applied by the plus and minus buttons; it is added to the current value, so each tap
     * moves the value by exactly one.
     */
    private static final int SIGN_ADD = 1;
    private static final int SIGN_SUB = -1;

    /**
     * Selects which field changeTime(int, int) adjusts.
     */
    private static final int TYPE_HOUR = 1;
    private static final int TYPE_MINUTE = 2;

    private SeekBar.OnSeekBarChangeListener mHourListener;
    private SeekBar.OnSeekBarChangeListener mMinuteListener;

    // 视图状态：已显示、正在显示、已隐藏、正在隐藏
    private static final int STATE_SHOW = 1, STATE_SHOWING = 2, STATE_HIDE = 3, STATE_HIDEING = 4;
    private static final int ANIM_TIME = 200;
    /**
     * Starts as hidden, so the first changeState call runs the show animation.
     */
    private int mState = STATE_HIDE;

    private OnTimeSelectListener mListener;

    public HourView(Context context) {
        super(context);
        init(context);
    }

    public HourView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HourView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates the views first and then wires listeners; initData dereferences the views found by
     * initView, so this order is required.
     */
    private void init(Context context) {
        mContext = context;
        initView();
        initData();
    }

    private void initView() {
        // Attaches the inflated layout to this view; findView then searches inside it.
        mView = inflate(mContext, R.layout.hour_view, this);
        tvFinish = (TextView) findView(R.id.tv_hour_finish);
        tvTime = (TextView) findView(R.id.tv_hour_time);
        sbHour = (SeekBar) findView(R.id.sb_hour_hour);
        sbMinute = (SeekBar) findView(R.id.sb_hour_minute);
        ivHourAdd = (ImageView) findView(R.id.iv_hour_add);
        ivHourSub = (ImageView) findView(R.id.iv_hour_sub);
        ivMinuteAdd = (ImageView) findView(R.id.iv_minute_add);
        ivMinuteSub = (ImageView) findView(R.id.iv_minute_sub);
    }

    private void initData() {
        sbHour.setOnSeekBarChangeListener(getHourChangeListener());
        sbMinute.setOnSeekBarChangeListener(getMinuteChangeListener());
        tvFinish.setOnClickListener(this);
        ivHourAdd.setOnClickListener(this);
        ivHourSub.setOnClickListener(this);
        ivMinuteAdd.setOnClickListener(this);
        ivMinuteSub.setOnClickListener(this);

    }

    /**
     * 初始化时间,小时， 分钟
     * 
     * @param hour
     * @param minute
     */
    public void init(int hour, int minute) {
        // Stores the values as given. Setting the progress fires the SeekBar listeners when the
        // bar's value actually changes, and those listeners redraw the label.
        mHour = hour;
        mMinute = minute;
        sbHour.setProgress(hour);
        sbMinute.setProgress(minute);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findView(int id) {
        return (T) mView.findViewById(id);
    }

    @Override
    public void onClick(View v) {
        // The plus and minus images step the hour or the minute; the finish text reports the
        // current time.
        switch (v.getId()) {
        case R.id.iv_hour_add:
            changeTime(TYPE_HOUR, SIGN_ADD);
            break;
        case R.id.iv_hour_sub:
            changeTime(TYPE_HOUR, SIGN_SUB);
            break;
        case R.id.iv_minute_add:
            changeTime(TYPE_MINUTE, SIGN_ADD);
            break;
        case R.id.iv_minute_sub:
            changeTime(TYPE_MINUTE, SIGN_SUB);
            break;
        case R.id.tv_hour_finish:
            // Passes this view as the parent so the listener can tell which picker sent the time.
            dispatchTimeEvent(this, mHour, mMinute);
            break;
        default:
            break;
        }
    }

    private SeekBar.OnSeekBarChangeListener getHourChangeListener() {
        // Created lazily once and then reused, so repeated calls return the same listener
        // instance.
        if (mHourListener == null) {
            mHourListener = new SeekBar.OnSeekBarChangeListener() {

                // 当进度条的值改变时响应该函数
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Fires for both drags and programmatic setProgress calls, so mHour follows
                    // every progress change whatever its source.
                    mHour = progress;
                    changeTime();
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }

            };
        }
        return mHourListener;
    }

    private SeekBar.OnSeekBarChangeListener getMinuteChangeListener() {
        if (mMinuteListener == null) {
            mMinuteListener = new SeekBar.OnSeekBarChangeListener() {
                // 当进度条的值改变时响应该函数
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Same as the hour listener, but for minutes.
                    mMinute = progress;
                    changeTime();
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }

            };
        }
        return mMinuteListener;
    }

    /**
     * 更改时间显示
     */
    private void changeTime() {
        // Pads each part below 10 with a leading zero: hour 7 and minute 5 give "07:05", while
        // hour 13 and minute 45 give "13:45".
        StringBuilder res = new StringBuilder();
        if (mHour < 10) {
            res.append("0");
        }
        res.append(mHour).append(":");
        if (mMinute < 10) {
            res.append("0");
        }
        res.append(mMinute);
        tvTime.setText(res.toString());
    }

    /**
     * Moves one field by sign and ignores any step that would leave its range, so the buttons stop
     * at the ends rather than wrapping. For example, hour 23 plus 1 gives 24, which fails the
     * check and leaves the hour at 23; minute 0 minus 1 gives -1, which is likewise dropped.
     */
    private void changeTime(int type, int sign) {
        switch (type) {
        case TYPE_HOUR:
            int temp = mHour + sign;
            if (temp >= 0 && temp < 24) {
                // setProgress triggers the hour listener, which updates mHour and the label; the
                // assignment that follows writes the same value.
                sbHour.setProgress(temp);
                mHour = temp;
            }
            break;
        case TYPE_MINUTE:
            temp = mMinute + sign;
            if (temp >= 0 && temp < 60) {
                sbMinute.setProgress(temp);
                mMinute = temp;
            }
            break;
        default:
            break;
        }
    }

    /**
     * 点击弹出或者隐藏
     */
    public void changeState() {
        // Only the two resting states start a transition. Calls made while showing or hiding fall
        // through and do nothing, so rapid taps cannot stack animations.
        if (mState == STATE_HIDE) {
            mState = STATE_SHOWING;
            // Made visible before animating so that the slide is drawn.
            setVisibility(View.VISIBLE);
            // Y goes from -1 to 0 times the view's own height, so the view slides down into place
            // from just above its final position.
            TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
                    Animation.RELATIVE_TO_SELF, 0);
            anim.setDuration(ANIM_TIME);
            startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // Drops the finished animation and marks the view as fully shown, which lets
                    // changeState act again.
                    clearAnimation();
                    mState = STATE_SHOW;
                }
            });
        } else if (mState == STATE_SHOW) {
            mState = STATE_HIDEING;
            // Reverse slide: Y goes from 0 to -1 view heights, moving the view up out of its
            // place.
            TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1);
            anim.setDuration(ANIM_TIME);
            startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // The view is set to GONE only after the slide ends; hiding it earlier would
                    // cut the animation off.
                    clearAnimation();
                    mState = STATE_HIDE;
                    setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 时间选择返回的结果接口
     * 
     */
    public interface OnTimeSelectListener {
        void onTimeSelect(View parent, int hour, int minute);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        mListener = listener;
    }

    public void removeOnTimeSelectListener() {
        mListener = null;
    }

    /**
     * Does nothing when no listener is set, for example after removeOnTimeSelectListener.
     */
    private void dispatchTimeEvent(View parent, int hour, int minute) {
        if (mListener != null) {
            mListener.onTimeSelect(parent, hour, minute);
        }
    }
}
