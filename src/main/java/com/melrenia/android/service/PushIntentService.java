/*
 * Handles push SDK events: message payloads become PushMessage entries in a static queue, and a
 * new client id is saved in shared preferences under "push_id". Each queued message is stamped
 * with its receipt time and followed by a broadcast, and getMessages hands back the queued entries
 * and empties the queue. Every access to the queue goes through a static synchronized method. The
 * other SDK events are ignored.
 */
package com.melrenia.android.service;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.melrenia.android.bean.PushMessage;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.SPUtils;
import com.melrenia.android.util.StringUtils;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PushIntentService extends GTIntentService {

    /**
     * Static, so it outlives each service instance; every method below that touches it takes the
     * class lock.
     */
    private static List<PushMessage> messages = new ArrayList<>();

    @Override
    public void onReceiveServicePid(Context context, int i) {
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        if (gtTransmitMessage == null || gtTransmitMessage.getPayload() == null) {
            return;
        }
        // The payload bytes are decoded with the platform default charset.
        String message = new String(gtTransmitMessage.getPayload());
        if (!StringUtils.isNullOrEmpty(message)) {
            Logger.d("消息推送：" + message);
        } else {
            return;
        }
        PushMessage pushMessage;
        // Text that is not valid JSON still becomes a message, with the whole text as content and
        // a null title; only JSONException is caught here.
        try {
            pushMessage = JSON.parseObject(message, PushMessage.class);
        } catch (JSONException e) {
            pushMessage = new PushMessage();
            pushMessage.setTitle(null);
            pushMessage.setContent(message);
        }
        // The receipt time in epoch milliseconds replaces any time the payload carried.
        pushMessage.setTime(new Date().getTime());
        addMessage(pushMessage);
        Intent intent = new Intent("com.melrenia.android.safenavi.new_coming_message");
        context.sendBroadcast(intent);
        Logger.d("发送新推送消息广播");
    }

    @Override
    public void onReceiveClientId(Context context, String s) {
        Logger.d("个推id:" + s);
        String cid = SPUtils.getString(context,"push_id","");
        // Writes only when the id is non-empty and differs from the stored one, so an unchanged id
        // causes no preference write.
        if(!StringUtils.isNullOrEmpty(s) && !s.equals(cid)){
            SPUtils.setString(context,"push_id",s);
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
    }

    public static synchronized List<PushMessage> getMessages(){
        // Copying and clearing happen under one lock, so a message added concurrently ends up
        // either in this result or in the next call.
        List<PushMessage> result = new ArrayList<>();
        for (PushMessage message : messages) {
            result.add(message);
        }
        messages.clear();
        return result;
    }

    public static synchronized void addMessage(PushMessage message){
        messages.add(message);
    }

    public static synchronized void clear() {
        messages.clear();
    }
}
