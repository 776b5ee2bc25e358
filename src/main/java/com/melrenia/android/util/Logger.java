package com.melrenia.android.util;

import android.util.Log;

/**
 * 日志输出，统一使用一个TAG
 */
public class Logger {

	private static final String TAG = "SafeNavi";

	/**
	 * Any object is logged by its String.valueOf text; a Throwable is logged with its stack trace.
	 */
	public static void d(Object msg) {
		if (msg instanceof Throwable) {
			Log.d(TAG, String.valueOf(msg), (Throwable) msg);
		} else {
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
