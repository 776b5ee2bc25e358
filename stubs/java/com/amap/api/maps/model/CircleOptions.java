/*
 * Stand-in for the AMap 3D map SDK's CircleOptions: centre, radius in metres and visibility of a
 * circle; the map stand-in draws nothing, so the colours and stroke width are not kept.
 */
package com.amap.api.maps.model;

public final class CircleOptions {

    LatLng center;
    double radius;
    boolean visible = true;

    public CircleOptions() {
    }

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }

    public CircleOptions strokeColor(int color) {
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        return this;
    }

    public CircleOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
