/*
 * File callback: translate converts a downloaded File into T, which onSuccess then receives.
 */
package com.melrenia.android.slicemap.base;

import java.io.File;

/**
 * 网络请求回调基类
 */
public interface OnFileCallback<T> {

    void onSuccess(T object);

    void onFailed(String msg);

    T translate(File object);
}
