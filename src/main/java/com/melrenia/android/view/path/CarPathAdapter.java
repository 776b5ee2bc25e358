/*
 * A ViewPager adapter over a fixed array of page views. instantiateItem adds the array's view to
 * the pager and returns that same view as its key, which isViewFromObject matches by identity, and
 * destroyItem removes it again. setPrimaryItem records which page is current, read back through
 * getPosition.
 */
package com.melrenia.android.view.path;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public class CarPathAdapter<V extends View> extends PagerAdapter {

	public static final String TAG = "CarPathAdapter";
	private int mPosition;
	private V[] views;

	public CarPathAdapter(V[] view) {
		super();
		this.views = view;
	}

	@Override
	public int getCount() {
		return views.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == (View) obj;
	}

	@Override
	public Object instantiateItem(ViewGroup viewGroup, int position) {
		viewGroup.addView(views[position]);
		return views[position];
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// The position comes from the page's type, not the position argument: 0 for a route page,
		// 1 for a weather page. Any other view keeps the previous value.
		if (object instanceof CarPathRouteView) {
			mPosition = 0;
		} else if (object instanceof CarPathWeatherView) {
			mPosition = 1;
		}
	}

	public V[] getAllItems() {
		return views;
	}

	public int getPosition() {
		return mPosition;
	}
}
