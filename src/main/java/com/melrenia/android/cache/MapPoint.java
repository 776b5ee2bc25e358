/*
 * Caches a chosen map coordinate with its layer level and a weather fetch time. Setting the fetch
 * time also opens a 30-minute expiry window, which isInExpiry checks. Equality and hash code
 * compare coordinates truncated to millionths of a degree, so points that agree to six decimals
 * act as the same key.
 */
package com.melrenia.android.cache;

import java.util.Calendar;
import java.util.Date;

/**
 * 地图选中坐标 缓存Bean
 */
public class MapPoint {

    //30分钟过期
    private static final int EXPIRATION = 30;
    //地图层级
    //特殊点
    public static final int LEVEL_SPE = 0;
    //选中点，附近点
    public static final int LEVEL_SELECTED = 1;
    public static final int LEVEL_SEARCH = 2;

    //百万整型
    private static final int MUL = 1000000;
    //纬度
    private double lat;
    //经度
    private double lng;

    //点所在层级
    private int level;

    //天气数据获取时间
    private Date fetchTime;

    //天气信息过期时间
    private Date expiryTime;

    /**
     * Returns true when no fetch time or expiry has been recorded, or when the expiry moment has
     * already passed.
     */
    public boolean isInExpiry() {
        Calendar cal = Calendar.getInstance();
        return fetchTime == null || expiryTime == null || expiryTime.before(cal.getTime());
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

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public Date getFetchTime() {
        return fetchTime;
    }

    public void setFetchTime(Date fetchTime) {
        this.fetchTime = fetchTime;

        // Expiry counts from the moment of this call, not from the given fetchTime, so a past
        // fetchTime still gets a full 30 minutes.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, EXPIRATION);
        this.expiryTime = cal.getTime();

    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        temp = getMulInt(lat);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = getMulInt(lng);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MapPoint other = (MapPoint) obj;
        if (getMulInt(lat) != getMulInt(other.lat))
            return false;
        if (getMulInt(lng) != getMulInt(other.lng))
            return false;
        return true;
    }

    /**
     * 根据给予的经纬度得到百万整型
     */
    private int getMulInt(double value) {
        // Truncates toward zero: 31.2304567 becomes 31230456 and -31.2304567 becomes -31230456, so
        // points that differ only beyond the sixth decimal compare equal and hash alike.
        return (int) (value * MUL);
    }

    @Override
    public String toString() {
        return "Point:(" + lat + "," + lng + ")";
    }
}
