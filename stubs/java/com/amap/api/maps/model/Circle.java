/*
 * Stand-in for the AMap 3D map SDK's Circle: a circle kept by the map, its centre and radius in
 * metres. remove() takes it off its map.
 */
package com.amap.api.maps.model;

public final class Circle {

    private final LatLng center;
    private final double radius;
    private final boolean visible;
    private float zIndex;
    private boolean removed;

    /** Made by the map stand-in from a copy of the options' values. */
    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
        visible = options.visible;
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

    @Override
    public String toString() {
        return "Circle{center=" + center + ", radius=" + radius + "m, zIndex=" + zIndex
                + (visible ? "" : ", hidden") + "}";
    }
}
