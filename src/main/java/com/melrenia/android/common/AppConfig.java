package com.melrenia.android.common;

import android.content.Context;
import android.location.Location;

import com.melrenia.android.slicemap.BaseAppMothod;
import com.melrenia.android.util.SPUtils;
import com.melrenia.android.util.StringUtils;

/**
 * 应用配置：按键保存位置信息
 * <p>
 * A location is kept in the shared "config" preferences as "longitude,latitude" under its key,
 * the text BaseAppMothod.getLocation reads.
 */
public class AppConfig {

	private static AppConfig instance;
	private final Context mContext;

	private AppConfig(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized AppConfig getInstance(Context context) {
		if (instance == null) {
			instance = new AppConfig(context);
		}
		return instance;
	}

	/**
	 * 保存位置，覆盖同一个键下原有的位置
	 */
	public void saveLocation(String key, Location location) {
		if (location == null) {
			clearLocation(key);
		} else {
			SPUtils.setString(mContext, key, location.getLongitude() + "," + location.getLatitude());
		}
	}

	/**
	 * 读取位置
	 *
	 * @return a Location with the saved latitude and longitude, or null when nothing is saved
	 */
	public Location getLocation(String key) {
		String value = SPUtils.getString(mContext, key, null);
		if (StringUtils.isNullOrEmpty(value)) {
			return null;
		}
		return BaseAppMothod.getLocation(value);
	}

	/**
	 * 删除位置
	 */
	public void clearLocation(String key) {
		SPUtils.setString(mContext, key, null);
	}
}
