/*
 * Stand-in for the AMap 3D map SDK's Projection: converts between a LatLng and a pixel of the map
 * view under the current camera, by Web-Mercator math (256-pixel world at zoom 0, doubling per
 * level; the view centre shows the camera target; the bearing turns the map). Tilt is not drawn.
 */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {

    static final double TILE_SIZE = 256d;
    static final double MAX_LATITUDE = 85.05112878d;
    /** Equatorial circumference of the Web-Mercator sphere, in metres. */
    static final double EARTH_CIRCUMFERENCE = 2 * Math.PI * 6378137d;

    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double scale = worldSize(camera.zoom);
        double dx = (x(latLng.longitude) - x(camera.target.longitude)) * scale;
        // The shorter way round the world.
        if (dx > scale / 2) {
            dx -= scale;
        } else if (dx < -scale / 2) {
            dx += scale;
        }
        double dy = (y(latLng.latitude) - y(camera.target.latitude)) * scale;
        double b = Math.toRadians(camera.bearing);
        double sx = dx * Math.cos(b) + dy * Math.sin(b);
        double sy = -dx * Math.sin(b) + dy * Math.cos(b);
        return new Point((int) Math.round(map.getWidth() / 2d + sx), (int) Math.round(map.getHeight() / 2d + sy));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(map.getCameraPosition(), map.getWidth(), map.getHeight(), point.x, point.y);
    }

    static LatLng fromScreen(CameraPosition camera, int width, int height, double px, double py) {
        double scale = worldSize(camera.zoom);
        double sx = px - width / 2d;
        double sy = py - height / 2d;
        double b = Math.toRadians(camera.bearing);
        double dx = sx * Math.cos(b) - sy * Math.sin(b);
        double dy = sx * Math.sin(b) + sy * Math.cos(b);
        return new LatLng(latitude(y(camera.target.latitude) + dy / scale),
                longitude(x(camera.target.longitude) + dx / scale));
    }

    /** Pixels across the whole world at this zoom. */
    static double worldSize(float zoom) {
        return TILE_SIZE * Math.pow(2, zoom);
    }

    /** Longitude to the world's x, 0..1 from west to east. */
    static double x(double longitude) {
        return (longitude + 180d) / 360d;
    }

    /** Latitude to the world's y, 0..1 from north to south. */
    static double y(double latitude) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5d - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360d - 180d;
    }

    static double latitude(double y) {
        double n = Math.PI * (1 - 2 * y);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
