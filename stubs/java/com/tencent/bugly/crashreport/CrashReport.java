/*
 * Plain stand-in for the Bugly crash reporting SDK's CrashReport (com.tencent.bugly.crashreport): the
 * crash reporting service can't be had, so initCrashReport only keeps what it is given and no crash
 * is reported anywhere.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    private static String sAppId;
    private static UserStrategy sStrategy;

    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
        sAppId = appId;
        sStrategy = strategy;
    }

    public static class UserStrategy {

        private boolean mUploadProcess = true;

        public UserStrategy(Context context) {
        }

        public UserStrategy setUploadProcess(boolean uploadProcess) {
            mUploadProcess = uploadProcess;
            return this;
        }
    }
}
