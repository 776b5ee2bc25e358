/*
 * Holds one road closure: its position, road name, direction, milestone, description and start
 * time, each behind a plain getter and setter.
 */
package com.melrenia.android.serve.vo;

/**
 * 封路信息（Remind/GetRoadCloseInfo 的 incidents 条目）
 * beginTime is in epoch milliseconds; milestone is the position on the road in metres.
 */
public class BlockRoad {
    /**
     * lat and lon are the closure's position; both stay 0 until set.
     */
    private double lat;
    private double lon;
    private String road;
    private String direction;
    /**
     * The milestone is kept as text, so it must be parsed before any arithmetic on the distance.
     */
    private String milestone;
    private String des;
    private long beginTime;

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

    public String getRoad() {
        return road;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getMilestone() {
        return milestone;
    }

    public void setMilestone(String milestone) {
        this.milestone = milestone;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }
}
