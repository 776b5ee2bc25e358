/*
 * Plain stand-in for the Bugly crash reporting SDK's CrashReport (com.tencent.bugly.crashreport): the
 * crash reporting service can't be had, so initCrashReport keeps nothing of what it is given and no
 * crash is reported anywhere.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
    }

    public static class UserStrategy {

        public UserStrategy(Context context) {
        }

        public UserStrategy setUploadProcess(boolean uploadProcess) {
            return this;
        }
    }
}
