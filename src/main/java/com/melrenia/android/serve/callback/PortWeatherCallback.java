/*
 * Parses the text as one JSON object bound onto PortWeather by fastjson, without a null check
 * first.
 */
package com.melrenia.android.serve.callback;

import com.alibaba.fastjson.JSON;
import com.melrenia.android.serve.vo.PortWeather;

public abstract class PortWeatherCallback implements Callback<String, PortWeather> {
    @Override
    public PortWeather translate(String data) {
        return JSON.parseObject(data, PortWeather.class);
    }
}
