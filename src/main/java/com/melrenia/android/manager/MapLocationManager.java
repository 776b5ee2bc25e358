package com.melrenia.android.manager;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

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
	 *         the device's last known GPS or network location; without that, an empty Location
	 *         (0, 0), which stands for "no position known"
	 */
	public Location getLocation() {
		Context context = ContextHelper.getContext();
		Location location = AppConfig.getInstance(context).getLocation("DEFALUT_LOCATATION");
		if (location == null) {
			location = getLastKnownLocation(context);
		}
		if (location == null) {
			location = new Location("");
		}
		return location;
	}

	private Location getLastKnownLocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		Location best = null;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (SecurityException e) {
				// 没有定位权限
			} catch (IllegalArgumentException e) {
				// 没有该定位方式
			}
		}
		return best;
	}
}
