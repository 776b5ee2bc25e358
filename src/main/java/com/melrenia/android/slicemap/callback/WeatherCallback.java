/*
 * Parses the response as one JSON object into a SliceWeather value with fastjson, unlike the
 * callbacks in this package that parse JSON arrays.
 */
package com.melrenia.android.slicemap.callback;

import com.alibaba.fastjson.JSON;
import com.melrenia.android.slicemap.base.ICallback;
import com.melrenia.android.slicemap.vo.SliceWeather;

public abstract class WeatherCallback implements ICallback<SliceWeather> {
    @Override
    public SliceWeather transform(String result) {
        SliceWeather resQcVo;
        resQcVo= JSON.parseObject(result,SliceWeather.class);
        return resQcVo;
    }
}
