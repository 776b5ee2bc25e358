/*
 * Reports download success with local path, failure code, or progress percent.
 */
package com.melrenia.android.typhoon.base;

public interface IFileCallback {

    void onSuccess(int code, String message, String fileName);

    void onFailed(int code, String message);

    void onProgress(int progress);
}
