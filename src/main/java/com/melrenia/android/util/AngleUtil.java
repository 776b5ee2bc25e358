package com.melrenia.android.util;

/**
 * 两点间方位角计算
 */
public class AngleUtil {

	/**
	 * 从第一个点到第二个点的方位角
	 *
	 * @return degrees clockwise from north, 0..360 (the bearing that changeBearing and the
	 *         direction markers take)
	 */
	public static double getAngle(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double dLng = Math.toRadians(lng2 - lng1);
		double y = Math.sin(dLng) * Math.cos(radLat2);
		double x = Math.cos(radLat1) * Math.sin(radLat2)
				- Math.sin(radLat1) * Math.cos(radLat2) * Math.cos(dLng);
		double angle = Math.toDegrees(Math.atan2(y, x));
		return (angle + 360) % 360;
	}
}
