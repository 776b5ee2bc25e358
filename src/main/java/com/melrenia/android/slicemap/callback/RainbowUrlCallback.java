/*
 * Turns a text response into a plain string by stripping its double quotes.
 */
package com.melrenia.android.slicemap.callback;

import com.melrenia.android.slicemap.base.ICallback;

public abstract class RainbowUrlCallback implements ICallback<String>{
    @Override
    public String transform(String result) {
        // A null response gives null rather than an empty string.
        if (result == null) {
            return null;
        }
        String url="";
        // Every double quote is removed, not just the outer pair: "a"b" becomes ab.
        url=result.replace("\"","");
        return url;
    }
}
