/*
 * Parses a JSON array response into TownshipWeather objects. On any parse exception it hands the
 * exception to Logger.d and rethrows it wrapped in a checked Exception.
 */
package com.melrenia.android.server.callback;

import com.alibaba.fastjson.JSON;
import com.melrenia.android.server.TownshipWeather;
import com.melrenia.android.util.Logger;

import java.util.List;

public abstract class TownshipCallback implements BaseCallback<List<TownshipWeather>> {

    @Override
    public List<TownshipWeather> transform(String data) throws Exception {
        try {
            return JSON.parseArray(data, TownshipWeather.class);
        } catch (Exception e) {
            Logger.d(e);
            throw new Exception(e);
        }
    }
}
