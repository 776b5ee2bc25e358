/*
 * Logs the raw text and parses it as a JSON array of RechargeHistory. Null or empty text gives
 * null and is not parsed.
 */
package com.melrenia.android.serve.callback;

import com.alibaba.fastjson.JSON;
import com.melrenia.android.serve.vo.RechargeHistory;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.StringUtils;

import java.util.List;

public abstract class RechargeHistoryCallback implements Callback<String, List<RechargeHistory>> {
    @Override
    public List<RechargeHistory> translate(String data) {
        Logger.d("充值历史:" + data);
        return StringUtils.isNullOrEmpty(data) ? null : JSON.parseArray(data, RechargeHistory.class);
    }
}
