/*
 * Legend panel that inflates view_typhoon_legend into itself and animates its holder layout open
 * and closed. A small state machine guards the animations: show runs only from HIDE and hide only
 * from SHOW, and each passes through SHOWING or HIDEING until the 200 ms scale animation ends.
 * changeState toggles between the two settled states.
 */
package com.melrenia.android.typhoon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import com.melrenia.android.safenavi.R;

public class TyphoonLegendView extends LinearLayout {
	protected Context mContext;
	protected View mView;

	/**
	 * Starts as SHOW, so the first changeState call hides the legend.
	 */
	private STATE mState = STATE.SHOW;
	private static final int ANIM_TIME = 200;

	private LinearLayout llHolder;

	public TyphoonLegendView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public TyphoonLegendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TyphoonLegendView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		// Inflating with this view as root attaches the layout and returns the root, so findView
		// searches this view's own children; initView must run after this line.
		mView = inflate(mContext, getLayout(), this);
		initView();
		initEvent();
		initData();
	}

	protected void initView() {
		llHolder = findView(R.id.ll_legend_holder);

	}

	protected void initEvent() {

	}

	protected void initData() {

	}

	protected int getLayout() {
		return R.layout.view_typhoon_legend;
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(int id) {
		return (T) mView.findViewById(id);
	}

	private enum STATE {
		NONE, SHOW, SHOWING, HIDE, HIDEING
	}

	public void show() {
		if (mState == STATE.HIDE) {
			mState = STATE.SHOWING;
			llHolder.setVisibility(View.VISIBLE);
			// Scales both axes from 0 to 1 around pivot (1, 1) relative to the holder, its
			// bottom-right corner, so the panel grows out of that corner.
			ScaleAnimation anim = new ScaleAnimation(0f, 1f, 0f, 1f,
					Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
					1f);
			anim.setDuration(ANIM_TIME);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					llHolder.clearAnimation();
					mState = STATE.SHOW;
				}
			});
			llHolder.startAnimation(anim);
		}
	}

	public void hide() {
		if (mState == STATE.SHOW) {
			mState = STATE.HIDEING;
			ScaleAnimation anim = new ScaleAnimation(1f, 0f, 1f, 0f,
					Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
					1f);
			anim.setDuration(ANIM_TIME);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				// The holder goes to GONE only after the shrink ends; hiding it first would leave
				// nothing visible to animate.
				@Override
				public void onAnimationEnd(Animation animation) {
					llHolder.clearAnimation();
					mState = STATE.HIDE;
					llHolder.setVisibility(View.GONE);
				}
			});
			llHolder.startAnimation(anim);
		}
	}

	/**
	 * Calls made during SHOWING or HIDEING match neither branch and are ignored.
	 */
	public void changeState() {
		if (mState == STATE.HIDE) {
			show();
		} else if (mState == STATE.SHOW) {
			hide();
		}
	}

	/**
	 * Sets visibility only and leaves mState as it is.
	 */
	public void init() {
		llHolder.setVisibility(View.VISIBLE);
	}
}
