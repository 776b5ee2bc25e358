/*
 * Stand-in for the AMap navi SDK's com.amap.api.navi.model.AMapNaviTrafficFacilityInfo: a traffic facility (camera, toll gate) ahead; the stand-in engine knows of none.
 * The app names the type only in the listener methods it overrides.
 */
package com.amap.api.navi.model;

public class AMapNaviTrafficFacilityInfo {
}
