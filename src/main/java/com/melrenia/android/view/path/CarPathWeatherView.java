/*
 * A FrameLayout page that lists weather per township through RouteWeatherAdapter, with a loading
 * overlay and a retry panel over the list. Callers drive it through changeWeatherList, loading,
 * retry and clearData. A click on the retry panel hides the panel, fades the overlay in and
 * notifies the OnRetryListener so the owner can fetch again. mState follows the overlay's fade.
 * showLoading and hideLoading first settle a fade still running the other way, so the latest call
 * decides the final state.
 */
package com.melrenia.android.view.path;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melrenia.android.safenavi.R;
import com.melrenia.android.server.TownshipWeather;

import java.util.ArrayList;
import java.util.List;

public class CarPathWeatherView extends FrameLayout implements View.OnClickListener {

	private static final int ANIM_TIME = 200;

	private enum State {
		NONE, SHOW, SHOWING, HIDE, HIDEING
	}

	/**
	 * It starts at SHOW, so the overlay is handled as visible until the first data or error hides
	 * it.
	 */
	private State mState = State.SHOW;

	private Context mContext;

	private View mView;
	private ListView lvWeather;
	private RelativeLayout rlLoading;
	private LinearLayout llRetry;

	private RouteWeatherAdapter mWeatherAdapter;

	/**
	 * This is null until setOnRetryListener is called; a retry click then only hides the panel and
	 * shows loading.
	 */
	private OnRetryListener mRetryListener;

	public CarPathWeatherView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CarPathWeatherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CarPathWeatherView(Context context) {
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
		lvWeather = findView(R.id.lv_car_path_weather);
		llRetry = findView(R.id.ll_cal_path_retry);
	}

	private void initEvent() {
		llRetry.setOnClickListener(this);
	}

	private void initData() {

	}

	@Override
	public void onClick(View view) {
		// Only the retry panel is registered with this listener, in initEvent.
		switch (view.getId()) {
		case R.id.ll_cal_path_retry:
			hideRetry();
			showLoading();
			if (mRetryListener != null) {
				mRetryListener.onRetry();
			}
			break;

		default:
			break;
		}
	}

	private void showLoading() {
		// A fade-out that has not ended (it runs only while the page is drawn) is ended first.
		if (mState == State.HIDEING) {
			rlLoading.clearAnimation();
			mState = State.HIDE;
		}
		// After that step, HIDE is the only state that starts a fade-in; SHOWING and SHOW leave
		// the overlay as it is.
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

	private void hideLoading() {
		// Likewise a fade-in that has not ended, so that data or an error always hides the overlay.
		if (mState == State.SHOWING) {
			rlLoading.clearAnimation();
			mState = State.SHOW;
		}
		// Example: data that arrives 100 ms into a fade-in first ends it (SHOWING to SHOW), then
		// starts the 200 ms fade-out, which ends at HIDE with the overlay GONE.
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
					// The overlay is set GONE only after the fade-out ends, so the animation stays
					// visible.
					rlLoading.setVisibility(View.GONE);
				}
			});
			rlLoading.startAnimation(animation);
		}
	}

	private void hideRetry() {
		llRetry.setVisibility(View.GONE);
	}

	private void showRetry() {
		// The overlay is hidden first, so loading and retry are not shown together.
		hideLoading();
		llRetry.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T findView(int resId) {
		return (T) mView.findViewById(resId);
	}

	public void changeWeatherList(List<TownshipWeather> list) {
		if (mState == State.HIDE) {
			rlLoading.setVisibility(View.GONE);
		}
		hideRetry();
		// A null list is treated as still loading: the overlay is shown and an empty list takes
		// its place, so the adapter never receives null.
		if (list == null) {
			hideRetry();
			showLoading();
			list = new ArrayList<TownshipWeather>();
		} else {
			// Any non-null list, even an empty one from clearData, hides the overlay.
			hideLoading();
			hideRetry();
		}
		// The first call creates the adapter; later calls swap its list, refresh it and scroll
		// back to the first township.
		if (mWeatherAdapter == null) {
			mWeatherAdapter = new RouteWeatherAdapter(mContext, list);
			lvWeather.setAdapter(mWeatherAdapter);
		} else {
			mWeatherAdapter.setTownshipWeather(list);
			mWeatherAdapter.notifyDataSetChanged();
			lvWeather.setSelection(0);
		}
	}

	/**
	 * hideLoading runs here and again in showRetry. The second call finds HIDEING or HIDE and does
	 * nothing.
	 */
	public void retry() {
		hideLoading();
		showRetry();
	}

	public void clearData() {
		// This goes through changeWeatherList with an empty list, so loading and retry are both
		// hidden and the list shows no rows.
		changeWeatherList(new ArrayList<TownshipWeather>());
	}

	public void loading() {
		hideRetry();
		showLoading();
	}

	/**
	 * 获取滑动位置
	 */
	public int getListPosition() {
		// This returns 0 when the first row is at the top; CarPathDetailView.isTop compares it
		// with 0.
		return lvWeather.getFirstVisiblePosition();
	}

	public void setOnRetryListener(OnRetryListener listener) {
		this.mRetryListener = listener;
	}

	public interface OnRetryListener {
		void onRetry();
	}

}
