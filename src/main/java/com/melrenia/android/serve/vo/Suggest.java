/*
 * Holds one feedback item and its reply. It carries the local id, the server's suggestId, the
 * reply's row id, the user, the content, the update time and whether the item has been reported.
 * The update time setter takes text and converts it through TimeText, and the reply itself is
 * carried as a nested Response object.
 */
package com.melrenia.android.serve.vo;

/**
 * 意见反馈（appsetting/GetSuggestList 的条目，feedback_history 表）
 * suggestId is the server's id, responseId the local reply row (-1 when none); updateTime is in epoch milliseconds.
 */
public class Suggest {
    private int id;
    private int suggestId;
    /**
     * Kept apart from the response field: one is the stored reply row id, the other the reply
     * object, and the setters do not keep them in step.
     */
    private int responseId;
    private int userId;
    private String content;
    private long updateTime;
    private boolean isReport;
    private Response response;
    private long createTime;
    private long modifyTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSuggestId() {
        return suggestId;
    }

    public void setSuggestId(int suggestId) {
        this.suggestId = suggestId;
    }

    public int getResponseId() {
        return responseId;
    }

    public void setResponseId(int responseId) {
        this.responseId = responseId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * 更新时间，服务器或数据库给出的毫秒数文本
     */
    public void setUpdateTime(String updateTime) {
        // Example: "/Date(1500000000000)/" or "1500000000000" stores 1500000000000, and null or
        // text with no digits stores 0.
        this.updateTime = TimeText.toMillis(updateTime);
    }

    public boolean isReport() {
        return isReport;
    }

    /**
     * The setter is named setIsReport while the getter is isReport, so any mapping by property
     * name must match these exact method names.
     */
    public void setIsReport(boolean isReport) {
        this.isReport = isReport;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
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
