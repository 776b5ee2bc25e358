/*
 * Logs the raw reply and parses it as a JSON array of SeaPort objects, with no null or empty check
 * first.
 */
package com.melrenia.android.serve.callback;

import com.alibaba.fastjson.JSON;
import com.melrenia.android.bean.vo.SeaPort;
import com.melrenia.android.util.Logger;

import java.util.List;

public abstract class ShipTravelPlanCallback implements Callback<String, List<SeaPort>> {

    @Override
    public List<SeaPort> translate(String data) {
        Logger.d("更新航行计划结果："+data);
        return JSON.parseArray(data, SeaPort.class);
    }
}
