/*
 * Stand-in for the AMap 3D map SDK's CoordinateConverter: turns a point of another coordinate
 * system into the map's. In the stand-in the map has no base imagery of its own, and the location
 * stand-in (com.amap.api.location) hands the device's GPS fixes to the map as they are, so the
 * map's coordinates are the GPS (WGS-84) ones: a GPS point converts to itself. No offset (such as
 * WGS-84 to GCJ-02) is applied, since it would move converted points away from the fixes and
 * places drawn beside them.
 */
package com.amap.api.maps;

import android.content.Context;

import com.amap.api.maps.model.LatLng;

public class CoordinateConverter {

    public enum CoordType {
        GPS
    }

    private CoordType from = CoordType.GPS;
    private LatLng source;

    public CoordinateConverter(Context context) {
    }

    public CoordinateConverter from(CoordType type) {
        this.from = type;
        return this;
    }

    public CoordinateConverter coord(LatLng latLng) {
        this.source = latLng;
        return this;
    }

    public LatLng convert() {
        if (source == null) {
            return null;
        }
        switch (from) {
            case GPS:
            default:
                return new LatLng(source.latitude, source.longitude);
        }
    }
}
