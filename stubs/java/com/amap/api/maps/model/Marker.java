/*
 * Stand-in for the AMap 3D map SDK's Marker: an icon kept by the map at a position, with its
 * anchor, z index and visibility. The object that AMap.addMarker returns is the one the
 * map hands to its marker listeners. A marker with a null position is kept but not shown, and is
 * not hit by touches. remove() and destroy() take it off its map.
 */
package com.amap.api.maps.model;

public final class Marker {

    private LatLng position;
    private BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private boolean draggable;
    private boolean visible;
    private float zIndex;
    private final String title;
    private boolean removed;

    /** Made by the map stand-in from a copy of the options' values. */
    public Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        draggable = options.draggable;
        visible = options.visible;
        zIndex = options.zIndex;
        title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setRotateAngle(float rotateAngle) {
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void remove() {
        removed = true;
    }

    public void destroy() {
        remove();
        icon = null;
    }

    // Read by the map stand-in (hit testing, drawing order).

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isRemoved() {
        return removed;
    }
}
