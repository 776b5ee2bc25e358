/*
 * Stand-in for the AMap 3D map SDK's UiSettings: which gestures and controls the map offers. The
 * stand-in draws no controls; of the gestures, a drag on the view moves the map while scroll
 * gestures are enabled.
 */
package com.amap.api.maps;

public final class UiSettings {

    private boolean scrollGestures = true;
    private boolean zoomGestures = true;
    private boolean rotateGestures = true;
    private boolean zoomControls = true;
    private boolean scaleControls;
    private boolean myLocationButton;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
        zoomGestures = enabled;
        rotateGestures = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControls = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    boolean isScrollGesturesEnabled() {
        return scrollGestures;
    }
}
