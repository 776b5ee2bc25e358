package com.melrenia.android.id;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备标识
 */
public class Device {

	/**
	 * 获取设备ID
	 *
	 * @return the system's ANDROID_ID (null where there is none)
	 */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
