/*
 * Stand-in for the WeChat open SDK's response base type (com.tencent.a.a.c.b in the build the app
 * imports): field a is the error code (0 paid, -1 failed, -2 cancelled), a() the type of the request
 * answered (5 = payment).
 */
package com.tencent.a.a.c;

public class b {

    public int a;

    private final int mType;

    public b(int type, int errCode) {
        mType = type;
        a = errCode;
    }

    public int a() {
        return mType;
    }
}
