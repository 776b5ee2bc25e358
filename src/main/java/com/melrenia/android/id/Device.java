package com.melrenia.android.id;

import android.content.Context;
import android.provider.Settings;

import com.melrenia.android.util.SPUtils;
import com.melrenia.android.util.StringUtils;

import java.util.UUID;

/**
 * 设备标识
 */
public class Device {

	private static final String KEY_DEVICE_ID = "device_id";

	/**
	 * 获取设备ID
	 *
	 * @return the system's ANDROID_ID; where there is none, a random id made once and kept in
	 *         the preferences, so the value stays the same across starts
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (StringUtils.isNullOrEmpty(id)) {
			id = SPUtils.getString(context, KEY_DEVICE_ID, null);
			if (StringUtils.isNullOrEmpty(id)) {
				id = UUID.randomUUID().toString().replace("-", "");
				SPUtils.setString(context, KEY_DEVICE_ID, id);
			}
		}
		return id;
	}
}
