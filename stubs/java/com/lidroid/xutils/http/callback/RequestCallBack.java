/*
 * Stand-in for xUtils' RequestCallBack (com.lidroid.xutils.http.callback): the stand-in HttpUtils
 * calls it on the main thread, onLoading while a download runs, then onSuccess or onFailure.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    /** total and current in bytes; isUploading is false for downloads. */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
