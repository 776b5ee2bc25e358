/*
 * Holds a port's weather: a list of current title and value items and a list of daily forecasts,
 * each stored and returned as the same list object.
 */
package com.melrenia.android.serve.vo;

import java.util.List;

/**
 * 港口天气（waternavigation/GetPortWeather）：实况项与逐日预报
 */
public class PortWeather {
    private List<KeyValue> real;
    private List<Forecast> forecasts;

    public List<KeyValue> getReal() {
        return real;
    }

    public void setReal(List<KeyValue> real) {
        this.real = real;
    }

    public List<Forecast> getForecasts() {
        return forecasts;
    }

    public void setForecasts(List<Forecast> forecasts) {
        this.forecasts = forecasts;
    }
}
