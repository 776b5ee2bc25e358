/*
 * Logs the raw order text and parses it as one JSON object into a WechatOrder. Null or empty text
 * gives null and is not parsed.
 */
package com.melrenia.android.serve.callback;

import com.alibaba.fastjson.JSON;
import com.melrenia.android.serve.vo.WechatOrder;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.StringUtils;

public abstract class WechatCallback implements Callback<String,WechatOrder> {
    @Override
    public WechatOrder translate(String data) {
        Logger.d("订单信息:"+data);
        return StringUtils.isNullOrEmpty(data)?null: JSON.parseObject(data,WechatOrder.class);
    }

}
