/*
 * Stand-in for the Getui push SDK's GTIntentService (com.igexin.sdk): an Android Service. When it is
 * created it hands the app the client id PushManager holds; each intent it is started with that carries
 * a payload (extra "payload", bytes or text) is handed to onReceiveMessageData, on the main thread.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

    public static final String EXTRA_PAYLOAD = "payload";

    @Override
    public void onCreate() {
        super.onCreate();
        onReceiveClientId(this, PushManager.getInstance().clientId());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_PAYLOAD)) {
            byte[] payload = intent.getByteArrayExtra(EXTRA_PAYLOAD);
            if (payload == null && intent.getStringExtra(EXTRA_PAYLOAD) != null) {
                payload = intent.getStringExtra(EXTRA_PAYLOAD).getBytes();
            }
            onReceiveMessageData(this, new GTTransmitMessage(payload));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage message);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage message);
}
