/*
 * Converts a route response into a CourseLine for the Callback<String, CourseLine> interface. The
 * response is a JSON array of key/value pairs whose values are JSON text; the key picks the field
 * and the value is parsed again into that field's type. Unlike CourseLineCallback, every parsed
 * plan is kept, and the plan text itself is stored as well.
 */
package com.melrenia.android.server.callback;

import android.annotation.SuppressLint;

import com.alibaba.fastjson.JSON;
import com.melrenia.android.bean.vo.CourseLine;
import com.melrenia.android.bean.vo.KeyValue;
import com.melrenia.android.bean.vo.SeaPathValue;
import com.melrenia.android.bean.vo.SeaPort;
import com.melrenia.android.serve.callback.Callback;
import com.melrenia.android.util.Logger;

import java.util.List;

public abstract class ShipPathCallback implements Callback<String,CourseLine> {
    /**
     * The lint suppression covers toUpperCase running with the default locale when the keys are
     * compared.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public CourseLine translate(String src) {
        // Stays null when parseArray yields null, so callers must handle a null CourseLine.
        CourseLine result = null;
        List<KeyValue> pairs = JSON.parseArray(src, KeyValue.class);
        if(pairs != null){
            result = new CourseLine();
            for (KeyValue pair : pairs) {
                switch (pair.getKey().toUpperCase()){
                    case "PASSTHROUGH":
                        result.setPassThrough(JSON.parseArray(pair.getValue(), SeaPathValue.class));
                        break;
                    case "PATH":
                        result.setPath(JSON.parseArray(pair.getValue(), SeaPathValue.class));
                        break;
                    case "PLANS":
                        List<SeaPort> seaPorts = JSON.parseArray(pair.getValue(), SeaPort.class);
                        result.setPlans(seaPorts);
                        // Keeps the exact plan text received next to the parsed list.
                        result.setJsonPlan(pair.getValue());
                        Logger.d("服务器返回的初始航行计划:" + pair.getValue());
                        break;
                    case "TICKS":
                        result.setTicks(JSON.parseArray(pair.getValue(),Integer.class));
                        break;
                }
            }
        }
        return result;
    }
}
