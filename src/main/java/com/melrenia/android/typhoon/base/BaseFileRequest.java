/*
 * Downloads files over HTTP with xUtils into local paths and reports the outcome through an
 * IFileCallback. The core download method records each finished download in shared preferences,
 * keyed by URL with the local path as value, and answers later calls for that URL from the record
 * without a network request. The three convenience methods only derive a local path under a
 * PathManager directory and then delegate to the core method.
 */
package com.melrenia.android.typhoon.base;

import android.annotation.SuppressLint;

import com.melrenia.android.typhoon.PathManager;
import com.melrenia.android.util.ContextHelper;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.SPUtils;
import com.melrenia.android.util.StringUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class BaseFileRequest {

    /**
     * 下载文件
     * @param fileUrl
     * @param localUrl
     * @param callback
     */
    @SuppressLint("NewApi")
    public void download(final String fileUrl, final String localUrl, final IFileCallback callback) {
        // Invalid input is reported through the callback with code -1000008 instead of an
        // exception, so callback must not be null.
        if (StringUtils.isNullOrEmpty(fileUrl) || StringUtils.isNullOrEmpty(localUrl)) {
            callback.onFailed(-1000008, "请求参数错误");
            return;
        }
        String file = SPUtils.getString(ContextHelper.getContext(), fileUrl, null);
        // A stored path ends the call at once; the file at that path is not checked before it is
        // reported.
        if (file != null && !file.isEmpty()) {
            callback.onSuccess(0, "请求成功", file);
            return;
        }
        File targetFile = new File(localUrl);
        // An existing file is removed first so the download writes a fresh copy.
        if (targetFile.exists()) targetFile.delete();
        HttpUtils http = new HttpUtils();
        http.download(fileUrl, localUrl, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> resp) {
                Logger.d("apk download onSuccess");
                // The callback runs before the path is recorded, so code inside onSuccess that
                // reads the record for this URL will not yet find it.
                callback.onSuccess(0, "请求成功", localUrl);
                SPUtils.setString(ContextHelper.getContext(), fileUrl, localUrl);
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Logger.d("apk download failed");
                File targetFile = new File(localUrl);
                // The partial file is deleted so it is not taken for a complete download; this
                // failure is reported with code -1000011 and an empty message.
                if (targetFile.exists()) targetFile.delete();
                callback.onFailed(-1000011, "");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // Multiplying by a long 100 keeps the arithmetic in long, so large files do not
                // overflow int; for example 512 of 2048 bytes gives 25.
                int p = (int) (100l * current / total);
                Logger.d("apk下载进度:" + p + "%");
                p = p <= 100 ? p : 100;
                callback.onProgress(p);
            }

        });
    }

    public void download(String fileUrl, IFileCallback callback) {
        // The name is the text after the last slash, so ".../files/a.pdf" gives "a.pdf"; with no
        // slash, lastIndexOf returns -1 and the whole string is used.
        String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
        String localUrl = PathManager.getDownloadFile() + fileName;
        download(fileUrl, localUrl, callback);
    }

    public void downloadAPK(String apkUrl, IFileCallback callback) {
        String fileName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
        String localUrl = PathManager.getAPKFile() + fileName;
        download(apkUrl, localUrl, callback);
    }

    public void downloadTyphoon(String fileUrl, String region, IFileCallback callback) {
        // The local name comes from region rather than from the URL; for example region "east"
        // gives east.xml in the APK directory.
        String localUrl = PathManager.getAPKFile() + region + ".xml";
        download(fileUrl, localUrl, callback);
    }
}
