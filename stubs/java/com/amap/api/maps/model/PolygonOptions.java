/*
 * Stand-in for the AMap 3D map SDK's PolygonOptions: the corners and style of a filled area, which
 * the map stand-in, drawing nothing, does not keep.
 */
package com.amap.api.maps.model;

public final class PolygonOptions {

    public PolygonOptions() {
    }

    public PolygonOptions add(LatLng point) {
        return this;
    }

    public PolygonOptions fillColor(int color) {
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        return this;
    }

    public PolygonOptions zIndex(float zIndex) {
        return this;
    }
}
