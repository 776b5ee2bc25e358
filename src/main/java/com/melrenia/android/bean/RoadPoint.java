/*
 * Plain bean for one traffic point: two coordinate doubles, a colour int and a level int, read and
 * written only through its getters and setters.
 */
package com.melrenia.android.bean;

/**
 * 路况点：坐标（墨卡托米，由 BaseAppMothod.mercatroToLocation 换算为经纬度）、颜色与路况等级
 */
public class RoadPoint {
    /**
     * Run these two values through the conversion named in the class comment before treating them
     * as degrees on the map.
     */
    private double latitude;
    private double longitude;
    private int color;
    private int iLevel;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getiLevel() {
        return iLevel;
    }

    public void setiLevel(int iLevel) {
        this.iLevel = iLevel;
    }
}
