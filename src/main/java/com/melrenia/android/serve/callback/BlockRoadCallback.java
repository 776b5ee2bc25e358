/*
 * Reads the incidents member of a JSON object and parses it as an array of BlockRoad. Null or
 * empty input, or a missing or empty incidents member, gives null.
 */
package com.melrenia.android.serve.callback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melrenia.android.serve.vo.BlockRoad;
import com.melrenia.android.util.StringUtils;

import java.util.List;

public abstract class BlockRoadCallback implements Callback<String, List<BlockRoad>> {
    @Override
    public List<BlockRoad> translate(String data) {
        if(!StringUtils.isNullOrEmpty(data)){
            JSONObject object = JSON.parseObject(data);
            String str = object.getString("incidents");
            if(!StringUtils.isNullOrEmpty(str)){
                return JSON.parseArray(str,BlockRoad.class);
            }
        }
        return null;
    }
}
