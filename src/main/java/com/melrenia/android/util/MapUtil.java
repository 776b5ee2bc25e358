/*
 * Formats ship navigation figures: meters become nautical miles and, with NaviDataEngine's ship
 * speed, a travel-time text in Chinese units; it also sums a polyline's length.
 */
package com.melrenia.android.util;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.melrenia.android.engine.NaviDataEngine;

import java.util.List;

public class MapUtil {
	/**
	 * Kilometers per nautical mile; meters divided by 1000 and then by this give nautical miles.
	 */
	private static final float mRatioMile2Meter = 1.852f;

	/**
	 * 获取航行时间
	 * 
	 * @param distance
	 *            航行距离(单位:米)
	 * @return 航行时间文本
	 */
	public static String getTime(int distance) {
		int speed = NaviDataEngine.getShipSpeed();
		StringBuilder result = new StringBuilder();
		// Hours equal nautical miles divided by speed, so speed is taken as knots; a 2.5-hour trip
		// ends up as 2小时30分钟.
		float distanceHours = (distance / 1000f / mRatioMile2Meter)
				/ (speed * 1.0f);

		// 计算年
		int year = (int) distanceHours;
		// Here year holds whole hours; years, 30-day months and days are peeled off as 8760, 720
		// and 24 hours.
		if (year >= 24 * 365) {
			int temp = year / (24 * 365);
			year = year % (24 * 365);
			result.append(temp).append("年");
		}

		// 计算月
		int month = year;
		if (month >= 24 * 30) {
			int temp = month / (24 * 30);
			month = month % (24 * 30);
			result.append(temp).append("月");
		}

		// 计算天
		int day = month;
		if (day >= 24) {
			int temp = day / (24);
			day = day % 24;
			result.append(temp).append("天");
		}

		// 计算小时
		if (day > 0) {
			result.append(day).append('小').append('时');
		}
		// 计算分钟
		float minuils = distanceHours - (int) distanceHours;
		int minuil = (int) (minuils * 60);
		if (minuil > 0) {
			result.append(minuil).append('分').append('钟');
		}

		// 计算秒
		if (distanceHours < 1) {
			// Seconds appear only for trips under one hour, where day is 0, so this is the
			// fractional hour in seconds modulo 60.
			int second = (int) ((distanceHours - day) * 60 * 60);
			second = second % 60;
			if (second > 0) {
				result.append(second).append('秒');
			}
		}

		return result.toString();
	}

	/**
	 * 获取航行距离
	 * 
	 * @param distance
	 *            行驶总里程(单位:米)
	 * @return 行驶总里程(取两位小数/海里)
	 */
	public static String getDistance(int distance) {
		StringBuilder result = new StringBuilder();
		// Nautical miles are scaled by 1000 and truncated: 2000 m gives 1079, shown as 1.07海里;
		// zero hundredths add no decimal part.
		int balance = (int) ((distance / 1000f / mRatioMile2Meter) * 1000);
		int integer = balance / 1000;
		if (integer > 0) {
			result.append(integer);
		} else {
			result.append("0");
		}
		int pointIntegerPart = (balance % 1000) / 10;

		if (pointIntegerPart > 0) {
			result.append(".").append(pointIntegerPart < 10 ? "0" : "")
					.append(pointIntegerPart);
		}

		result.append("海里");
		return result.toString();
	}

	/**
	 * 计算返回结果距离 单位:米
	 * 
	 * @return 折线总长度(米)
	 */
	public static int getDistance(List<LatLng> result) {
		Logger.d( "size:" + result.size());
		int distance = 0;
		// Each segment is truncated to whole meters before summing; an empty or one-point list
		// gives 0.
		for (int i = 1; i < result.size(); i++) {
			distance += (int) AMapUtils.calculateLineDistance(result.get(i - 1),
					result.get(i));
		}
		Logger.d( "distance:" + distance + "米");
		return distance;
	}

}
