package com.melrenia.android.common;

import com.melrenia.android.util.LatLonUtil;

/**
 * 公共方法：字节序转换与距离计算
 */
public class AppMethod {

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
	 * @return LatLonUtil's great-circle distance in km, rounded to two decimals (3254 m gives 3.25)
	 */
	public static double gpsKm(double lat1, double lng1, double lat2, double lng2) {
		return Math.round(LatLonUtil.getDistance(lng1, lat1, lng2, lat2) / 10) / 100.0;
	}
}
