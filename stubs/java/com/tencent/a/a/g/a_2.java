/*
 * Billing stand-in for the WeChat open SDK's API (com.tencent.a.a.g.a_2 in the build the app
 * imports); see d for how it answers.
 */
package com.tencent.a.a.g;

import android.content.Intent;

public interface a_2 {

    /** Registers the app id. */
    boolean a(String appId);

    /** Sends a request; true when it could be handed on. */
    boolean a(com.tencent.a.a.c.a_2 req);

    /** Hands the response an intent carries to handler; false when it carries none. */
    boolean a(Intent intent, b handler);
}
