/*
 * Holds the user's position as latitude and longitude together with its address text, all set and
 * read through plain accessors.
 */
package com.melrenia.android.serve.vo;

/**
 * 我的位置：经纬度与地址
 */
public class MyLocation {
    private double lat;
    private double lon;
    private String address;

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
