/*
 * Stand-in for the AMap 3D map SDK's UiSettings: which gestures and controls the map offers. The
 * stand-in draws no controls; of the gestures, a drag on the view moves the map while scroll
 * gestures are enabled. Only that setting is kept; the others have nothing to act on.
 */
package com.amap.api.maps;

public final class UiSettings {

    private boolean scrollGestures = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setScaleControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    boolean isScrollGesturesEnabled() {
        return scrollGestures;
    }
}
