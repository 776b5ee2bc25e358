/*
 * Wraps xUtils HttpUtils for form POST calls and file downloads, and reports each outcome through
 * an OnFileCallback. The two POST methods send params as body fields and parse the response with
 * fastjson. They pass the JSONObject to onSuccess, or a message prefixed with "error:" to
 * onFailed. downloadFile works on a local path: it clears any file there, then either translates
 * the file it still finds or downloads to that path and translates the result.
 */
package com.melrenia.android.slicemap.base;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.melrenia.android.util.Logger;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * 网络请求API
 */
class BaseDownloadApi {

    /**
     * Each map entry becomes a body parameter; a null map sends a POST with no fields. The
     * callback is used raw, so the JSONObject reaches onSuccess without translate being called.
     */
    protected void requestServerData(String url, final Map<String, String> params, final OnFileCallback callback) {
        RequestParams nParams = new RequestParams();
        if (params != null) {
            for (String nkey : params.keySet()) {
                nParams.addBodyParameter(nkey, params.get(nkey));
            }
        }
        new HttpUtils().send(HttpRequest.HttpMethod.POST, url, nParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // A null error text is replaced by a placeholder, so the message never reads
                // "error:null".
                if (s == null) {
                    s = "无错误码";
                }
                callback.onFailed("error:" + s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject jsonObject;
                // A body that is not a JSON object ends in onFailed with the parser's message
                // instead of reaching onSuccess.
                try {
                    jsonObject = JSON.parseObject(responseInfo.result);
                } catch (JSONException ex) {
                    callback.onFailed("error:" + ex.getMessage());
                    return;
                }
                callback.onSuccess(jsonObject);
            }
        });
    }

    /**
     * Handles the request and response the same way as requestServerData; it sends only text
     * fields, with no file part.
     */
    protected void uploadFile(String url, final Map<String, String> params, final OnFileCallback callback) {
        RequestParams nParams = new RequestParams();
        if (params != null) {
            for (String nkey : params.keySet()) {
                nParams.addBodyParameter(nkey, params.get(nkey));
            }
        }
        new HttpUtils().send(HttpRequest.HttpMethod.POST, url, nParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                if (s == null) {
                    s = "无错误码";
                }
                callback.onFailed("error:" + s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject jsonObject;
                try {
                    jsonObject = JSON.parseObject(responseInfo.result);
                } catch (JSONException ex) {
                    callback.onFailed("error:" + ex.getMessage());
                    return;
                }
                callback.onSuccess(jsonObject);
            }
        });
    }

    /**
     * An existing file at filePath is deleted first so that a fresh copy is fetched. The exists
     * check after the delete takes the local-translate branch only when the file is still present,
     * which happens only if the delete left it in place.
     */
    protected void downloadFile(String url, String filePath, final OnFileCallback callback) {

        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }

        if (file.exists()) {
            try {
                if (false) {
                    throw (IOException) null;
                }
                Object object = callback.translate(file);
                callback.onSuccess(object);
            } catch (IOException ex) {
                Logger.d("文件解析错误:" + ex);
                callback.onFailed("文件解析错误");
            }
        } else {
            // xUtils writes the body to the absolute path; translate then receives the File from
            // the response, and onSuccess gets whatever translate returns.
            new HttpUtils().download(url, file.getAbsolutePath(), new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    // A response with no file object counts as a failed download rather than
                    // passing null to translate.
                    if (responseInfo != null && responseInfo.result != null) {
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            Object object = callback.translate(responseInfo.result);
                            callback.onSuccess(object);
                        } catch (IOException ex) {
                            Logger.d("文件解析错误:" + ex);
                            callback.onFailed("文件解析错误");
                        }
                    } else {
                        callback.onFailed("文件下载失败");
                    }
                }

                // The library's error text is forwarded unchanged, without the "error:" prefix or
                // the null replacement that the POST methods use.
                @Override
                public void onFailure(HttpException e, String errorInfo) {
                    callback.onFailed(errorInfo);
                }
            });
        }
    }
}
