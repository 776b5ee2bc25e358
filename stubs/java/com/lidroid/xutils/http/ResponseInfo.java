/*
 * Stand-in for xUtils' ResponseInfo (com.lidroid.xutils.http): what a request made by the stand-in
 * HttpUtils gave, the response text or the downloaded file.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
