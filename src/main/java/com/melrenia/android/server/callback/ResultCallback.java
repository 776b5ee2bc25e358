/*
 * Parses a JSON object response into a ResultData; subclasses decide what happens on success or
 * failure.
 */
package com.melrenia.android.server.callback;

import com.alibaba.fastjson.JSON;
import com.melrenia.android.serve.vo.ResultData;

public abstract class ResultCallback implements BaseCallback<ResultData> {

    @Override
    public ResultData transform(String data) {
        return JSON.parseObject(data, ResultData.class);
    }
}
