/*
 * An immutable latitude and longitude pair, both fixed by the constructor, with no setters.
 */
package com.melrenia.android.typhoon.bean;

/**
 * 台风预报区域的经纬度点
 */
public class LatLon {
    private double lat;
    private double lon;

    public LatLon(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
