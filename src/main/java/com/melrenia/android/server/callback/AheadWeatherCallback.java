/*
 * Turns a raw server response into an AheadWeather object with fastjson after handing the text to
 * Logger.d; subclasses supply onSucceed and onFailed.
 */
package com.melrenia.android.server.callback;

import com.alibaba.fastjson.JSON;
import com.melrenia.android.bean.vo.AheadWeather;
import com.melrenia.android.util.Logger;

public abstract class AheadWeatherCallback implements BaseCallback<AheadWeather> {
    @Override
    public AheadWeather transform(String data) {
        Logger.d("ahead:" + data);
        AheadWeather aheadWeather = JSON.parseObject(data, AheadWeather.class);
        return aheadWeather;
    }
}
