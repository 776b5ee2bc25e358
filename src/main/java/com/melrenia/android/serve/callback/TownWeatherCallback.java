/*
 * Ignores its list input and returns null from translate, so onSuccess receives no list.
 */
package com.melrenia.android.serve.callback;

import com.melrenia.android.server.TownshipWeather;

import java.util.List;

public abstract class TownWeatherCallback implements Callback<List<TownshipWeather>, List<TownshipWeather>> {
    @Override
    public List<TownshipWeather> translate(List<TownshipWeather> ws) {
       return null;
    }
}
