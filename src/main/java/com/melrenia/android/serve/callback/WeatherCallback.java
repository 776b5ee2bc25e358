/*
 * Logs the raw text and parses it as a JSON array of KeyValue objects, with no null or empty check
 * first.
 */
package com.melrenia.android.serve.callback;

import com.alibaba.fastjson.JSON;
import com.melrenia.android.serve.vo.KeyValue;
import com.melrenia.android.util.Logger;

import java.util.List;

public abstract class WeatherCallback implements Callback<String,List<KeyValue>> {
    @Override
    public List<KeyValue> translate(String data) {
        Logger.d("lat lon port result:"+data);
        return JSON.parseArray(data,KeyValue.class);
    }
}
