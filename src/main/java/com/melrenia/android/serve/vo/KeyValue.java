/*
 * Holds one weather item as a title and a value, both kept as text.
 */
package com.melrenia.android.serve.vo;

/**
 * 天气项：标题与值（如 温度、能见度、风力风向）
 */
public class KeyValue {
    private String title;
    private String value;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
