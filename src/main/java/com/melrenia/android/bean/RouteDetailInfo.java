/*
 * Bean for one row of a route's detail list, shared by the driving and boat route kinds. Only name
 * is used by both kinds. Every other field keeps its default (0, 0.0 or null) in rows of the other
 * kind, so a reader must know the kind before trusting a field.
 */
package com.melrenia.android.bean;

import java.util.Date;

/**
 * 路线详情条目
 * 驾车：每段引导的图标（NaviConst.ICONTYPES 的下标，10 为途经点）、名称、长度（米）、时间（秒）、红绿灯数；
 * 乘船：每个港点的名称、坐标、到达与离开时间。
 */
public class RouteDetailInfo {
    /**
     * The index is not range-checked here; a value outside ICONTYPES only fails where that array
     * is indexed.
     */
    private int iconType;
    private String name;
    /**
     * length is in metres and time in seconds, both ints, so a 1.5 km step stores 1500.
     */
    private int length;
    private int time;
    private int trafficLights;
    /**
     * Free text; this class fixes no unit or format for it.
     */
    private String temp;
    private double lat;
    private double lng;
    /**
     * Both Date fields are stored by reference, so a caller that later mutates its Date also
     * changes this row.
     */
    private Date arrivalTime;
    private Date leaveTime;

    public int getIconType() {
        return iconType;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getTrafficLights() {
        return trafficLights;
    }

    public void setTrafficLights(int trafficLights) {
        this.trafficLights = trafficLights;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public Date getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(Date arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public Date getLeaveTime() {
        return leaveTime;
    }

    public void setLeaveTime(Date leaveTime) {
        this.leaveTime = leaveTime;
    }
}
