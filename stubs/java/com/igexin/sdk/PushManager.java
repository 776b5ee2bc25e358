/*
 * Stand-in for the Getui push SDK's PushManager (com.igexin.sdk); the push service can't be had.
 * registerPushIntentService remembers the intent service it is given (initialize keeps nothing:
 * there is no push service to start); the first registration starts the intent service, which
 * then hands the app this process's client id (see GTIntentService). Messages arrive only when a
 * run starts that service with a payload.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {

    private static final PushManager sInstance = new PushManager();

    private final String mClientId = UUID.randomUUID().toString().replace("-", "");
    private Class<? extends GTIntentService> mIntentService;

    public static PushManager getInstance() {
        return sInstance;
    }

    public synchronized void initialize(Context context, Class<? extends Service> pushService) {
    }

    public synchronized void registerPushIntentService(Context context,
            Class<? extends GTIntentService> intentService) {
        boolean first = mIntentService == null;
        mIntentService = intentService;
        if (first) {
            context.startService(new Intent(context, intentService));
        }
    }

    String clientId() {
        return mClientId;
    }
}
