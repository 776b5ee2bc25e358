/*
 * Stand-in for xUtils' RequestParams (com.lidroid.xutils.http): the body parameters of a request
 * made by the stand-in HttpUtils, sent as a UTF-8 form.
 */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestParams {

    private final StringBuilder mBody = new StringBuilder();

    public void addBodyParameter(String name, String value) {
        if (mBody.length() > 0) {
            mBody.append('&');
        }
        mBody.append(encode(name)).append('=').append(encode(value));
    }

    /** The parameters as an application/x-www-form-urlencoded body. */
    public String toFormBody() {
        return mBody.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
