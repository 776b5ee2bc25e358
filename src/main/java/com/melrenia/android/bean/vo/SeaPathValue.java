/*
 * One point of a sea route held as x and y doubles; when building a lat-lng point, pass y first,
 * then x.
 */
package com.melrenia.android.bean.vo;

/**
 * 航线坐标点：x 为经度，y 为纬度
 */
public class SeaPathValue {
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
