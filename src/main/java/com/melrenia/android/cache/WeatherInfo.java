/*
 * Holds the weather cached for a map point together with a priority level, a load state and an
 * expiry window in minutes, 30 by default. The expiry time is the fetch time plus the window.
 * setFetchTime always recomputes it, setExpiry recomputes it only once a fetch time exists, and
 * setExpiryTime overwrites it directly, so isExpire reflects whichever of these ran last.
 */
package com.melrenia.android.cache;

import com.melrenia.android.bean.po.PoiWeather;

import java.util.Calendar;
import java.util.Date;

/**
 * 地图点缓存的天气数据
 */
public class WeatherInfo {

    //等级
    public static final int LEVEL_HIGH = 10;
    public static final int LEVEL_NORMAL = 9;
    public static final int LEVEL_LOW = 8;
    //默认状态
    public static final int STATE_NORMAL = 0;
    //过期状态
    public static final int STATE_EXPIRE = 1;
    //加载状态
    public static final int STATE_LOADING = 2;
    //失败状态
    public static final int STATE_FAILED = 3;
    //空状态
    public static final int STATE_NULL = 4;
    //取消状态
    public static final int STATE_CANCEL = 5;
    //默认30分钟过期
    private static final int EXPIRATION_DEFAULT = 30;

    //等级
    private int level;
    //天气数据过期时间(分钟)
    private int expiry = EXPIRATION_DEFAULT;
    //天气数据获取时间
    private Date fetchTime;
    //天气信息过期时间
    private Date expiryTime;
    //天气数据
    private PoiWeather weather;
    //数据状态
    private int state;

    public boolean isExpire() {
        Calendar cal = Calendar.getInstance();
        // expiryTime must be set first, through setFetchTime or setExpiryTime, because it is read
        // here without a null check.
        return expiryTime.before(cal.getTime());
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getExpiry() {
        return expiry;
    }

    public void setExpiry(int expiry) {
        this.expiry = expiry;

        // Without a fetch time only the window is stored; for a fetch at 10:00, setExpiry(45)
        // moves expiry from 10:30 to 10:45.
        if (fetchTime != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(fetchTime);
            cal.add(Calendar.MINUTE, expiry);
            this.expiryTime = cal.getTime();
        }
    }

    public Date getFetchTime() {
        return fetchTime;
    }

    public void setFetchTime(Date fetchTime) {
        this.fetchTime = fetchTime;
        Calendar cal = Calendar.getInstance();
        cal.setTime(fetchTime);
        // Counts from the given fetch time, unlike MapPoint, so a fetch time 40 minutes old with
        // the default window is already expired.
        cal.add(Calendar.MINUTE, expiry);
        this.expiryTime = cal.getTime();
    }

    public Date getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(Date expiryTime) {
        this.expiryTime = expiryTime;
    }

    public PoiWeather getWeather() {
        return weather;
    }

    public void setWeather(PoiWeather weather) {
        this.weather = weather;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
