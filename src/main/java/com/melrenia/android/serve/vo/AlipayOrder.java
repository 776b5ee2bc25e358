/*
 * Holds the parameters of an Alipay order string and can turn them back into one. Each field has a
 * plain getter and setter, and toString joins them into key=value pairs.
 */
package com.melrenia.android.serve.vo;

/**
 * 支付宝订单（payment/Recharge, method=ALIPAY 返回的订单串的各参数原文）
 */
public class AlipayOrder {
    private String appId;
    private String method;
    private String signType;
    private String timestamp;
    private String notifyUrl;
    private String charset;
    private String version;
    private String bizContent;
    private String sign;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getBizContent() {
        return bizContent;
    }

    public void setBizContent(String bizContent) {
        this.bizContent = bizContent;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * The output has a fixed key order and snake_case keys that differ from the field names
     * (signType becomes sign_type, bizContent becomes biz_content).
     */
    @Override
    public String toString() {
        // Values are appended as they are, without URL encoding, and a null field appears as the
        // text "null". For example, appId "A" and method "M" begin the output
        // "app_id=A&method=M&sign_type=...".
        StringBuilder buffer = new StringBuilder();
        buffer.append("app_id=").append(appId);
        buffer.append("&method=").append(method);
        buffer.append("&sign_type=").append(signType);
        buffer.append("&timestamp=").append(timestamp);
        buffer.append("&notify_url=").append(notifyUrl);
        buffer.append("&charset=").append(charset);
        buffer.append("&version=").append(version);
        buffer.append("&biz_content=").append(bizContent);
        buffer.append("&sign=").append(sign);
        return buffer.toString();
    }
}
