/*
 * Static entry point for downloads: maps a URL to its local path through PathManager and hands
 * both to one shared BaseDownloadApi, which reports through the given callback.
 */
package com.melrenia.android.slicemap.base;

import com.melrenia.android.slicemap.PathManager;
import com.melrenia.android.util.Logger;

/**
 * 网络请求API
 */
public class FileApi extends BaseDownloadApi {

    private final static BaseDownloadApi downloadFile = new BaseDownloadApi();

    public static void downloadFile(String url, OnFileCallback callback) {
        String path = PathManager.getLocalPathByUrl(url);
        Logger.d("download file url:" + url);
        downloadFile.downloadFile(url, path, callback);
    }
}
