/*
 * Asks the server for version information about the given app version through a shared
 * BaseRequest, and rejects a null or empty version with onFailed before any request is sent.
 */
package com.melrenia.android.slicemap;

import com.melrenia.android.slicemap.base.BaseRequest;
import com.melrenia.android.slicemap.callback.VersionCallback;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * APP版本升级
 */
public class UpdateRequest {

    public static BaseRequest mRequest = new BaseRequest();

    /**
     * On success the VersionCallback's transform decides how the version record is read; a false
     * server status or a network error arrives through onFailed.
     */
    public static void getServerVersion(String version, VersionCallback callback) {
        if (StringUtils.isNullOrEmpty(version)) {
            Logger.d("参数错误");
            callback.onFailed("参数错误");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("version", version);
            String url = ServerMethod.SERVER_URI + "AppSetting/QueryVersionInfo";
            mRequest.httpGet(url, params, callback);
        }
    }

    public static void getApk(String uri) {

    }

}
