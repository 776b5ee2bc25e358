package com.melrenia.android.serve.vo;

/**
 * 服务器返回的数据外壳：{status, result, errorInfo}
 * result holds the payload as JSON text (an object or array in the reply is kept as its text).
 */
public class ResultData {
    private boolean status;
    private String result;
    private String errorInfo;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
