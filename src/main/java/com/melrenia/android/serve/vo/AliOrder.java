/*
 * Holds the Alipay order values as plain text fields, with no conversion or checks in any
 * accessor.
 */
package com.melrenia.android.serve.vo;

/**
 * 支付宝订单（payment/Recharge, method=ALIPAY 返回的订单串中 app_id、biz_content 与 sign 的内容）
 */
public class AliOrder {
    private String appId;
    private String body;
    private String subject;
    /**
     * These fields keep their underscore names, and their accessors follow them (getOut_trade_no,
     * setTimeout_express), so any mapping by property name uses those exact spellings.
     */
    private String out_trade_no;
    private String timeout_express;
    /**
     * Kept as a String, so an amount such as "0.01" stays exactly as given, with no float
     * rounding.
     */
    private String total_amount;
    private String product_code;
    private String rsa;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public String getTimeout_express() {
        return timeout_express;
    }

    public void setTimeout_express(String timeout_express) {
        this.timeout_express = timeout_express;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public String getProduct_code() {
        return product_code;
    }

    public void setProduct_code(String product_code) {
        this.product_code = product_code;
    }

    public String getRsa() {
        return rsa;
    }

    public void setRsa(String rsa) {
        this.rsa = rsa;
    }
}
