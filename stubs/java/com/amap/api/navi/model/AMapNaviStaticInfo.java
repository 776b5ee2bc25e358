/*
 * Stand-in for the AMap navi SDK's com.amap.api.navi.model.AMapNaviStaticInfo: the statistics handed over on arrival; the stand-in engine keeps none.
 * The app names the type only in the listener methods it overrides.
 */
package com.amap.api.navi.model;

public class AMapNaviStaticInfo {
}
