/*
 * Plain bean for the traffic state of one road section or for one cover entry. A road entry fills
 * the names, code, region names, level, colour, weather type and list, and a cover entry fills
 * only position and image. Nothing in the class enforces that split, and the getters and setters
 * store and return values exactly as given.
 */
package com.melrenia.android.bean;

import java.util.List;

/**
 * 路段路况信息
 * A road carries its point units in list; a cover entry has iLevel -1 and only a position and an image URL.
 */
public class RoadInfo {
    private String name;
    private String code;
    private String provinceName;
    private String cityName;
    private String countyName;
    /**
     * Test for the cover value before touching list, because a cover entry does not fill list and
     * it stays null there.
     */
    private int iLevel;
    /**
     * Colour is stored as an int, unchanged from the source, and is never derived from iLevel
     * here.
     */
    private int color;
    private String weatherType;
    /**
     * Each array groups the point units of one stretch of road. The list reference is stored and
     * returned as is, so a caller that changes the list afterwards also changes this entry.
     */
    private List<RoadPoint[]> list;
    /**
     * latitude, longitude and imgUrl only carry data for cover entries; on road entries they stay
     * 0.0, 0.0 and null.
     */
    private double latitude;
    private double longitude;
    private String imgUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountyName() {
        return countyName;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    public int getiLevel() {
        return iLevel;
    }

    public void setiLevel(int iLevel) {
        this.iLevel = iLevel;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getWeatherType() {
        return weatherType;
    }

    public void setWeatherType(String weatherType) {
        this.weatherType = weatherType;
    }

    public List<RoadPoint[]> getList() {
        return list;
    }

    public void setList(List<RoadPoint[]> list) {
        this.list = list;
    }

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

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
