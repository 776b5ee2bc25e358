package com.melrenia.android.util;

import com.amap.api.maps.model.LatLng;

/**
 * 常用坐标
 */
public class ConstLatLng {

	/** 杭州市中心，地图的默认位置 */
	public static final LatLng HANGZHOU = new LatLng(30.274085, 120.155070);

	/** 杭州外海（舟山群岛以东），船舶模式地图的默认位置 */
	public static final LatLng SEA_HZ = new LatLng(30.0, 123.0);
}
