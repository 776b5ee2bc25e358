/*
 * Wraps the raw result map of an Alipay payV2 call and keeps only its resultStatus entry, read
 * once when the object is built.
 */
package com.melrenia.android.bean;

import java.util.Map;

/**
 * 支付宝支付结果：payV2 返回的 resultStatus（9000 成功，6001 取消）
 */
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves resultStatus null, so callers comparing it to a status code must
        // handle null.
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
