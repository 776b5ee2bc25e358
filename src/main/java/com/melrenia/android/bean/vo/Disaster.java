/*
 * Records one disaster point for a recall: a longitude, a latitude and an icon string, each stored
 * and returned unchanged by plain accessors.
 */
package com.melrenia.android.bean.vo;

/**
 * 召回灾害情况
 */
public class Disaster {
    /**
     * Coordinates are plain doubles with no range check.
     */
    private double Longitude;
    private double Latitude;
    private String Icon;

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double Longitude) {
        this.Longitude = Longitude;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double Latitude) {
        this.Latitude = Latitude;
    }

    public String getIcon() {
        return Icon;
    }

    public void setIcon(String Icon) {
        this.Icon = Icon;
    }
}
