/*
 * Server callback contract: transform turns response text into T, and onSucceed and onFailed
 * receive the outcome.
 */
package com.melrenia.android.server.callback;

public interface BaseCallback<T> {
    void onSucceed(T t);
    void onFailed(String msg);
    T transform(String str) throws Exception;
}
