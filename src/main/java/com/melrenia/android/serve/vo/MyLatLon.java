/*
 * Holds a latitude and longitude pair, both 0 until set.
 */
package com.melrenia.android.serve.vo;

/**
 * 地理编码得到的经纬度
 */
public class MyLatLon {
    private double lat;
    private double lon;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
