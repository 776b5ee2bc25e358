/*
 * Plain bean for one push notification, one row of push_message: its title and text, three long
 * time values, a read flag and the owning user's id, all stored and returned through getters and
 * setters with no checks.
 */
package com.melrenia.android.bean;

/**
 * 推送消息（push_message 表）
 */
public class PushMessage {
    /**
     * Row id in push_message; it is 0 until set, since the field is a primitive int.
     */
    private int id;
    private String title;
    private String content;
    private long time;
    private long createTime;
    private long modifyTime;
    /**
     * Defaults to false for a new instance, so a message built without calling setRead counts as
     * unread.
     */
    private boolean read;
    /**
     * Id of the user the message belongs to; like id, it defaults to 0 when never set.
     */
    private int userId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public void setTime(long time) {
        this.time = time;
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

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
