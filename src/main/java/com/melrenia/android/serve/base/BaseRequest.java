/*
 * Sends form-encoded POST and query-string GET requests with OkHttp and reports each outcome
 * through a Callback. httpPost and httpGet each start a new thread that runs post or get, so
 * onSuccess and onFailed are called on that background thread. post expects a JSON envelope parsed
 * as ResultData and passes its result through callback.translate, while get passes the whole body
 * to translate. Each request builds its own OkHttpClient, and the params entry request_id, when
 * present, is passed back as the requestId of the callback.
 */
package com.melrenia.android.serve.base;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.melrenia.android.serve.callback.Callback;
import com.melrenia.android.serve.vo.ResultData;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.StringUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseRequest {
    /**
     * Returns true when the string holds at least one ASCII letter anywhere, and DOTALL lets the
     * match span line breaks. For example, "Token expired" gives true and "余额不足 42" gives false.
     * The string must be non-null.
     */
    public boolean judgeContainsStr(String str) {
        Pattern pattern = Pattern.compile(".*[a-zA-Z]+.*", Pattern.DOTALL);
        Matcher m = pattern.matcher(str);

        return m.matches();
    }

    private <T> void post(String url, Map<String, String> params, Callback callback) {
        OkHttpClient client = new OkHttpClient();
        // A connect, read or write that takes longer than 30 seconds fails with an IOException,
        // which is reported below as -1000011 with an empty message.
        client.setConnectTimeout(30, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
        client.setWriteTimeout(30, TimeUnit.SECONDS);

        FormEncodingBuilder formB = new FormEncodingBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // params must be non-null because its entries are iterated, and a null value is sent
            // as an empty field rather than left out.
            if (entry.getValue() == null) {
                formB.add(entry.getKey(), "");
            } else {
                formB.add(entry.getKey(), entry.getValue());
            }
        }
        RequestBody requestBody = formB.build();

        Logger.d("post url:" + url);

        String requestId = params.get("request_id");
        Request.Builder builder = new Request.Builder();
        builder.url(url).post(requestBody);
        Request request = builder.build();
        try {
            String result = client.newCall(request).execute().body().string();
            Logger.d("post result:" + result);
            if (StringUtils.isNullOrEmpty(result)) {
                callback.onFailed(1000014, "服务器未返回数据", requestId);
            } else {
                try {
                    // A fastjson JSONException from this parse, or one thrown by
                    // callback.translate below, is caught and reported as -1000005.
                    ResultData resultData = JSON.parseObject(result, ResultData.class);
                    if (resultData == null) {
                        Logger.d("返回结果为空");
                        callback.onFailed(-1000002, "没有结果", requestId);
                        return;
                    }
                    // On a true status, the envelope's result goes through the callback's own
                    // translate, and the converted value is delivered with status 0.
                    if (resultData.isStatus()) {
                        callback.onSuccess(0, "请求成功", requestId, callback.translate(resultData.getResult()));
                    } else {
                        // For example, "Invalid param" is sent as an empty message, while "参数错误"
                        // and "Token无效" are passed on unchanged.
                        String msg = resultData.getErrorInfo();
                        // Error texts containing Latin letters are hidden, except the token error
                        callback.onFailed(-1000007, (!StringUtils.isNullOrEmpty(msg) && !("Token无效").equals(msg) && judgeContainsStr(msg)) ? "" : msg, requestId);
                    }
                } catch (com.alibaba.fastjson.JSONException ex) {
                    Logger.d("JSON数据转换错误:" + ex.getMessage());
                    callback.onFailed(-1000005, "数据格式错误，JSON转换失败", requestId);
                }
            }
        } catch (IOException e) {
            Logger.d("网络请求IO错误:" + e.getMessage());
            callback.onFailed(-1000011, "", requestId);
        }

    }

    private <T> void get(String url, Map<String, String> params, Callback callback) {
        OkHttpClient client = new OkHttpClient();
        // The last character is dropped after the loop, so {a=1} gives url?a=1 and null or empty
        // params give the plain url.
        StringBuffer buffer = new StringBuffer(url);
        buffer.append("?");
        if (params != null) {
            for (String key : params.keySet()) {
                // Keys and values are appended as given, without URL encoding, and a null value
                // becomes the text null.
                buffer.append(String.format("%s=%s&", key, params.get(key)));
            }
        }
        buffer.deleteCharAt(buffer.length() - 1);
        String url2 = buffer.toString();
        Logger.d("get url:" + url2);
        String requestId = params == null ? null : params.get("request_id");
        Request request = new Request.Builder()
                .url(url2)
                .get()
                .build();
        try {
            String result = client.newCall(request).execute().body().string();
            Logger.d("get result:" + result);
            if (StringUtils.isNullOrEmpty(result)) {
                callback.onFailed(-1000007, "请求失败", requestId);
            } else {
                // A JSONException thrown by translate here is caught below as -1000005.
                callback.onSuccess(0, "请求成功", requestId, callback.translate(result));
            }
        } catch (JSONException e) {
            Logger.d("数据解析错误");
            callback.onFailed(-1000005, "数据格式错误，JSON转换失败", requestId);
        } catch (IOException e) {
            // Both branches report -1000006. The exception text is used when it has text, and a
            // fixed message is used otherwise.
            if (StringUtils.isNullOrEmpty(e.getMessage())) {
                Logger.d("IO错误:" + e.getMessage());
                callback.onFailed(-1000006, "请求IO错误", requestId);
            } else {
                Logger.d("IO错误");
                callback.onFailed(-1000006, e.getMessage(), requestId);
            }
        }

    }

    public <T> void httpGet(final String url, final Map<String, String> params, final Callback callback) {
        // Each call starts its own thread, so the caller returns at once and several requests can
        // run at the same time.
        new Thread() {
            @Override
            public void run() {
                get(url, params, callback);
            }
        }.start();

    }

    public <T> void httpPost(final String url, final Map<String, String> params, final Callback callback) {
        new Thread() {
            @Override
            public void run() {
                post(url, params, callback);
            }
        }.start();
    }
}
