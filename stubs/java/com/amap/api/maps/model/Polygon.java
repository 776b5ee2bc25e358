/*
 * Stand-in for the AMap 3D map SDK's Polygon: a filled area kept by the map (the map stand-in draws
 * nothing, so neither its corners nor its style are kept). remove() takes it off its map.
 */
package com.amap.api.maps.model;

public final class Polygon {

    private boolean removed;

    /** Made by the map stand-in. */
    public Polygon(PolygonOptions options) {
    }

    public void setZIndex(float zIndex) {
    }

    public void remove() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
