/*
 * A slide-up panel with cancel, manager and record options over a fading mask. Option taps become
 * TYPE_ codes passed to the base class's dispatchViewClickEvent. changeMore toggles the panel:
 * showing makes the given layout visible, slides llHolder up from one own height below and fades
 * vMask in; hiding runs the reverse and then hides the layout. mMoreState moves through HIDE,
 * SHOWING, SHOW, HIDING and back, and each entry point refuses to start unless the state is the
 * one it starts from.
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

public class FortuneMoreView extends BaseRelativeLayout {
	
	private static final int ANIM_TIME = 200;

	public static final int TYPE_CACEL = 0;
	public static final int TYPE_MANAGER = 1;
	public static final int TYPE_RECORD = 2;

	private TextView tvCancel;
	private TextView tvRecord;
	private TextView tvManager;

	private View vMask;
	private LinearLayout llHolder;

	public FortuneMoreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FortuneMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FortuneMoreView(Context context) {
		super(context);
	}

	@Override
	protected void initView() {
		tvCancel = (TextView) findView(R.id.tv_fortune_cancel);
		tvRecord = (TextView) findView(R.id.tv_fortune_record);
		tvManager = (TextView) findView(R.id.tv_fortune_manager);

		vMask = findView(R.id.v_mask);

		llHolder = (LinearLayout) findView(R.id.ll_more_holder);
	}

	@Override
	protected void initEvent() {
		tvCancel.setOnClickListener(this);
		tvRecord.setOnClickListener(this);
		tvManager.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected int getLayout() {
		return R.layout.view_fortune_more;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_fortune_cancel:
			dispatchViewClickEvent(TYPE_CACEL);
			break;
		case R.id.tv_fortune_manager:
			dispatchViewClickEvent(TYPE_MANAGER);
			break;
		case R.id.tv_fortune_record:
			dispatchViewClickEvent(TYPE_RECORD);
			break;
		default:
			break;
		}
	}

	/**
	 * The two -ING states block new toggles until the current animation ends.
	 */
	private enum ANIM_STATE {
		SHOW, SHOWING, HIDE, HIDING
	}

	private ANIM_STATE mMoreState = ANIM_STATE.HIDE;

	private void showMore(final RelativeLayout more) {
		if (mMoreState != ANIM_STATE.HIDE) {
			return;
		}
		mMoreState = ANIM_STATE.SHOWING;
		more.setVisibility(VISIBLE);
		// The y offset is a fraction of llHolder's own height: 1 starts it one full height below
		// its place, and 0 ends in place.
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		anim.setDuration(ANIM_TIME);
		
		AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1f);
		alphaAnim.setDuration(ANIM_TIME);
		// Only the slide has a listener; the fade has the same duration, so the end of the slide
		// stands for both.
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mMoreState = ANIM_STATE.SHOW;
				// Clearing the finished animations leaves the views at their layout positions.
				llHolder.clearAnimation();
				vMask.clearAnimation();
			}
		});
		llHolder.startAnimation(anim);
		vMask.startAnimation(alphaAnim);
	}

	/**
	 * Public, so callers can close the panel directly; it returns at once unless the panel is
	 * fully shown, e.g. during SHOWING.
	 */
	public void hideMore(final RelativeLayout more) {
		if (mMoreState != ANIM_STATE.SHOW) {
			return;
		}
		mMoreState = ANIM_STATE.HIDING;
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		anim.setDuration(ANIM_TIME);
		AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0f);
		alphaAnim.setDuration(ANIM_TIME);

		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The layout is hidden only after the slide finishes, so the panel stays visible
				// while it moves out.
				more.setVisibility(View.GONE);
				mMoreState = ANIM_STATE.HIDE;
				llHolder.clearAnimation();
				vMask.clearAnimation();
			}
		});
		llHolder.startAnimation(anim);
		vMask.startAnimation(alphaAnim);
	}

	public void changeMore(final RelativeLayout more) {
		// Calls during SHOWING or HIDING fall through both branches and are ignored.
		if (mMoreState == ANIM_STATE.HIDE) {
			showMore(more);
		} else if (mMoreState == ANIM_STATE.SHOW) {
			hideMore(more);
		}
	}

}
