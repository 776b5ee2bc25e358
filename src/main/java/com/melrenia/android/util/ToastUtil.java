/*
 * Static helpers that show a short or long Toast from a String or a string resource id; overloads
 * without a Context use ContextHelper.getContext().
 */
package com.melrenia.android.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	public static final void showShort(Context ctx, String msg){
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}
	public static final void showLong(Context ctx, String msg){
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}
	public static final void showShort(Context ctx, int msgId){
		Toast.makeText(ctx, msgId, Toast.LENGTH_SHORT).show();
	}
	public static final void showLong(Context ctx, int msgId){
		Toast.makeText(ctx, msgId, Toast.LENGTH_LONG).show();
	}
	/**
	 * Like every overload here, this must run on a thread with a Looper, normally the main thread,
	 * for Toast.makeText to succeed.
	 */
	public static final void showShort(int msgId){
		Toast.makeText(ContextHelper.getContext(), msgId, Toast.LENGTH_SHORT).show();
	}
	public static final void showShort(String msg){
		Toast.makeText(ContextHelper.getContext(), msg, Toast.LENGTH_SHORT).show();
	}
	public static final void showLong(int msgId){
		Toast.makeText(ContextHelper.getContext(), msgId, Toast.LENGTH_LONG).show();
	}

}
