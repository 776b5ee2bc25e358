/*
 * Runs a timer that asks the server for pushed weather messages at the latest known location with
 * the current user's token. setLocation feeds a static location that the timer task reads, and the
 * user and token come from UserManager. A tick skips the request until both a location and a
 * non-empty token exist. A failed request is retried at once, up to three attempts, with a counter
 * kept on the service that a success or the final failure resets.
 */
package com.melrenia.android.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import com.melrenia.android.manager.UserManager;
import com.melrenia.android.serve.UserService;
import com.melrenia.android.serve.callback.StringCallback;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MessageService extends Service {
    /**
     * Static so callers can update it without holding the service; null updates are ignored, so
     * the last known location is kept.
     */
    private static Location mLocation;

    private Timer mTimer;

    private int mCurrentRetryTime = 0;
    private static final int MAX_RETRY_TIMES = 3;
    /**
     * Five minutes in milliseconds: 5 × 60 × 1000 = 300000.
     */
    private static final int PUSH_INTERVAL = 5*60*1000;

    public static void setLocation(Location location) {
        if(location != null) {
            MessageService.mLocation = location;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.e("启动天气推送");
        // The null check stops repeated start commands from creating a second timer; the first run
        // comes one second after start, then one every PUSH_INTERVAL.
        if(mTimer == null){
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (mLocation != null && UserManager.getInstance().getUser() != null) {
                        String token = UserManager.getInstance().getUser().getToken();
                        if (!StringUtils.isNullOrEmpty(token)) {
                            requestMessage(token, ""+mLocation.getLatitude(), ""+mLocation.getLongitude());
                        }
                    }
                }
            }, 1000, PUSH_INTERVAL);
        }
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cancelling stops future timer runs, and nulling the field lets a later start command
        // create a fresh timer.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    private void requestMessage(final String token, final String lat, final String lon){
        UserService.getInstance().getPushMessage(token, lat, lon,new StringCallback() {
            @Override
            public void onSuccess(int code, String message, String requestId, String target) {
                mCurrentRetryTime = 0;
                Logger.d("推送天气信息成功");
            }

            @Override
            public void onFailed(int code, String message, String requestId) {
                mCurrentRetryTime++;
                // With MAX_RETRY_TIMES at 3, the first and second failures each send the request
                // again, and the third resets the counter and stops, so each tick makes at most
                // three attempts.
                if(mCurrentRetryTime >= MAX_RETRY_TIMES){
                    mCurrentRetryTime = 0;
                    Logger.d("推送天气信息失败");
                }else {
                    requestMessage(token,lat,lon);
                    Logger.d("推送天气信息失败，重试:" + mCurrentRetryTime);
                }
            }
        });
    }
}
