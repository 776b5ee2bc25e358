/*
 * Hosts a route summary bar that can expand upward into a full-height detail panel and collapse
 * back on a second toggle. Header taps, vertical drags past a threshold and row callbacks from
 * RouteMultiLineView all end in changeLineDetailState or the dispatch helpers. Those helpers
 * forward a CLICK_TYPE code, sometimes with a row index, to a single OnViewClickListener.
 * mShowState is shared by the touch handlers and the animation callbacks, moving from HIDE to
 * SHOWING to SHOW and back through HIDEING. getBottomRealHeight and setTitleHeight supply the
 * slide distance, so they need to run before the first toggle.
 */
package com.melrenia.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melrenia.android.anim.RotateXAnimation;
import com.melrenia.android.bean.RouteDetailInfo;
import com.melrenia.android.bean.vo.MultiMapPath;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.server.TownshipWeather;
import com.melrenia.android.util.ScreenUtils;
import com.melrenia.android.view.path.CarPathDetailView;

import java.util.List;

public class RouteBottomView extends ScrollView implements View.OnClickListener,
		RouteMultiLineView.OnChangedListener, RouteMultiLineView.OnViewClickListener {

	/**
	 * Codes passed to OnViewClickListener.onViewClick to say which control raised the event.
	 */
	public static final int CLICK_TYPE_NO_MATCH = -1;
	public static final int CLICK_TYPE_NAVI = 1;
	public static final int CLICK_TYPE_EMULATOR = 2;
	public static final int CLICK_TYPE_DETAIL = 3;
	public static final int CLICK_TYPE_LINE = 4;

	public static final int CLICK_TYPE_RETRY = 7;
	public static final int CLICK_TYPE_SHOW = 8;

	/**
	 * SHOWING and HIDEING last only as long as the animation; changeLineDetailState acts only from
	 * HIDE or SHOW.
	 */
	private static final int STATE_SHOW = 1;
	private static final int STATE_HIDE = 2;
	private static final int STATE_SHOWING = 3;
	private static final int STATE_HIDEING = 4;

	/**
	 * Minimum vertical travel, in touch-event pixels, before a move counts as a drag that toggles
	 * the panel.
	 */
	private static final int DISTANCE_Y_MOVE = 50;
	/**
	 * Duration in milliseconds shared by every slide, fade and rotation in changeLineDetailState.
	 */
	private static final int ANIM_TIME = 400;

	private View mView;

	private Context mContext;

	private ImageView ivShow;
	private ImageView ivShowBg;
	private LinearLayout llShowClick;

	private TextView tvRouteTitle;
	private TextView tvRouteTraffic;

	private RouteMultiLineView rmLine;
	private CarPathDetailView cpdvPager;

	private LinearLayout llNavi;
	private LinearLayout llEmulator;

	private View vEmulator;
	private View vBg;

	/**
	 * Both are filled only by getBottomRealHeight; together with mTitleHeight they give the slide
	 * distance.
	 */
	private int mScreenHeight;
	private int mBottomHeight;
	private int mTitleHeight;

	private int mShowState = STATE_HIDE;
	/**
	 * Nothing in this class changes it, so initData hides the emulator entry and its divider.
	 */
	private boolean isShowRouteEmulator = false;

	private OnViewClickListener mListener;

	/**
	 * initView must run first because initEvent and initData use the child views it looks up.
	 */
	public RouteBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
		initEvent();
		initData();

	}

	private void initView() {
		mView = inflate(mContext, R.layout.route_bottom_bar, this);

		ivShow = findView(mView, R.id.iv_route_show);
		ivShowBg = findView(mView, R.id.iv_route_up_bg);
		llShowClick = findView(mView, R.id.ll_route_up_click);
		tvRouteTitle = findView(mView, R.id.tv_route_title);
		tvRouteTraffic = findView(mView, R.id.tv_route_traffic);

		rmLine = findView(mView, R.id.rm_line);
		cpdvPager = findView(mView, R.id.cpdv_car_detail);

		llNavi = findView(mView, R.id.ll_route_navi);
		llEmulator = findView(mView, R.id.ll_route_emulator);
		vEmulator = findView(mView, R.id.v_emulator);
		vBg = findView(mView, R.id.v_bg);
	}

	private void initEvent() {
		llEmulator.setOnClickListener(this);
		llNavi.setOnClickListener(this);
		llShowClick.setOnClickListener(this);

		rmLine.setOnChangedListener(this);
		rmLine.setOnViewClickListener(this);

		cpdvPager.setOnRetryListener(new CarPathDetailView.OnRetryListener() {

			@Override
			public void onRetry() {
				dispatchClick(CLICK_TYPE_RETRY);
			}
		});

	}

	private void initData() {
		// Sizes the mask vBg to the measured height of ivShowBg; the cast requires vBg's parent to
		// be a FrameLayout.
		int height = ScreenUtils.getMeasureHeight(ivShowBg);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) vBg
				.getLayoutParams();
		layoutParams.height = height;
		vBg.setLayoutParams(layoutParams);

		if (isShowRouteEmulator) {
			llEmulator.setVisibility(View.VISIBLE);
			vEmulator.setVisibility(View.VISIBLE);
		} else {
			llEmulator.setVisibility(View.GONE);
			vEmulator.setVisibility(View.GONE);
		}

	}

	/**
	 * Set by onInterceptTouchEvent; when true, this view takes the rest of the gesture away from
	 * its children.
	 */
	private boolean mScrolling;

	private float touchDownY;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownY = ev.getY();
			mScrolling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(touchDownY - ev.getY()) < DISTANCE_Y_MOVE) {
				mScrolling = false;
				break;
			}

			// 隐藏时，向上滑动
			if (mShowState == STATE_HIDE && touchDownY > ev.getY()) {
				mScrolling = true;
				break;
			}

			// 显示时，向下滑动
			if (mShowState == STATE_SHOW && touchDownY < ev.getY()
					&& cpdvPager.getVisibility() == View.VISIBLE) {
				if (cpdvPager.isTop()) {
					mScrolling = true;
					break;
				}
			}

			break;
		case MotionEvent.ACTION_UP:
			mScrolling = false;
			break;
		}
		return mScrolling;// 表示如果是滚动状态，也就是滚动时，我们手动管理
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = true;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:

			break;
		case MotionEvent.ACTION_UP:
			// 抬起时切换展开/收起状态
			if (mShowState == STATE_HIDE) {
				changeLineDetailState();
				dispatchClick(CLICK_TYPE_SHOW);
			}
			// This branch is reached after the HIDE branch only once the state is already SHOWING,
			// so one UP never toggles twice. During SHOWING or HIDEING neither branch runs.
			if (mShowState == STATE_SHOW) {
				changeLineDetailState();
				dispatchClick(CLICK_TYPE_SHOW);

			}
			// fall through
		default:
			// UP falls through so ScrollView still sees the end of the gesture, as does every
			// other action except DOWN.
			handled = super.onTouchEvent(ev);
			break;
		}
		return handled;
	}

	@Override
	public void onChanged(int index) {
		dispatchSelect(index);
	}

	@Override
	public void onViewClick(int index) {
		dispatchClick(CLICK_TYPE_LINE, index);
	}

	float y1 = 0;

	float y2 = 0;

	@Override
	public void onClick(View v) {
		// A header tap toggles the panel and reports CLICK_TYPE_SHOW; the navigation and emulator
		// taps only report their own codes.
		switch (v.getId()) {
		// 展开的东西
		case R.id.ll_route_up_click:
			changeLineDetailState();
			dispatchClick(CLICK_TYPE_SHOW);
			break;
		case R.id.ll_route_navi:
			dispatchClick(CLICK_TYPE_NAVI);
			break;
		case R.id.ll_route_emulator:
			dispatchClick(CLICK_TYPE_EMULATOR);
			break;
		}
	}

	/**
	 * Sizes the detail pager to fill the space between the title and the collapsed bar, and
	 * returns the bar height minus the ivShowBg strip. With screen 1920, current height 300, title
	 * 200 and ivShowBg 60, the pager gets 1420 and the method returns 240. It records the current
	 * height as the collapsed height, so call it after layout while collapsed. The cast requires
	 * cpdvPager to sit inside a LinearLayout.
	 */
	public int getBottomRealHeight() {
		mScreenHeight = ScreenUtils.getScreenHeight(mContext);
		mBottomHeight = getHeight();

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cpdvPager
				.getLayoutParams();
		layoutParams.height = mScreenHeight - mBottomHeight - mTitleHeight;
		cpdvPager.setLayoutParams(layoutParams);

		return getHeight() - ivShowBg.getHeight();
	}

	public int getPrePosition() {
		return rmLine.getPrePosition();
	}

	public void setTitleHeight(int height) {
		this.mTitleHeight = height;
	}

	public void setDetailText(String title, SpannableStringBuilder builder) {
		tvRouteTitle.setText(title);
		tvRouteTraffic.setText(builder);
	}

	public void setListData(List<RouteDetailInfo> mList) {
		cpdvPager.changePathList(mList);
	}

	public void setChecked(int index) {
		rmLine.setChecked(index);
	}

	public void initLineUI(List<MultiMapPath> paths) {
		rmLine.initUI(paths);
	}

	public void initShipUI(String shipDetail, String shipName) {
		rmLine.showShip(shipDetail);
		tvRouteTraffic.setVisibility(View.GONE);
		tvRouteTitle.setText(shipName);
	}

	/**
	 * Toggles between collapsed and expanded using a slide, a mask fade, a header fade and an icon
	 * rotation, each lasting ANIM_TIME; calls made in SHOWING or HIDEING do nothing. The cast
	 * requires this view to sit inside a RelativeLayout.
	 */
	public void changeLineDetailState() {
		if (mShowState == STATE_HIDE) {
			mShowState = STATE_SHOWING;
			// 设置相对布局的高度为满屏
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
			layoutParams.height = LayoutParams.MATCH_PARENT;
			setLayoutParams(layoutParams);

			// 展开后出现背景蒙版
			vBg.setVisibility(View.VISIBLE);
			cpdvPager.setVisibility(View.VISIBLE);

			// Slide distance, e.g. 1920 - 300 - 200 = 1420 px. The expanded view starts that far
			// down and rises into place, so the panel appears to grow out of the collapsed bar.
			float toYDelta = mScreenHeight - mBottomHeight - mTitleHeight;
			TranslateAnimation animation = new TranslateAnimation(0, 0, toYDelta, 0);
			animation.setDuration(ANIM_TIME);
			// fillAfter holds the end position until onAnimationEnd clears the animation and
			// commits the new state.
			animation.setFillAfter(true);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {

					clearAnimation();
					vBg.clearAnimation();
					ivShowBg.clearAnimation();
					ivShowBg.setVisibility(View.INVISIBLE);
					// SHOW is set only here, so a collapse cannot begin until the expand slide has
					// finished.
					mShowState = STATE_SHOW;
				}
			});

			// 背景蒙版透明度动画
			AlphaAnimation vBgAni = new AlphaAnimation(0.0f, 1.0f);
			vBgAni.setDuration(ANIM_TIME);

			vBg.startAnimation(vBgAni);

			// 头部背景动画
			AlphaAnimation ivShowBgAni = new AlphaAnimation(1.0f, 0.0f);
			ivShowBgAni.setDuration(ANIM_TIME);
			ivShowBg.startAnimation(ivShowBgAni);

			// 中间的图标动画
			float ivShowX = ivShow.getX() + (float) ivShow.getWidth() / 2;
			float ivShowY = ivShow.getY() + (float) ivShow.getHeight() / 2;
			RotateXAnimation ivShowAni = new RotateXAnimation(0, 180, ivShowX,
					ivShowY, 1.0f, false);
			ivShowAni.setDuration(ANIM_TIME);
			ivShowAni.setFillAfter(true);
			ivShow.startAnimation(ivShowAni);

			startAnimation(animation);
		} else if (mShowState == STATE_SHOW) {
			mShowState = STATE_HIDEING;
			// ivShowBg is made visible before its fade-in starts so the fade can be seen.
			ivShowBg.setVisibility(View.VISIBLE);

			float toYDelta = mScreenHeight - mBottomHeight - mTitleHeight;

			// Mirrors the expand slide: moves the panel down by the same distance before it
			// shrinks back to WRAP_CONTENT.
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, toYDelta);
			animation.setDuration(ANIM_TIME);
			animation.setFillAfter(true);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// Hiding the pager and mask and restoring WRAP_CONTENT here, once the slide
					// ends, keeps the panel from shrinking mid-slide.
					clearAnimation();
					vBg.clearAnimation();
					ivShow.clearAnimation();
					ivShowBg.clearAnimation();
					vBg.setVisibility(View.GONE);
					cpdvPager.setVisibility(View.GONE);
					mShowState = STATE_HIDE;

					// 设置相对布局的高度为wrap
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
					layoutParams.height = LayoutParams.WRAP_CONTENT;
					setLayoutParams(layoutParams);

				}
			});

			// 背景蒙版透明度动画
			AlphaAnimation vBgAni = new AlphaAnimation(1.0f, 0.0f);
			vBgAni.setDuration(ANIM_TIME);
			vBg.startAnimation(vBgAni);

			// 头部背景动画
			AlphaAnimation ivShowBgAni = new AlphaAnimation(0.0f, 1.0f);
			ivShowBgAni.setDuration(ANIM_TIME);
			ivShowBg.startAnimation(ivShowBgAni);

			// 中间的图标动画
			float ivShowX = ivShow.getX() + (float) ivShow.getWidth() / 2;
			float ivShowY = ivShow.getY() + (float) ivShow.getHeight() / 2;
			RotateXAnimation ivShowAni = new RotateXAnimation(180, 0, ivShowX,
					ivShowY, 1.0f, false);
			ivShowAni.setDuration(ANIM_TIME);
			ivShowAni.setFillAfter(true);
			ivShow.startAnimation(ivShowAni);
			startAnimation(animation);
		}
	}

	private <T extends View> T findView(View baseView, int id) {
		// Unchecked cast: the caller's target type must match the view found for id, or a
		// ClassCastException is thrown at the assignment.
		return (T) baseView.findViewById(id);
	}

	/*
	 * 动画相关结束
	 */

	public boolean isShow() {
		// Returns false while collapsed and also during both transitions.
		return mShowState == STATE_SHOW;
	}

	public void updateTownshipWeather(List<TownshipWeather> list) {
		cpdvPager.changeTownshipList(list);
	}

	public void errorTownshipWeather() {
		cpdvPager.errorTownshipList();
	}

	public void loadingTownshipWeather() {
		cpdvPager.loadingTownshipList();
	}

	/*
	 * 监听部分
	 */
	public interface OnViewClickListener {
		/**
		 * clickType is one of the CLICK_TYPE constants.
		 */
		public void onViewClick(int clickType);

		public void onRouteSelect(int index);

		/**
		 * Used for CLICK_TYPE_LINE, together with the row index taken from rmLine.
		 */
		public void onViewClick(int clickType, int index);
	}

	public void clearData() {
		cpdvPager.clearTownshipList();
	}

	public void setOnViewClickListener(OnViewClickListener listener) {
		this.mListener = listener;
	}

	public void removeOnViewClickListener() {
		this.mListener = null;
	}

	/**
	 * Each dispatch helper drops the event when no listener is set.
	 */
	private void dispatchClick(int clickType) {
		if (mListener != null) {
			mListener.onViewClick(clickType);
		}
	}

	private void dispatchClick(int clickType, int index) {
		if (mListener != null) {
			mListener.onViewClick(clickType, index);
		}
	}

	private void dispatchSelect(int index) {
		if (mListener != null) {
			mListener.onRouteSelect(index);
		}
	}
}
