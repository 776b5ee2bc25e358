/*
 * Passes the raw response text through unchanged as the result; subclasses handle the outcome.
 */
package com.melrenia.android.server.callback;

public abstract class ShipStringCallback implements BaseCallback<String> {
    @Override
    public String transform(String data) {
        return data;
    }
}
