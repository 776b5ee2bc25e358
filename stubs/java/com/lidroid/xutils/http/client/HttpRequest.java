/*
 * Stand-in for xUtils' HttpRequest (com.lidroid.xutils.http.client): only its method names, as
 * HttpUtils.send takes them.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        POST
    }
}
