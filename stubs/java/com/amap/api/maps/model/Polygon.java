/*
 * Stand-in for the AMap 3D map SDK's Polygon: a filled area kept by the map (a copy of the
 * options' corners). remove() takes it off its map.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    private final List<LatLng> points;
    private final int fillColor;
    private final int strokeColor;
    private float zIndex;
    private boolean removed;

    /** Made by the map stand-in from a copy of the options' values. */
    public Polygon(PolygonOptions options) {
        points = new ArrayList<>(options.points);
        fillColor = options.fillColor;
        strokeColor = options.strokeColor;
        zIndex = options.zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void remove() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
