/*
 * Plain data holder with two text fields named Real and Forecast and a list of Disaster entries;
 * its getters and setters store and return the references as given.
 */
package com.melrenia.android.bean.server;

import com.melrenia.android.bean.vo.Disaster;

import java.util.ArrayList;

public class Remind {

    public String getReal() {
        return Real;
    }

    public void setReal(String real) {
        Real = real;
    }

    public ArrayList<Disaster> getDisasters() {
        return Disasters;
    }

    public void setDisasters(ArrayList<Disaster> disasters) {
        Disasters = disasters;
    }

    private String Real;
    private ArrayList<Disaster> Disasters;

    public String getForecast() {
        return Forecast;
    }

    public void setForecast(String forecast) {
        Forecast = forecast;
    }

    private String Forecast;
}
