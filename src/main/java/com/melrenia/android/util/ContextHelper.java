package com.melrenia.android.util;

import android.content.Context;

/**
 * 保存全局的应用上下文，供没有Context参数的工具类使用
 */
public class ContextHelper {

	private static Context mContext;

	private ContextHelper() {
	}

	/**
	 * Keeps the application context, so a saved Activity is not leaked.
	 */
	public static void saveContext(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * null until saveContext has run (SafeNavigateApp.onCreate).
	 */
	public static Context getContext() {
		return mContext;
	}
}
