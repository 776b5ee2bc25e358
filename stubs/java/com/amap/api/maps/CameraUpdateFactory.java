/*
 * Stand-in for the AMap 3D map SDK's CameraUpdateFactory: camera changes by target, zoom, bearing,
 * whole position, or fitting bounds into the view (Web-Mercator math, with padding in pixels).
 * Zoom stays between AMap.MIN_ZOOM and AMap.MAX_ZOOM.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1f);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1f);
    }

    public static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height) {
                return new CameraPosition(c.target, AMap.clampZoom(c.zoom + amount), c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height) {
                return new CameraPosition(c.target, AMap.clampZoom(zoom), c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate changeBearing(final float bearing) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height) {
                return new CameraPosition(c.target, c.zoom, c.tilt, bearing);
            }
        };
    }

    public static CameraUpdate changeLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height) {
                return new CameraPosition(target, c.zoom, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height) {
                return new CameraPosition(target, AMap.clampZoom(zoom), c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height) {
                return new CameraPosition(position.target, AMap.clampZoom(position.zoom), position.tilt, position.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return newLatLngBoundsRect(bounds, padding, padding, padding, padding);
    }

    /**
     * Shows the bounds as large as they fit in the view less the padding on each side, centred in
     * that padded area, looking north.
     */
    public static CameraUpdate newLatLngBoundsRect(final LatLngBounds bounds, final int paddingLeft,
            final int paddingRight, final int paddingTop, final int paddingBottom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height) {
                if (bounds == null || bounds.southwest == null) {
                    return c;
                }
                double west = Projection.x(bounds.southwest.longitude);
                double east = Projection.x(bounds.northeast.longitude);
                double north = Projection.y(bounds.northeast.latitude);
                double south = Projection.y(bounds.southwest.latitude);
                double areaWidth = Math.max(1, width - paddingLeft - paddingRight);
                double areaHeight = Math.max(1, height - paddingTop - paddingBottom);
                double spanX = (east - west) * Projection.TILE_SIZE;
                double spanY = (south - north) * Projection.TILE_SIZE;
                double fit = Math.min(spanX > 0 ? areaWidth / spanX : Double.POSITIVE_INFINITY,
                        spanY > 0 ? areaHeight / spanY : Double.POSITIVE_INFINITY);
                float zoom = AMap.clampZoom((float) (Math.log(fit) / Math.log(2)));
                double scale = Projection.worldSize(zoom);
                // The bounds' centre sits at the centre of the padded area, which lies off the
                // view's centre when the padding is uneven.
                double offsetX = (paddingLeft + areaWidth / 2d - width / 2d) / scale;
                double offsetY = (paddingTop + areaHeight / 2d - height / 2d) / scale;
                double centerX = (west + east) / 2d - offsetX;
                double centerY = (north + south) / 2d - offsetY;
                LatLng target = new LatLng(Projection.latitude(centerY), Projection.longitude(centerX));
                return new CameraPosition(target, zoom, 0f, 0f);
            }

            @Override
            boolean needsSize() {
                return true;
            }
        };
    }
}
