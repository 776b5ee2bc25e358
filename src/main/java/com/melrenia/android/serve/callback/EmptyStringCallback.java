/*
 * Ignores the incoming data: translate returns null, so onSuccess gets a null result.
 */
package com.melrenia.android.serve.callback;

public abstract class EmptyStringCallback<F> implements Callback<F, String> {
    @Override
    public String translate(F data) {
        return null;
    }


}
