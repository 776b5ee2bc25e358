/*
 * Carries one weather record as plain data: a forecast text, an integer real value and a disasters
 * value of unspecified type, each read and written through its own getter and setter.
 */
package com.melrenia.android.bean.vo;

public class AheadWeather {

    private Object disasters;

    private String forecast;

    private int real;

    public Object getDisasters() {
        return disasters;
    }

    public void setDisasters(Object disasters) {
        this.disasters = disasters;
    }

    public String getForecast() {
        return forecast;
    }

    public void setForecast(String forecast) {
        this.forecast = forecast;
    }

    public int getReal() {
        return real;
    }

    public void setReal(int real) {
        this.real = real;
    }

}
