/*
 * Stand-in for the AMap navi SDK's com.amap.api.navi.model.AMapNaviInfo: the older navigation-info callback's parameter; the stand-in engine reports through NaviInfo instead.
 * The app names the type only in the listener methods it overrides.
 */
package com.amap.api.navi.model;

public class AMapNaviInfo {
}
