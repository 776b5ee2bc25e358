/*
 * Parses a JSON array response into a list of OceanArea objects with fastjson; subclasses handle
 * success and failure.
 */
package com.melrenia.android.server.callback;

import com.alibaba.fastjson.JSONArray;
import com.melrenia.android.bean.vo.OceanArea;

import java.util.List;

public abstract class OceanAreaCallback implements BaseCallback<List<OceanArea>> {
    @Override
    public List<OceanArea> transform(String data) {
        return JSONArray.parseArray(data,OceanArea.class);
    }
}
