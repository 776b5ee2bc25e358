/*
 * Billing stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app): no payment service is reached
 * and nothing is paid. payV2 answers at once as when the payer leaves the cashier: resultStatus
 * "6001". Only test code may change that answer (the package-private field below).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
