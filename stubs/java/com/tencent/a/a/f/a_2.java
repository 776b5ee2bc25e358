/*
 * Stand-in for the WeChat open SDK's payment request (com.tencent.a.a.f.a_2 in the build the app
 * imports): c app id, d partner id, e prepay id, f nonce, g time stamp, h package value, i sign.
 */
package com.tencent.a.a.f;

public class a_2 extends com.tencent.a.a.c.a_2 {

    public String c;
    public String d;
    public String e;
    public String f;
    public String g;
    public String h;
    public String i;
}
