/*
 * Stand-in for xUtils' HttpException (com.lidroid.xutils.exception): why a request made by the
 * stand-in HttpUtils failed.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
