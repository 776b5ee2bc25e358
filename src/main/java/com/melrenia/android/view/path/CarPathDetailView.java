/*
 * A LinearLayout holding a ViewPager with two pages, route details at index 0 and weather at index
 * 1, paged through CarPathAdapter. Its public methods pass data and loading or error states to the
 * page at the matching index by casting it. The weather page's retry click is relayed to the
 * OnRetryListener set here. isTop tells the caller whether the current page's list shows its first
 * row at the top.
 */
package com.melrenia.android.view.path;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.melrenia.android.bean.RouteDetailInfo;
import com.melrenia.android.engine.NaviDataEngine;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.server.TownshipWeather;
import com.melrenia.android.util.Logger;

import java.util.List;

/**
 * 详情页面
 * <ul>
 * <li>
 * 显示选择的路径的详细信息</li>
 * </ul>
 * 
 */
public class CarPathDetailView extends LinearLayout {

	/**
	 * These indexes match the numbers CarPathAdapter.setPrimaryItem assigns by page type, and
	 * isTop depends on that.
	 */
	private static final int VIEW_ROUTE_INFO = 0;
	private static final int VIEW_WEATHER_INFO = 1;
	private static final int VIEW_SIZE = 2;

	private Context mContext;

	private OnRetryListener mRetryListener;

	private View mView;

	private CarPathAdapter<FrameLayout> mPagerAdapter;
	private FrameLayout[] mPagerViews;
	private ViewPager vpPager;

	public CarPathDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CarPathDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CarPathDetailView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * initView must run before initData, because initData sets the adapter on the pager found in
	 * initView.
	 */
	private void init(Context context) {
		this.mContext = context;
		initView();
		initEvent();
		initData();
	}

	private void initView() {
		mView = inflate(mContext, R.layout.car_path_detail, this);
		vpPager = findView(R.id.vp_calendar);
	}

	private void initEvent() {

	}

	/**
	 * The array order is the pager order, so the route page is the first one shown.
	 */
	private void initData() {
		mPagerViews = new FrameLayout[VIEW_SIZE];
		mPagerViews[VIEW_ROUTE_INFO] = new CarPathRouteView(mContext);
		mPagerViews[VIEW_WEATHER_INFO] = new CarPathWeatherView(mContext);
		((CarPathWeatherView) mPagerViews[VIEW_WEATHER_INFO])
				.setOnRetryListener(new CarPathWeatherView.OnRetryListener() {

					@Override
					public void onRetry() {
						// The listener is read at click time, so one set after construction still
						// receives retries; while it is null, retries are dropped.
						if (mRetryListener != null) {
							mRetryListener.onRetry();
						}
					}
				});
		mPagerAdapter = new CarPathAdapter<FrameLayout>(mPagerViews);
		vpPager.setAdapter(mPagerAdapter);
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T findView(int resId) {
		return (T) mView.findViewById(resId);
	}

	public void changePathList(List<RouteDetailInfo> lists) {
		((CarPathRouteView) mPagerViews[VIEW_ROUTE_INFO]).changePathList(lists);
	}

	public void changeTownshipList(List<TownshipWeather> weathers) {
		((CarPathWeatherView) mPagerViews[VIEW_WEATHER_INFO])
				.changeWeatherList(weathers);
	}

	public void errorTownshipList() {
		((CarPathWeatherView) mPagerViews[VIEW_WEATHER_INFO]).retry();
	}

	public void loadingTownshipList() {
		((CarPathWeatherView) mPagerViews[VIEW_WEATHER_INFO]).loading();
	}

	/**
	 * This acts only when NaviDataEngine.getTripMode() returns 1; otherwise the weather page is
	 * left as it is.
	 */
	public void showRetry() {
		if (NaviDataEngine.getTripMode() == 1) {
			((CarPathWeatherView) mPagerViews[VIEW_WEATHER_INFO]).retry();
		}
	}

	public void clearTownshipList() {
		if (NaviDataEngine.getTripMode() == 1) {
			((CarPathWeatherView) mPagerViews[VIEW_WEATHER_INFO]).clearData();
		}
	}

	/**
	 * 判断视图是否在顶部
	 */
	public boolean isTop() {
		// Before the pager reports a primary item, the adapter's position is still 0, so the route
		// list is checked.
		int position = mPagerAdapter.getPosition();
		int top = -1;
		if (position == VIEW_ROUTE_INFO) {
			top = ((CarPathRouteView) mPagerViews[VIEW_ROUTE_INFO])
					.getListPosition();
		} else if (position == VIEW_WEATHER_INFO) {
			top = ((CarPathWeatherView) mPagerViews[VIEW_WEATHER_INFO])
					.getListPosition();
		}
		Logger.d("route car detail pg position:" + position);
		Logger.d("route car detail lv position:" + top);
		// Example: with the weather page current and its list showing row 3 first, top is 3 and
		// the result is false.
		return top == 0;
	}

	public void setOnRetryListener(OnRetryListener listener) {
		this.mRetryListener = listener;
	}

	public interface OnRetryListener {
		void onRetry();
	}
}
