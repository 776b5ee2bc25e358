/*
 * Stand-in for the AMap navi SDK's com.amap.api.navi.model.AimLessModeStat: statistics of the cruise (no-route) mode; the stand-in engine has no cruise mode, so none is ever sent.
 * The app names the type only in the listener methods it overrides.
 */
package com.amap.api.navi.model;

public class AimLessModeStat {
}
