/*
 * Holds one address text together with its latitude and longitude, set and read through plain
 * accessors with no checks.
 */
package com.melrenia.android.serve.vo;

/**
 * 逆地理编码或地理编码得到的地址与经纬度
 */
public class Address {
    private String address;
    /**
     * Both coordinates stay 0 until set.
     */
    private double lat;
    private double lon;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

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
