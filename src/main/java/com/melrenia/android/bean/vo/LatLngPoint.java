/*
 * Plain pair of doubles, latitude then longitude, in GPS degrees; both default to 0.0 when never
 * set.
 */
package com.melrenia.android.bean.vo;

/**
 * 经纬度点（海区边界与中心，GPS 坐标）
 */
public class LatLngPoint {
    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
