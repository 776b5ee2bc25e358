/*
 * Holds one reply to a feedback item: id, replier name, content and reply time. The time setter
 * takes text and converts it to epoch milliseconds through TimeText, while the other accessors
 * store values as given.
 */
package com.melrenia.android.serve.vo;

/**
 * 意见反馈的回复（appsetting/GetFeedBack，feedback_response 表）
 * time is in epoch milliseconds.
 */
public class Response {
    private int id;
    private String name;
    private String content;
    private long time;
    private long createTime;
    private long modifyTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    /**
     * 回复时间，服务器或数据库给出的毫秒数文本
     */
    public void setTime(String time) {
        // Example: "/Date(1500000000000+0800)/" stores 1500000000000 (the offset is ignored,
        // because only the first run of digits is read), and null stores 0.
        this.time = TimeText.toMillis(time);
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
