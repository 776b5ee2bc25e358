/*
 * Holds one marine weather notice as five text fields: harbor name, title, publish time,
 * publishing department and content. Each field is set and read through plain accessors with no
 * validation.
 */
package com.melrenia.android.bean.vo;

/**
 * 海洋气象信息
 */
public class OceanWeather {

    private String HarborName;
    private String Title;
    /**
     * Publish time is kept as raw text rather than a date, so parsing, ordering and formatting are
     * left to whoever reads it.
     */
    private String PublisTime;
    private String PublishDepartment;
    private String Content;

    public String getHarborName() {
        return HarborName;
    }

    public void setHarborName(String harborName) {
        this.HarborName = harborName;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public String getPublisTime() {
        return PublisTime;
    }

    public void setPublisTime(String publisTime) {
        this.PublisTime = publisTime;
    }

    public String getPublishDepartment() {
        return PublishDepartment;
    }

    public void setPublishDepartment(String publishDepartment) {
        this.PublishDepartment = publishDepartment;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        this.Content = content;
    }
}
