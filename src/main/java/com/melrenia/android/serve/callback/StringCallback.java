/*
 * Logs the raw text and hands it to onSuccess unchanged.
 */
package com.melrenia.android.serve.callback;

import com.melrenia.android.util.Logger;

public abstract class StringCallback implements Callback<String, String> {
    @Override
    public String translate(String data) {
       Logger.d("注册结果:"+data);
        return data;
    }
}
