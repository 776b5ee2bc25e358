/*
 * Logs the raw text and parses it as a JSON array of ConsumeHistory. Null or empty text gives null
 * and is not parsed.
 */
package com.melrenia.android.serve.callback;

import com.alibaba.fastjson.JSON;
import com.melrenia.android.serve.vo.ConsumeHistory;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.StringUtils;

import java.util.List;

public abstract class ConsumeHistoryCallback implements Callback<String, List<ConsumeHistory>> {
    @Override
    public List<ConsumeHistory> translate(String data) {
        Logger.d("消费记录:" + data);
        return StringUtils.isNullOrEmpty(data) ? null : JSON.parseArray(data, ConsumeHistory.class);
    }
}
