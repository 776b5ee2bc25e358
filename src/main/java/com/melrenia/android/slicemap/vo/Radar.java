package com.melrenia.android.slicemap.vo;

/**
 * 雷达瓦片图数据（RealData/GetRadarSatData 的条目）
 * <p>
 * The same entry as SliceMapInfo, from the same request.
 */
public class Radar extends SliceMapInfo {

}
