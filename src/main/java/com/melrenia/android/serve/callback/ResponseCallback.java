/*
 * Parses the text as one JSON object into the serve.vo Response type with fastjson.
 */
package com.melrenia.android.serve.callback;

import com.alibaba.fastjson.JSON;
import com.melrenia.android.serve.vo.Response;

public abstract class ResponseCallback implements Callback<String,Response>{
    @Override
    public Response translate(String data) {
        return JSON.parseObject(data,Response.class);
    }
}
