/*
 * Sends Volley string requests with the parameters appended to the URL, and turns each response
 * into a typed result through the caller's ICallback. A body that parses as a ResultData envelope
 * is split on its status flag. A body that is not such JSON is offered whole to transform as a
 * fallback.
 */
package com.melrenia.android.slicemap.base;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melrenia.android.serve.vo.ResultData;
import com.melrenia.android.util.HttpHelper;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.StringUtils;

import java.util.Map;

/**
 * 请求基类
 */
public class BaseRequest {
    /**
     * These values match Volley's method codes, so they go straight into StringRequest.
     */
    private static final int GET = 0;
    private static final int POST = 1;


    /**
     * GET and POST both put the params in the query string and send no body. Example: url "u" with
     * {type: a} becomes "u?type=a&", and dropping the last character gives "u?type=a". With null
     * or empty params, "u?" loses its "?".
     */
    private <T> void request(int method, String url, Map<String, String> params, final ICallback<T> callback) {
        StringBuffer url_temp = new StringBuffer(url);
        url_temp.append("?");
        if (params != null) {
            for (String key : params.keySet()) {
                url_temp.append(String.format("%s=%s&", key, params.get(key)));
            }
        }
        url_temp.deleteCharAt(url_temp.length() - 1);
        String result = url_temp.toString();
        Logger.d("request url:" + result);
        StringRequest request = new StringRequest(method, result, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    if (StringUtils.isNullOrEmpty(s)) {
                        callback.onFailed("当前数据为空");// 当服务器返回为空时,执行onFailed
                        return;
                    }
                    Logger.d("瓦片图信息:" + s);
                    ResultData data = JSON.parseObject(s, ResultData.class);
                    if (data == null) {
                        callback.onFailed("返回数据为空");
                    } else {
                        // With a true status, only the envelope's result field is passed to
                        // transform; a false status sends the server's error text to onFailed.
                        if (data.isStatus()) {
                            T result = callback.transform(data.getResult());
                            callback.onSuccess(result);
                        } else {
                            callback.onFailed(data.getErrorInfo());
                        }
                    }
                } catch (JSONException e) {
                    // Reached when the body is not a ResultData envelope, and also when transform
                    // throws JSONException on the envelope's result. In either case transform is
                    // tried again on the whole raw body before the format error is reported.
                    try {
                        T result = callback.transform(s);
                        callback.onSuccess(result);
                    } catch (JSONException ex) {
                        Logger.e("数据格式错误,JSON解析错误");
                        callback.onFailed("数据格式错误");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callback.onFailed(volleyError.getMessage());
            }
        });
        // The request is queued on the shared HttpHelper queue, so the listeners above run later,
        // once the queue dispatches it.
        HttpHelper.getRequestQueue().add(request);
    }

    public <T> void httpGet(String url, Map<String, String> params, final ICallback<T> callback) {
        request(GET, url, params, callback);
    }

    public <T> void httpPost(String url, Map<String, String> params, final ICallback<T> callback) {
        request(POST, url, params, callback);
    }
}
