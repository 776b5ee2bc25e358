/*
 * A mutable coordinate pair filled through setters, x before y, the opposite order to LatLon's
 * constructor.
 */
package com.melrenia.android.typhoon.bean;

/**
 * 台风预报区域的坐标点（GetForecastPolygon 的 [{X, Y}]）：x 为经度，y 为纬度
 */
public class LatLonPoint {
    /**
     * Both coordinates are 0.0 until set.
     */
    private double x;
    private double y;

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }
}
