/*
 * Typed result callback: transform turns the server's result text into T, which onSuccess then
 * receives.
 */
package com.melrenia.android.slicemap.base;

/**
 * 网络请求回调基类
 */
public interface ICallback<T> {

    void onSuccess(T data);

    void onFailed(String msg);

    T transform(String json);
}
