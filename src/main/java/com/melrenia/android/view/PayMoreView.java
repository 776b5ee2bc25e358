/*
 * A slide-up panel of payment choices over a dimming mask. Each of the three text buttons forwards
 * a fixed code through dispatchViewClickEvent. showMore and hideMore animate llHolder and vMask in
 * opposite directions. A four-value state field lets only one show or hide run at a time, and
 * changeMore toggles between them. The RelativeLayout passed in is made visible before showing and
 * set GONE after hiding.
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
import com.melrenia.android.typhoon.view.base.BaseRelativeLayout;

public class PayMoreView extends BaseRelativeLayout {
    /**
     * Starts at HIDE, so showMore is the first call that has any effect. SHOW and HIDE are set
     * only from animation-end callbacks.
     */
    private ANIM_STATE mMoreState = ANIM_STATE.HIDE;

    //动画时间
    private static final int ANIM_TIME = 200;

    //布局元素
    private TextView tvCancel;
    private TextView tvAli;
    private TextView tvWechat;
    private View vMask;
    private LinearLayout llHolder;

    public PayMoreView(Context context) {
        super(context);
    }

    public PayMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PayMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Codes sent through dispatchViewClickEvent from onClick; receivers compare against these
     * values.
     */
    public static final int TYPE_CACEL = 0;
    public static final int TYPE_ALI = 1;
    public static final int TYPE_WECHAT = 2;

    @Override
    protected void initView() {
        tvCancel = findView(R.id.tv_pay_cancel);
        tvAli = findView(R.id.tv_pay_ali);
        tvWechat = findView(R.id.tv_pay_wechat);
        vMask = findView(R.id.v_mask);
        llHolder = findView(R.id.ll_pay_holder);
    }

    @Override
    protected void initEvent() {
        tvCancel.setOnClickListener(this);
        tvAli.setOnClickListener(this);
        tvWechat.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayout() {
        return R.layout.view_pay_more;
    }

    @Override
    public void onClick(View v) {
        // Any other id falls to default and dispatches nothing.
        switch (v.getId()) {
            case R.id.tv_pay_ali:
                dispatchViewClickEvent(TYPE_ALI);
                break;
            case R.id.tv_pay_wechat:
                dispatchViewClickEvent(TYPE_WECHAT);
                break;
            case R.id.tv_pay_cancel:
                dispatchViewClickEvent(TYPE_CACEL);
                break;

            default:
                break;
        }
    }

    private enum ANIM_STATE {
        SHOW, SHOWING, HIDE, HIDING
    }

    public void showMore(final RelativeLayout holder) {
        // Acts only from HIDE. During SHOWING, SHOW or HIDING the call is ignored, so repeated
        // taps cannot restart or stack animations.
        if (mMoreState == ANIM_STATE.HIDE) {
            mMoreState = ANIM_STATE.SHOWING;
            holder.setVisibility(View.VISIBLE);
            // Moves only on Y, from one full height of llHolder below its place (1.0) up to its
            // place (0.0), so the panel slides up into view.
            TranslateAnimation aniTran = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);// 位移动画
            aniTran.setDuration(ANIM_TIME);
            AlphaAnimation aniAlpha = new AlphaAnimation(0, 1);// 渐变动画
            aniAlpha.setDuration(ANIM_TIME);
            // Only the translate carries a listener. Because both animations share ANIM_TIME, its
            // end also marks the fade as done.
            aniTran.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    mMoreState = ANIM_STATE.SHOW;
                    llHolder.clearAnimation();
                    vMask.clearAnimation();
                }
            });
            llHolder.startAnimation(aniTran);
            vMask.startAnimation(aniAlpha);
        }
    }

    public void hideMore(final RelativeLayout holder) {
        // Acts only from SHOW. A hide requested while the show is still running is dropped, not
        // queued.
        if (mMoreState == ANIM_STATE.SHOW) {
            mMoreState = ANIM_STATE.HIDING;
            // The reverse of the show slide: Y goes from 0.0 to 1.0 of llHolder's height, so the
            // panel slides down out of view.
            TranslateAnimation aniTran = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f);// 位移动画
            aniTran.setDuration(ANIM_TIME);
            AlphaAnimation aniAlpha = new AlphaAnimation(1, 0);// 渐变动画
            aniAlpha.setDuration(ANIM_TIME);
            aniTran.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // 退出动画结束后将布局设置为不可见
                    holder.setVisibility(View.GONE);
                    // The state returns to HIDE only here, after the holder is GONE, so a new
                    // showMore is blocked until the slide-out has finished.
                    mMoreState = ANIM_STATE.HIDE;
                   llHolder.clearAnimation();
                    vMask.clearAnimation();
                }
            });
            llHolder.startAnimation(aniTran);
            vMask.startAnimation(aniAlpha);
        }
    }

    public void changeMore(RelativeLayout holder) {
        // In SHOWING or HIDING neither branch runs, so the toggle does nothing mid-animation.
        if (mMoreState == ANIM_STATE.HIDE) {
            showMore(holder);
        } else if (mMoreState == ANIM_STATE.SHOW) {
            hideMore(holder);
        }
    }
}
