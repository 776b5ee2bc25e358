/*
 * Parses a response into a Remind the same way NearbyCallback does, and also carries an int
 * position that callers set and read back through the accessors.
 */
package com.melrenia.android.server.callback;

import com.alibaba.fastjson.JSON;
import com.melrenia.android.bean.server.Remind;
import com.melrenia.android.util.Logger;

public abstract class NearbyTestCallback implements BaseCallback<Remind> {

    /**
     * Stays 0 until setPosition is called.
     */
    private int position;

    @Override
    public Remind transform(String data) {
        Logger.d("30公里灾害天气数据:" + data);
        Remind weather = null;
        weather = JSON.parseObject(data, Remind.class);
        return weather;
    }

    public void setPosition(int index){
        this.position = index;
    }

    public int getPosition() {
        return this.position;
    }
}
