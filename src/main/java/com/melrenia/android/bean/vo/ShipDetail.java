/*
 * Plain bean for one port on a ship's route, combining its name, coordinates, arrival and leave
 * Dates, an int state, and a PoiWeather for conditions there.
 */
package com.melrenia.android.bean.vo;

import com.melrenia.android.bean.po.PoiWeather;

import java.util.Date;

/**
 * 航船各港点详情：名称、坐标、到达与离开时间、状态与天气
 */
public class ShipDetail {
    private String name;
    private double lat;
    private double lng;
    /**
     * Both Dates are stored by reference, so mutating a passed-in Date later also changes this
     * record; nothing here checks that leave comes after arrival.
     */
    private Date arrival;
    private Date leave;
    /**
     * An int code with no range check here; its values are set by whoever fills the record.
     */
    private int state;
    /**
     * May be null when no weather is attached; the PoiWeather object is shared, not copied.
     */
    private PoiWeather weather;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public Date getArrival() {
        return arrival;
    }

    public void setArrival(Date arrival) {
        this.arrival = arrival;
    }

    public Date getLeave() {
        return leave;
    }

    public void setLeave(Date leave) {
        this.leave = leave;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public PoiWeather getWeather() {
        return weather;
    }

    public void setWeather(PoiWeather weather) {
        this.weather = weather;
    }
}
