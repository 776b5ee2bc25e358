/*
 * Receives a raw text result on success or an error message on failure.
 */
package com.melrenia.android.slicemap.callback;

public interface StringCallback {
    public void onSuccess(String result);
    public void onFailed(String errorMsg);

}
