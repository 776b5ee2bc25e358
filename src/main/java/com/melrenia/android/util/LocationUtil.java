/*
 * Runs a single high-accuracy AMap location fix with address lookup and hands the result to the
 * latest caller's listener. The first call builds the client, its options and the singleton, and
 * each call stores its listener and starts locating. When the fix arrives, the listener is
 * unregistered and the client destroyed. All static state is then cleared, so the next call builds
 * a new client.
 */
package com.melrenia.android.util;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class LocationUtil {

	private static AMapLocationClient locationClient = null;
	private static AMapLocationClientOption locationOption = null;
	private static LocationUtil mLocation;
	private static OnLocationChanged mListener;
	private static AMapLocationListener mLocationListener;

	private LocationUtil() {

	}

	public static LocationUtil getOnceInstance(Context context,
			OnLocationChanged listener) {
		if (mLocation == null) {
			Logger.d( "开始单次定位");
			locationClient = new AMapLocationClient(context.getApplicationContext());
			locationOption = new AMapLocationClientOption();
			locationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			locationOption.setNeedAddress(true);
			locationOption.setOnceLocation(true);
			locationClient.setLocationListener(getListener());
			mLocation = new LocationUtil();
		}
		// Stored on every call, so if a second call comes before the fix arrives, only the later
		// listener receives it.
		mListener = listener;
		locationClient.startLocation();
		return mLocation;
	}

	private static AMapLocationListener getListener() {
		if (mLocationListener == null) {
			mLocationListener = new AMapLocationListener() {
				@Override
				public void onLocationChanged(AMapLocation amapLocation) {
					mListener.onLocationChanged(amapLocation);
					locationClient.unRegisterLocationListener(mLocationListener);
					mLocationListener = null;
					locationClient.onDestroy();
					mLocation = null;
					locationClient = null;
				}
			};
		}
		return mLocationListener;
	}

	public interface OnLocationChanged {
		void onLocationChanged(AMapLocation location);
	}

}
