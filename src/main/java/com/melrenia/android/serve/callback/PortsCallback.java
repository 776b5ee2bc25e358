/*
 * Parses the text as a JSON array of the serve.vo Port type, whereas PortCallback uses bean.vo
 * Port.
 */
package com.melrenia.android.serve.callback;

import com.alibaba.fastjson.JSON;
import com.melrenia.android.serve.vo.Port;

import java.util.List;

public abstract class PortsCallback implements Callback<String, List<Port>> {
    @Override
    public List<Port> translate(String data) {
        return JSON.parseArray(data,Port.class);
    }
}
