package com.melrenia.android.bean.vo;

/**
 * 航线计算结果的键值对：key 为 PASSTHROUGH、PATH、PLANS 或 TICKS，value 为其 JSON 文本
 * <p>
 * The same server pair as serve.vo.KeyValue; this reply labels it key instead of title.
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
