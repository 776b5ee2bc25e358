/*
 * Plain bean for one sea-area forecast. Every field is a String, so the publication time stays in
 * the server's own text format and callers that need a date must parse it.
 */
package com.melrenia.android.bean.vo;

/**
 * 海区预报：标题、发布时间、正文与发布单位
 */
public class OceanForecast {
    private String title;
    private String time;
    /**
     * The whole forecast body, held as a single string.
     */
    private String text;
    private String publishUnit;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPublishUnit() {
        return publishUnit;
    }

    public void setPublishUnit(String publishUnit) {
        this.publishUnit = publishUnit;
    }
}
