/*
 * Stand-in for the AMap 3D map SDK's CameraUpdate: a change of the camera, made by
 * CameraUpdateFactory and applied by AMap.moveCamera / animateCamera.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /** The camera after this change, from the current one, for a view of the given size. */
    abstract CameraPosition apply(CameraPosition current, int width, int height);

    /** Whether the change depends on the view's size (fitting bounds), so waits for a layout. */
    boolean needsSize() {
        return false;
    }
}
