/*
 * Names web service paths and parameter keys; a full endpoint is SERVER_URI plus a *_URI folder
 * plus a method name, e.g. "RealData/GetRainbowUrl" after the base. The slice-map, radar and
 * satellite groups all name the same "RealData/GetRadarSatData" method and are told apart by the
 * type value sent.
 */
package com.melrenia.android.slicemap;

import com.melrenia.android.serve.ServeConfig;

public class ServerMethod {
    public static final String SERVER_URI= ServeConfig.SERVER_URL;

    public static final String RAINBOW_URI="RealData/";
    public static final String RAINBOW_DATA="GetRainbowUrl";
    public static final String RAINBOW_PARAMETER_TYPE="type";

    public static final String VERSION_URI="AppSetting/";
    public static final String VERSION_DATA="QueryVersionInfo";
    public static final String VERSION_PARAMETER_VERSION="version";

    //切片地图方法
    public static final String SLICE_MAP_URI="RealData/";
    public static final String SLICE_MAP_METHOD ="GetRadarSatData";
    //类型，如Radar或者fy2-ir2（卫星）
    public static final String SLICE_MAP_PARAMETER_TYPE ="type";
    //时间参数
    public static final String SLICE_MAP_PARAMETER_TIME ="datetime";

    /**
     * Type values for the slice-map call; the radar and satellite groups below carry their own
     * type strings.
     */
    public static final String SLICE_MAP_TYPE_RADAR ="Radar";
    public static final String SLICE_MAP_TYPE_SATELLITE ="fy2-ir2";
    public static final String SLICE_MAP_TYPE_WEATHER ="wt";

    //雷达有关
    public static final String RADAR_URI="RealData/";
    public static final String RADAR_DATA="GetRadarSatData";
    public static final String RADAR_PARAMETER_TYPE="type";
    public static final String RADAR_PARAMETER_TIME="datetime";
    public static final String RADAR_TYPE="lonlat/href";

    //卫星有关
    public static final String SATELLITE_URI="RealData/";
    public static final String SATELLITE_DATA="GetRadarSatData";
    public static final String SATELLITE_PARAMETER_TYPE="type";
    public static final String SATELLITE_PARAMETER_TIME="datetime";
    public static final String SATELLITE_TYPE="fy2/ir2";

    //网格数据
    public static final String WEATHER_URI="RealData/";
    public static final String WEATHER_DATA="GetRealData";
    public static final String WEATHER_PARAMETER_TYPE="type";
    public static final String WEATHER_PARAMETER_TIME="datetime";
    public static final String WEATHER_TYPE="3012/wt";

}
