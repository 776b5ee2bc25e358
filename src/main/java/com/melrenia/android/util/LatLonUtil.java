package com.melrenia.android.util;

public class LatLonUtil {

	private static final double EARTH_RADIUS = 6378137.0;
	private static final double PI = 3.14159265;
	private static final double RAD = 0.017453292519943295;

	/**
	 * 以某点为中心点，求指定距离范围内的矩形的四个角点坐标
	 * 
	 * @param lat
	 *            :lat(度) 纬度
	 * @param lon
	 *            :lng(度) 经度
	 * @param side
	 *            :m(米) 中心点到矩形各边的距离，单位:米
	 * @return {最小纬度, 最小经度, 最大纬度, 最大经度}
	 */
	public static double[] getAround(double lat, double lon, int side) {
		Double latitude = lat;
		Double longitude = lon;

		// 每度纬度对应的米数
		Double degree = 111293.63611111112;

		Double dpmLat = 1 / degree;
		Double radiusLat = dpmLat * side;
		Double minlat = latitude - radiusLat;// 最小纬度
		Double maxlat = latitude + radiusLat;// 最大纬度

		// The longitude span grows by 1/cos(lat): about double the latitude span at 60°, and
		// unbounded near the poles.
		Double dpmLng = 1 / (degree * Math.cos(latitude * (PI / 180)));
		Double radiusLng = dpmLng * side;
		Double minlng = longitude - radiusLng;// 最小经度
		Double maxlng = longitude + radiusLng;// 最大经度

		return new double[] { minlat, minlng, maxlat, maxlng };
	}

	/**
	 * 根据 经度1,纬度1 和 经度2,纬度2 获取两点之间线段距离
	 * 
	 * @param long1
	 * @param lat1
	 * @param long2
	 * @param lat2
	 * @return 返回结果单位为:米
	 */
	public static double getDistance(double long1, double lat1, double long2, double lat2) {
		double a, b, R;
		R = 6378137.0;// 地球半径
		lat1 = lat1 * RAD;
		lat2 = lat2 * RAD;
		a = lat1 - lat2;
		b = (long1 - long2) * RAD;
		double d;
		// Haversine great-circle distance on a sphere of radius R, with inputs converted to
		// radians.
		d = Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2.0), 2.0)
				+ Math.cos(lat1) * Math.cos(lat2)
				* Math.pow(Math.sin(b / 2.0), 2.0)));
		d = d * 2.0 * R;
		return Math.round(d * 10000.0) / 10000.0;
	}

	public static void main(String[] args) {
		Double longit = 108.952736;
		Double latit = 34.264648;
		Integer distance = 1000;

		getAround(latit, longit, distance);

		double dis = getDistance(108.952736, 34.264648, 116.407288, 39.904549);
		System.out.println(dis);
	}
}
