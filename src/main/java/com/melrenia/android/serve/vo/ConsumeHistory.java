/*
 * Holds one consumption record. Every field has a plain accessor except the cost time, whose
 * setter takes text and converts it to milliseconds through TimeText.
 */
package com.melrenia.android.serve.vo;

/**
 * 消费记录（payment/GetCostList 的条目，consume_record 表）
 * _id is the local row key, id the server's record id; costTime is in epoch milliseconds.
 */
public class ConsumeHistory {
    private int _id;
    private int id;
    private int userId;
    private String costItem;
    /**
     * The amount is a float, so values such as 0.1 are stored approximately.
     */
    private float costNumber;
    private long costTime;
    private long createTime;
    private long modifyTime;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getCostItem() {
        return costItem;
    }

    public void setCostItem(String costItem) {
        this.costItem = costItem;
    }

    public float getCostNumber() {
        return costNumber;
    }

    public void setCostNumber(float costNumber) {
        this.costNumber = costNumber;
    }

    public long getCostTime() {
        return costTime;
    }

    /**
     * 消费时间，服务器或数据库给出的毫秒数文本
     */
    public void setCostTime(String costTime) {
        // Example: "/Date(1500000000000+0800)/" and "1500000000000" both store 1500000000000,
        // while null or text with no digits stores 0. The setter takes a String but the getter
        // returns a long.
        this.costTime = TimeText.toMillis(costTime);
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
