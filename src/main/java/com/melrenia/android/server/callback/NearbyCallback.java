/*
 * Parses a raw server response into a Remind object with fastjson after handing the text to
 * Logger.d; subclasses supply onSucceed and onFailed.
 */
package com.melrenia.android.server.callback;

import com.alibaba.fastjson.JSON;
import com.melrenia.android.bean.server.Remind;
import com.melrenia.android.util.Logger;

public abstract class NearbyCallback implements BaseCallback<Remind> {
    @Override
    public Remind transform(String data) {
        Logger.d("30公里灾害天气数据:" + data);
        Remind weather = null;
        weather = JSON.parseObject(data,Remind.class);
        return weather;
    }
}
