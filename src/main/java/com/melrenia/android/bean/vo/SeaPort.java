/*
 * Plain bean for one port stop in a voyage plan: its position, arrival time, stay and the weather
 * expected there. The times are longs, while every weather reading and the status are strings
 * passed through unparsed.
 */
package com.melrenia.android.bean.vo;

/**
 * 航行计划中的港点（CourseLineCalculation 的 PLANS、UpdateTravelPlan 的结果）
 * time is the arrival time and stay the stay, both in milliseconds; the weather fields are text as the server gives them.
 */
public class SeaPort {
    private String portName;
    private double longitude;
    private double latitude;
    /**
     * Departure is time + stay: arriving at 1,000,000 with a stay of 3,600,000 (one hour) means
     * leaving at 4,600,000.
     */
    private long time;
    private String vis;
    /**
     * wv and wd are raw strings like the other readings, and nothing here parses them.
     */
    private String wv;
    private String wd;
    private String waveHeight;
    private String waveDirection;
    private String temperature;
    private String precipitation;
    /**
     * Same millisecond unit as time, so 30 minutes is 1,800,000; with 0, departure equals arrival.
     */
    private long stay;
    /**
     * Free-text status; no set of allowed values is enforced here.
     */
    private String status;

    public String getPortName() {
        return portName;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getVis() {
        return vis;
    }

    public void setVis(String vis) {
        this.vis = vis;
    }

    public String getWv() {
        return wv;
    }

    public void setWv(String wv) {
        this.wv = wv;
    }

    public String getWd() {
        return wd;
    }

    public void setWd(String wd) {
        this.wd = wd;
    }

    public String getWaveHeight() {
        return waveHeight;
    }

    public void setWaveHeight(String waveHeight) {
        this.waveHeight = waveHeight;
    }

    public String getWaveDirection() {
        return waveDirection;
    }

    public void setWaveDirection(String waveDirection) {
        this.waveDirection = waveDirection;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getPrecipitation() {
        return precipitation;
    }

    public void setPrecipitation(String precipitation) {
        this.precipitation = precipitation;
    }

    public long getStay() {
        return stay;
    }

    public void setStay(long stay) {
        this.stay = stay;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
