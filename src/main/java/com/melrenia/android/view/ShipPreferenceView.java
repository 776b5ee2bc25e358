/*
 * Bottom panel for choosing a trip preference: distance, schedule or cancel, each tap forwarded
 * through dispatchViewClickEvent with an EVENT_ code. show slides llHolder up from its own height
 * below while vMask fades in, and hide reverses this, both over 200 ms. mMoreState follows the
 * animation so calls made mid-animation are ignored. The caller passes the container to reveal; it
 * is made visible before showing and set gone only after hiding ends.
 */
package com.melrenia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrenia.android.safenavi.R;
import com.melrenia.android.typhoon.view.base.BaseLinearLayout;

/**
 * 船舶trip查询偏好参数配置view
 * 
 *
 */
public class ShipPreferenceView extends BaseLinearLayout
{
    private TextView tvDistance;
    private TextView tvSchedule;
    private TextView tvCancel;
    private View vMask;
    private LinearLayout llHolder;
    /**
     * 非线程安全的。 
     */
    private ANIM_STATE mMoreState = ANIM_STATE.HIDE;
    
    /**
     * Codes passed to the click listener for the distance, schedule and cancel choices.
     */
    public static final int EVENT_DISTANCE = 0;
    public static final int EVENT_SCHEDULE = 1;
    public static final int EVENT_CANCEL = 2;

    /**
     * Milliseconds shared by the slide and fade animations so both finish together.
     */
    private static final int ANIM_TIME = 200;

    /**
     * Lifecycle HIDE → SHOWING → SHOW → HIDING → HIDE. The two transitional states block new show
     * or hide calls until the running slide ends.
     */
    private enum ANIM_STATE
    {
        SHOW, SHOWING, HIDE, HIDING
    }

    public ShipPreferenceView(Context context)
    {
        super(context);
    }

    public ShipPreferenceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ShipPreferenceView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView()
    {
        tvDistance = (TextView) findView(R.id.tv_ship_sp_dis);
        tvSchedule = (TextView) findView(R.id.tv_ship_sp_schedule);
        tvCancel = (TextView) findView(R.id.tv_ship_sp_cancel);
        vMask = findView(R.id.v_mask);
        llHolder = (LinearLayout) findView(R.id.ll_more_holder);
    }

    @Override
    protected void initEvent()
    {
        tvDistance.setOnClickListener(this);
        tvSchedule.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    protected void initData()
    {
    }

    @Override
    protected int getLayout()
    {
        return R.layout.view_ship_perference;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_ship_sp_dis:
                dispatchViewClickEvent(EVENT_DISTANCE);
                break;
            case R.id.tv_ship_sp_schedule:
                dispatchViewClickEvent(EVENT_SCHEDULE);
                break;
            case R.id.tv_ship_sp_cancel:
                dispatchViewClickEvent(EVENT_CANCEL);
                break;
            default:
                break;
        }
    }

    /**
     * Runs only from HIDE. The holder is made visible first so the slide is seen, then llHolder
     * moves from one own height below (y from 1 to 0, relative to itself) while vMask goes from
     * alpha 0 to 1.
     */
    public void show(final RelativeLayout holder)
    {
        if (mMoreState == ANIM_STATE.HIDE)
        {
            mMoreState = ANIM_STATE.SHOWING;
            holder.setVisibility(View.VISIBLE);
            final TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(ANIM_TIME);
            final AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(ANIM_TIME);
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // Only the slide's end sets SHOW; the fade has the same duration, and clearing
                    // both removes their final transforms.
                    mMoreState = ANIM_STATE.SHOW;
                    llHolder.clearAnimation();
                    vMask.clearAnimation();
                }
            });
            llHolder.startAnimation(animation);
            vMask.startAnimation(alphaAnimation);
        }
    }

    /**
     * Runs only from SHOW and mirrors show: llHolder slides down by its own height (y from 0 to 1)
     * while vMask fades from 1 to 0.
     */
    public void hide(final RelativeLayout holder)
    {
        if (mMoreState == ANIM_STATE.SHOW)
        {
            mMoreState = ANIM_STATE.HIDING;
            final TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1);
            animation.setDuration(ANIM_TIME);
            final AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(ANIM_TIME);
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // The holder is hidden only once the slide ends, so the panel stays visible
                    // while it leaves; only then may show run again.
                    holder.setVisibility(View.GONE);
                    mMoreState = ANIM_STATE.HIDE;
                    llHolder.clearAnimation();
                    vMask.clearAnimation();
                }
            });
            llHolder.startAnimation(animation);
            vMask.startAnimation(alphaAnimation);
        }
    }
}
