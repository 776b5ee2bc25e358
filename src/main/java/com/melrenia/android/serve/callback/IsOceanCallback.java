/*
 * Gives true only for the text "true" in any letter case, and null input throws.
 */
package com.melrenia.android.serve.callback;

public abstract class IsOceanCallback implements Callback<String, Boolean> {

    @Override
    public Boolean translate(String data) {
        return data.equalsIgnoreCase("true");
    }

}
