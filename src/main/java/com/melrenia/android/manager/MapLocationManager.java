package com.melrenia.android.manager;

import android.content.Context;
import android.location.Location;

import com.melrenia.android.common.AppConfig;
import com.melrenia.android.util.ContextHelper;

/**
 * 地图定位信息管理：最近一次的位置
 */
public class MapLocationManager {
	private static volatile MapLocationManager instance;

	private MapLocationManager() {

	}

	public static MapLocationManager getInstance() {
		if (instance == null) {
			synchronized (MapLocationManager.class) {
				if (instance == null) {
					instance = new MapLocationManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 最近一次的位置
	 *
	 * @return the last fix the map screens saved (AppConfig "DEFALUT_LOCATATION"); without one,
	 *         an empty Location (0, 0), which stands for "no position known"
	 */
	public Location getLocation() {
		Context context = ContextHelper.getContext();
		Location location = AppConfig.getInstance(context).getLocation("DEFALUT_LOCATATION");
		if (location == null) {
			location = new Location("");
		}
		return location;
	}
}
