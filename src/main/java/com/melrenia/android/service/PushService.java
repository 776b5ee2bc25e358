package com.melrenia.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 推送核心服务
 * <p>
 * The service class handed to PushManager.initialize, which the push SDK runs its connection in;
 * the app's own handling of messages is in PushIntentService.
 */
public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
