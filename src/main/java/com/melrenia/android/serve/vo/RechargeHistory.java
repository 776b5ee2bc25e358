/*
 * Holds one recharge record: amount, pay method, order number, payer name, status, pay time and
 * owning user. The pay time setter takes text and converts it to epoch milliseconds through
 * TimeText; every other accessor is plain.
 */
package com.melrenia.android.serve.vo;

/**
 * 充值记录（payment/getReChargeList 的条目，recharge_history 表）
 * payMethod is ALIPAY or WCPAY; payTime is in epoch milliseconds.
 */
public class RechargeHistory {
    private int id;
    /**
     * The amount is a float, so decimal amounts such as 0.1 are stored approximately.
     */
    private float number;
    private String payMethod;
    private String orderNum;
    private String payName;
    /**
     * A boolean status exposed as isStatus and setStatus; it stays false until set.
     */
    private boolean status;
    private long payTime;
    private int userId;
    private long createTime;
    private long modifyTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getNumber() {
        return number;
    }

    public void setNumber(float number) {
        this.number = number;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getPayName() {
        return payName;
    }

    public void setPayName(String payName) {
        this.payName = payName;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public long getPayTime() {
        return payTime;
    }

    /**
     * 支付时间，服务器或数据库给出的毫秒数文本
     */
    public void setPayTime(String payTime) {
        // Example: "/Date(1500000000000)/" stores 1500000000000, "1500000000000" stores the same,
        // and null or text with no digits stores 0. The getter returns the long, not the text.
        this.payTime = TimeText.toMillis(payTime);
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }
}
