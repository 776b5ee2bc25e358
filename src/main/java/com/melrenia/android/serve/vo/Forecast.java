/*
 * Holds one day of a port forecast: date, weekday, temperature range and per-half-day arrays for
 * weather, wind force and wind direction, all behind plain accessors.
 */
package com.melrenia.android.serve.vo;

/**
 * 港口逐日预报（GetPortWeather 的 Forecasts 条目）
 * wtString, windV and windD hold the day's weather, wind force and wind direction, one entry per half day.
 */
public class Forecast {
    private String dateTime;
    private String weekDay;
    /**
     * The array setters store the array they are given, and the getters return that same array, so
     * a change made through either side shows in the other.
     */
    private String[] wtString;
    /**
     * Temperatures are kept as text and must be parsed before they are compared.
     */
    private String minTemp;
    private String maxTemp;
    private String[] windV;
    private String[] windD;

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }

    public String[] getWtString() {
        return wtString;
    }

    public void setWtString(String[] wtString) {
        this.wtString = wtString;
    }

    public String getMinTemp() {
        return minTemp;
    }

    public void setMinTemp(String minTemp) {
        this.minTemp = minTemp;
    }

    public String getMaxTemp() {
        return maxTemp;
    }

    public void setMaxTemp(String maxTemp) {
        this.maxTemp = maxTemp;
    }

    public String[] getWindV() {
        return windV;
    }

    public void setWindV(String[] windV) {
        this.windV = windV;
    }

    public String[] getWindD() {
        return windD;
    }

    public void setWindD(String[] windD) {
        this.windD = windD;
    }
}
