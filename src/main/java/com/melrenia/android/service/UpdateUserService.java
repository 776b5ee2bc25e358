/*
 * Reloads the current user from the server, and on success stores it in UserManager and broadcasts
 * an update action. Each run resets the failure count and tags its request with a fresh random id.
 * Callbacks whose id no longer matches are ignored, so a newer run replaces older ones. A failed
 * request is retried with the same id, up to three attempts.
 */
package com.melrenia.android.service;

import android.app.IntentService;
import android.content.Intent;

import com.melrenia.android.bean.User;
import com.melrenia.android.manager.UserManager;
import com.melrenia.android.serve.UserService;
import com.melrenia.android.serve.callback.UserCallback;

import java.util.UUID;

public class UpdateUserService extends IntentService {

    /**
     * Static, so a callback from an earlier run compares its id against the latest run's id.
     */
    private static volatile String mRequestId;

    private static volatile int  mCurrentTimes = 0;
    private static final int MAX_TIMES = 3;


    public UpdateUserService(String name) {
        super(name);
    }

    public UpdateUserService() {
        this("update_user_service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mCurrentTimes = 0;
        mRequestId = UUID.randomUUID().toString();
        if(UserManager.getInstance().getUser() != null){
            requestUser();
        }
    }

    private void requestUser() {
        UserService.getInstance().updateUser(mRequestId, new UserCallback() {
            @Override
            public void onSuccess(int code, String message, String requestId, User target) {
                if(mRequestId.equals(requestId)) {
                    UserManager.getInstance().setUser(target);
                    Intent intent = new Intent("com.melrenia.android.safenavi.update_user");
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onFailed(int code, String message, String requestId) {
                if(mRequestId.equals(requestId)) {
                    mCurrentTimes++;
                    // With MAX_TIMES at 3, the first and second failures retry and the third
                    // stops, for three attempts in total.
                    if(mCurrentTimes < MAX_TIMES) {
                        requestUser();
                    }
                }
            }
        });
    }
}
