/*
 * Parses a JSON array response into a list of OceanWeather objects; subclasses implement onSucceed
 * and onFailed.
 */
package com.melrenia.android.server.callback;

import com.alibaba.fastjson.JSON;
import com.melrenia.android.bean.vo.OceanWeather;

import java.util.List;

public abstract class OceanWeatherCallback implements BaseCallback<List<OceanWeather>> {
    @Override
    public List<OceanWeather> transform(String data) {
        return JSON.parseArray(data, OceanWeather.class);
    }
}
