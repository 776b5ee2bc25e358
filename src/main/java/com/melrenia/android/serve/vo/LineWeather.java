/*
 * Holds one colored segment of a route as a color string and a list of points. The nested Point
 * class carries x as longitude and y as latitude.
 */
package com.melrenia.android.serve.vo;

import java.util.List;

/**
 * 路线上一段的交通气象等级线（LandNavigation/GetTrafficIndex 的条目）：颜色（#RRGGBB）与坐标点
 */
public class LineWeather {
    private String color;
    private List<Point> points;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public List<Point> getPoints() {
        return points;
    }

    public void setPoints(List<Point> points) {
        this.points = points;
    }

    /**
     * 坐标点：x 为经度，y 为纬度；两者都为 0 的点为空点
     */
    public static class Point {
        private double x;
        private double y;

        /**
         * Only a point whose two coordinates are both exactly 0 counts as empty; (0, 25) is not
         * empty. A new Point with no setters called is empty.
         */
        public boolean isEmpty() {
            return x == 0 && y == 0;
        }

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
}
