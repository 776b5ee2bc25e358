/*
 * Builds a CourseLine from a JSON array of key/value pairs whose values are themselves JSON text.
 * The key, upper-cased, picks the field to fill, and the value is parsed again into that field's
 * element type. Subclasses supply onSucceed and onFailed.
 */
package com.melrenia.android.server.callback;

import com.alibaba.fastjson.JSON;
import com.melrenia.android.bean.vo.CourseLine;
import com.melrenia.android.bean.vo.KeyValue;
import com.melrenia.android.bean.vo.SeaPathValue;
import com.melrenia.android.bean.vo.SeaPort;

import java.util.List;

public abstract class CourseLineCallback implements BaseCallback<CourseLine> {
    @Override
    public CourseLine transform(String data) {
        // A null from parseArray leaves this null, so callers get null rather than an empty
        // CourseLine.
        CourseLine result = null;
        List<KeyValue> pairs = JSON.parseArray(data, KeyValue.class);
        if(pairs != null){
            result = new CourseLine();
            for (KeyValue pair : pairs) {
                // Keys outside these four cases are skipped, and a repeated key overwrites the
                // value set by the earlier pair.
                switch (pair.getKey().toUpperCase()){
                    case "PASSTHROUGH":
                        result.setPassThrough(JSON.parseArray(pair.getValue(), SeaPathValue.class));
                        break;
                    case "PATH":
                        result.setPath(JSON.parseArray(pair.getValue(), SeaPathValue.class));
                        break;
                    case "PLANS":
                        List<SeaPort> seaPorts = JSON.parseArray(pair.getValue(), SeaPort.class);
                        // Only the first two ports are kept: five parsed plans become a
                        // two-element subList view backed by the parsed list.
                        if (seaPorts != null && seaPorts.size() > 2) {
                            seaPorts = seaPorts.subList(0,2);
                        }
                        result.setPlans(seaPorts);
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
