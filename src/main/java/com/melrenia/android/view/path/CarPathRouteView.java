/*
 * A FrameLayout page that inflates the weather layout and shows route details in its list through
 * RouteDetailAdapter, with a loading overlay that fades in and out. mState follows the overlay.
 * While a fade runs, the state is SHOWING or HIDEING, and each method starts a fade only from its
 * settled starting state. onAnimationEnd sets the final state. getListPosition lets the detail
 * view tell whether the list is at its top.
 */
package com.melrenia.android.view.path;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrenia.android.adapter.RouteDetailAdapter;
import com.melrenia.android.bean.RouteDetailInfo;
import com.melrenia.android.safenavi.R;

import java.util.List;

public class CarPathRouteView extends FrameLayout {

	private static final int ANIM_TIME = 200;

	private enum State {
		NONE, SHOW, SHOWING, HIDE, HIDEING
	}

	/**
	 * It starts at SHOW, so the first changePathList runs the fade-out of the overlay.
	 */
	private State mState = State.SHOW;

	private Context mContext;

	private View mView;
	private ListView lvRoute;
	private RelativeLayout rlLoading;
	private RelativeLayout rlRetry;
	private TextView tvRetryRetry;
	private TextView tvRetryCancel;

	private RouteDetailAdapter mRouteAdapter;
	private int mListPosition = 0;

	public CarPathRouteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CarPathRouteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CarPathRouteView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.mContext = context;
		initView();
		initEvent();
		initData();
	}

	private void initView() {
		mView = inflate(mContext, R.layout.car_path_weather_view, this);
		rlLoading = findView(R.id.rl_car_path_weather_loading);
		lvRoute = findView(R.id.lv_car_path_weather);
	}

	private void initEvent() {
		lvRoute.setOnScrollListener(getScrollListener());
	}

	private void initData() {

	}

	/**
	 * This runs only from HIDE. A call during SHOWING, HIDEING or SHOW does nothing, so a running
	 * fade-out is not reversed.
	 */
	private void showLoading() {
		if (mState == State.HIDE) {
			mState = State.SHOWING;
			// The overlay is made visible before the fade-in starts, so the animation is drawn
			// from alpha 0.
			rlLoading.setVisibility(View.VISIBLE);
			AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(ANIM_TIME);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mState = State.SHOW;
					rlLoading.clearAnimation();
				}
			});
			rlLoading.startAnimation(animation);
		}
	}

	/**
	 * This runs only from SHOW. A second changePathList during the 200 ms fade-out starts no new
	 * animation.
	 */
	private void hideLoading() {
		if (mState == State.SHOW) {
			mState = State.HIDEING;
			AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setDuration(ANIM_TIME);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mState = State.HIDE;
					rlLoading.clearAnimation();
					// The overlay is set GONE only after the fade ends; hiding it earlier would
					// cut the animation short.
					rlLoading.setVisibility(View.GONE);
				}
			});
			rlLoading.startAnimation(animation);
		}
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T findView(int resId) {
		return (T) mView.findViewById(resId);
	}

	/**
	 * The first call creates the adapter with the list. Later calls swap the list on the existing
	 * adapter, refresh it and scroll back to row 0, so a new route is shown from its start.
	 */
	public void changePathList(List<RouteDetailInfo> list) {
		hideLoading();
		if (mRouteAdapter == null) {
			mRouteAdapter = new RouteDetailAdapter(mContext, list);
			lvRoute.setAdapter(mRouteAdapter);
		} else {
			mRouteAdapter.setRouteInfos(list);
			mRouteAdapter.notifyDataSetChanged();
			lvRoute.setSelection(0);
		}
	}

	/**
	 * 获取滑动位置
	 */
	public int getListPosition() {
		// This is read from the ListView itself, so 0 means the first row is at least partly
		// visible at the top.
		return lvRoute.getFirstVisiblePosition();
	}

	/**
	 * 滚动监听
	 */
	private AbsListView.OnScrollListener getScrollListener() {
		return new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// This records the first visible row on every scroll callback.
				mListPosition = firstVisibleItem;
			}
		};
	}

}
