/*
 * Stand-in for the AMap navi SDK's com.autonavi.tbt.NaviStaticInfo: the statistics handed over on arrival (older callback form); the stand-in engine keeps none.
 * The app names the type only in the listener methods it overrides.
 */
package com.autonavi.tbt;

public class NaviStaticInfo {
}
