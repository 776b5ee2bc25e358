/*
 * Parses a JSON object response into an OceanForecast with fastjson; onSucceed and onFailed stay
 * abstract for subclasses.
 */
package com.melrenia.android.server.callback;

import com.alibaba.fastjson.JSON;
import com.melrenia.android.bean.vo.OceanForecast;

public abstract class OceanForecastCallback implements BaseCallback<OceanForecast> {
    @Override
    public OceanForecast transform(String data) {
        return JSON.parseObject(data,OceanForecast.class);
    }
}
