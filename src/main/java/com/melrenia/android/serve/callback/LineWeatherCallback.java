/*
 * Parses the text as a JSON array of LineWeather with fastjson. There is no null or empty check
 * first.
 */
package com.melrenia.android.serve.callback;

import com.alibaba.fastjson.JSON;
import com.melrenia.android.serve.vo.LineWeather;

import java.util.List;

public abstract class LineWeatherCallback implements Callback<String, List<LineWeather>>{
    @Override
    public List<LineWeather> translate(String data) {
        return JSON.parseArray(data, LineWeather.class);
    }
}
