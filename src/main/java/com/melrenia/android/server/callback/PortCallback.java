/*
 * Parses a JSON array response into a list of Port objects, leaving outcome handling to
 * subclasses.
 */
package com.melrenia.android.server.callback;

import com.alibaba.fastjson.JSON;
import com.melrenia.android.bean.vo.Port;

import java.util.List;

public abstract class PortCallback implements BaseCallback<List<Port>>{

    @Override
    public List<Port> transform(String data) {
        return JSON.parseArray(data, Port.class);
    }
}
