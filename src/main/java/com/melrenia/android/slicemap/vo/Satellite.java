package com.melrenia.android.slicemap.vo;

/**
 * 卫星云图瓦片图数据（RealData/GetRadarSatData 的条目）
 * <p>
 * The same entry as SliceMapInfo, from the same request.
 */
public class Satellite extends SliceMapInfo {

}
