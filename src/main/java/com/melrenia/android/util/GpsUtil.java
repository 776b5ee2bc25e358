/*
 * Reports whether the device's GPS location provider is currently enabled by asking the system
 * LocationManager.
 */
package com.melrenia.android.util;

import android.content.Context;
import android.location.LocationManager;

public class GpsUtil {
	/**
	 * @return true 已开启 false 已关闭
	 */
	public static boolean checkGpsEnabled(Context context) {

		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
