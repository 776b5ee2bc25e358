/*
 * Stand-in for the AMap 3D map SDK's Polyline: a line kept by the map (a copy of the options'
 * points) with its visible flag; the map stand-in draws nothing, so colour, width, z index and
 * dotting are not kept. remove() takes it off its map.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<LatLng> points;
    private boolean visible;
    private boolean removed;

    /** Made by the map stand-in from a copy of the options' values. */
    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.points);
        visible = options.visible;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setColor(int color) {
    }

    public void setWidth(float width) {
    }

    public void setZIndex(float zIndex) {
    }

    public void setDottedLine(boolean dottedLine) {
    }

    public void remove() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
