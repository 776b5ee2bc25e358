/*
 * A BaseAdapter that shows one row per TownshipWeather, filling text views with its name, weather,
 * vis and temp values. Rows are recycled through a ViewHolder kept in the view's tag, so the views
 * are looked up by id only when a row is first inflated.
 */
package com.melrenia.android.view.path;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrenia.android.safenavi.R;
import com.melrenia.android.server.TownshipWeather;

import java.util.List;

public class RouteWeatherAdapter extends BaseAdapter {

	/**
	 * This is the row being set up. findView searches inside it, so it must be assigned before any
	 * findView call.
	 */
	private View mView;
	private Context mContext;
	private LayoutInflater mInfalter;
	private List<TownshipWeather> mWeathers;

	public RouteWeatherAdapter(Context context, List<TownshipWeather> list) {
		this.mContext = context;
		this.mInfalter = LayoutInflater.from(mContext);
		this.mWeathers = list;
	}

	/**
	 * This replaces only the reference; the caller must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setTownshipWeather(List<TownshipWeather> list) {
		this.mWeathers = list;
	}

	@Override
	public int getCount() {
		// The list must not be null; CarPathWeatherView passes an empty list in place of null.
		return mWeathers.size();
	}

	@Override
	public Object getItem(int position) {
		return mWeathers.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The row position serves as the row's id.
		return id;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder vh = null;
		if (view == null) {
			vh = new ViewHolder();
			// The row is inflated with a null parent, so the root's layout parameters from the XML
			// are not applied; the SuppressLint covers that lint warning.
			view = mInfalter.inflate(R.layout.car_path_weather_item, null);
			mView = view;
			vh.tvName = findView(R.id.tv_car_path_name);
			vh.tvWeather = findView(R.id.tv_car_path_weather);
			vh.tvVis = findView(R.id.tv_car_path_vis);
			vh.tvTemp = findView(R.id.tv_car_path_temp);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		TownshipWeather weather = mWeathers.get(position);
		vh.tvName.setText(weather.getName());
		vh.tvWeather.setText(weather.getWeather());
		vh.tvVis.setText(weather.getVis());
		vh.tvTemp.setText(weather.getTemp());
		return view;
	}

	private static class ViewHolder {
		public TextView tvName;
		public TextView tvWeather;
		public TextView tvVis;
		public TextView tvTemp;
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T findView(int resId) {
		return (T) mView.findViewById(resId);
	}

}
