/*
 * Stand-in for the WeChat open SDK's event handler (com.tencent.a.a.g.b in the build the app
 * imports): what a_2.a(Intent, b) hands a request or response to.
 */
package com.tencent.a.a.g;

public interface b {

    void onReq(com.tencent.a.a.c.a_2 req);

    void onResp(com.tencent.a.a.c.b resp);
}
