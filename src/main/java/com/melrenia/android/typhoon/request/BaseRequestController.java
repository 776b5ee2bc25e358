/*
 * Base for request controllers that report results by posting messages to the Android Handler
 * given at construction. The sendMsg overloads either forward a ready Message or build one from an
 * id, an optional object and an optional Bundle. The three REQUEST_STATE constants let subclasses
 * record whether a request is idle, in flight or done.
 */
package com.melrenia.android.typhoon.request;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public abstract class BaseRequestController implements IRequest {
	public static final int REQUEST_STATE_PREPARED = 0;
	public static final int REQUEST_STATE_LOADING = 1;
	public static final int REQUEST_STATE_FINISH = 2;

	protected Handler handler;

	public BaseRequestController(Handler handler) {
		this.handler = handler;
	}

	protected void sendMsg(int msgId) {
		handler.sendEmptyMessage(msgId);
	}

	protected void sendMsg(Message msg) {
		handler.sendMessage(msg);
	}

	protected void sendMsg(int msgId, Object obj) {
		handler.sendMessage(handler.obtainMessage(msgId, obj));
	}

	protected void sendMsg(int msgId, Bundle data, Object obj) {
		// Message.obtain takes a message from the shared pool instead of allocating a new one;
		// what, obj and data are all set before it is handed to the handler.
		Message msg = Message.obtain();
		msg.what = msgId;
		msg.obj = obj;
		msg.setData(data);
		sendMsg(msg);
	}
}
