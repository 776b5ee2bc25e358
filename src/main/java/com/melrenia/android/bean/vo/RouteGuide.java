/*
 * Holds a whole route's summary, an overview text plus integer cost, length, time and
 * traffic-light count, and renders them as one labelled line for display or logging.
 */
package com.melrenia.android.bean.vo;

/**
 * 导航引导信息VO
 */
public class RouteGuide {

    private int cost;
    private int length;
    private int traffics;
    private int time;
    private String guide;

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getTraffics() {
        return traffics;
    }

    public void setTraffics(int traffics) {
        this.traffics = traffics;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getGuide() {
        return guide;
    }

    public void setGuide(String guide) {
        this.guide = guide;
    }

    @Override
    public String toString() {
        // Labels cost in yuan, length in meters, time in seconds and traffic lights as a count, so
        // the values must already be in those units; cost 12, length 3500 and time 600 print as
        // 12元, 3500米 and 600秒.
        StringBuilder buffer = new StringBuilder();
        buffer.append("路线信息:{概述:").append(guide).append(",");
        buffer.append("总费用:").append(cost).append("元,");
        buffer.append("总长度:").append(length).append("米,");
        buffer.append("总时间:").append(time).append("秒,");
        buffer.append("红绿灯:").append(traffics).append("个");
        return buffer.toString();
    }
}
