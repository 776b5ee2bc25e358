package com.melrenia.android.common;

/**
 * 公共方法：字节序转换与距离计算
 */
public class AppMethod {

	/** 地球半径（千米） */
	private static final double EARTH_RADIUS = 6378.137;

	/**
	 * 短整型字节序反转（小端与大端互转）
	 *
	 * @return the swapped value as an unsigned number: 0x3412 read big-endian gives 0x1234
	 */
	public static int swap16(short s) {
		return ((s & 0xff) << 8) | ((s >> 8) & 0xff);
	}

	/**
	 * 整型字节序反转（小端与大端互转），0x04030201 gives 0x01020304
	 */
	public static int swap32(int i) {
		return Integer.reverseBytes(i);
	}

	/**
	 * 两个经纬度之间的距离
	 *
	 * @return great-circle distance in km, rounded to two decimals (3.2549 gives 3.25)
	 */
	public static double gpsKm(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		return Math.round(s * 100) / 100.0;
	}
}
