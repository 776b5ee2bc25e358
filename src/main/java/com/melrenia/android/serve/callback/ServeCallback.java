/*
 * Hands the raw text to onSuccess unchanged and does not log it.
 */
package com.melrenia.android.serve.callback;

public abstract class ServeCallback implements Callback<String, String> {
    @Override
    public String translate(String data) {
        return data;
    }
}
