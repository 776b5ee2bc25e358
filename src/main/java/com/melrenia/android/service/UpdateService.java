/*
 * Fetches the server's version information for the installed version name and stores it in
 * VersionManager. A static isFinish flag stops a new run from starting while a request is pending.
 * The request callback sets the flag back to true on success or once retries run out. A failure
 * retries at once through requestUpdate.
 */
package com.melrenia.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.melrenia.android.manager.VersionManager;
import com.melrenia.android.slicemap.UpdateRequest;
import com.melrenia.android.slicemap.callback.VersionCallback;
import com.melrenia.android.slicemap.vo.Version;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.StringUtils;

public class UpdateService extends IntentService {

    private static final int MAX_RETRY_TIMES = 3;
    private int mCurrentTime = 0;
    /**
     * Volatile so that a write from the request callback is seen by later onHandleIntent runs.
     */
    private static volatile boolean isFinish = true;

    public UpdateService() {
        super("update_service");
    }

    public UpdateService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.d("启动更新服务");
        // While a request is pending, this run returns without doing anything.
        if(isFinish) {
            isFinish = false;
        }else {
            return;
        }
        String version = null;
        try {
            version = getVersionName();
        } catch (PackageManager.NameNotFoundException e) {
            Logger.d("错误:" + e.getMessage());
        }
        // Without a version name, no request is sent.
        if(!StringUtils.isNullOrEmpty(version)){
            requestUpdate(version);
        }
    }

    private String getVersionName() throws PackageManager.NameNotFoundException {
        PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
        // Adds a "V" prefix, so versionName 2.1.0 becomes V2.1.0, the form sent to the server.
        return "V" + pi.versionName;
    }

    private void requestUpdate(final String version) {
        UpdateRequest.getServerVersion(version, new VersionCallback() {
            @Override
            public void onSuccess(Version ver) {
                // A null version counts as finished, and VersionManager is left unchanged.
                if (ver == null) {
                    isFinish = true;
                } else {
                    Logger.d("获取版本信息成功");
                    VersionManager.getInstance().setVersion(ver);
                    isFinish = true;
                }
            }

            @Override
            public void onFailed(String error) {
                // mCurrentTime starts at 0: failures seen at 0, 1, 2 and 3 each increment it and
                // retry, and the failure seen at 4 stops, so there are up to five requests in
                // total.
                if(mCurrentTime > MAX_RETRY_TIMES){
                    isFinish = true;
                }else {
                    mCurrentTime++;
                    requestUpdate(version);
                }
            }
        });
    }
}
