/*
 * Billing stand-in for the WeChat open SDK's API factory (com.tencent.a.a.g.d in the build the app
 * imports). WeChat and its payment service can't be had and nothing is paid: a payment request is
 * answered unpaid, as when the payer cancels (errCode -2), by starting the app's
 * <package>.wxapi.WXPayEntryActivity, whose a.a(Intent, handler) hands the stand-in's own answer to
 * handler.onResp, never a code read from the intent. Only test code may change that answer (the
 * package-private field below).
 */
package com.tencent.a.a.g;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public class d {

    static int payErrCode = -2;

    private static final int TYPE_PAY = 5;
    private static final String EXTRA_TYPE = "wx_resp_type";

    public static a_2 a(Context context, String appId) {
        return new Api(context);
    }

    private static class Api implements a_2 {

        private final Context mContext;

        Api(Context context) {
            mContext = context;
        }

        @Override
        public boolean a(String appId) {
            return true;
        }

        @Override
        public boolean a(com.tencent.a.a.c.a_2 req) {
            if (!(req instanceof com.tencent.a.a.f.a_2)) {
                return false;
            }
            Intent intent = new Intent();
            intent.setClassName(mContext, mContext.getPackageName() + ".wxapi.WXPayEntryActivity");
            intent.putExtra(EXTRA_TYPE, TYPE_PAY);
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                mContext.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean a(Intent intent, b handler) {
            if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            handler.onResp(new com.tencent.a.a.c.b(intent.getIntExtra(EXTRA_TYPE, 0), payErrCode));
            return true;
        }
    }
}
