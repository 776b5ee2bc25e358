/*
 * Stand-in for the AMap navi SDK's com.autonavi.tbt.TrafficFacilityInfo: a traffic facility ahead (older callback form); the stand-in engine knows of none.
 * The app names the type only in the listener methods it overrides.
 */
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
