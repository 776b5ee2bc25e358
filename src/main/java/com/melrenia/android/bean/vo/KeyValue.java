package com.melrenia.android.bean.vo;

/**
 * 航线计算结果的键值对：key 为 PASSTHROUGH、PATH、PLANS 或 TICKS，value 为其 JSON 文本
 * <p>
 * The server's key/value pair, as serve.vo.KeyValue, whose label this reply names key.
 */
public class KeyValue extends com.melrenia.android.serve.vo.KeyValue {
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
