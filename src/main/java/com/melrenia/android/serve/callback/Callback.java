/*
 * Receives a request's outcome and converts raw data of type F into the delivered result type T.
 */
package com.melrenia.android.serve.callback;

public interface Callback<F, T> {
    void onSuccess(int status, String msg, String requestId, T result);

    void onFailed(int status, String msg, String requestId);

    T translate(F data);
}
