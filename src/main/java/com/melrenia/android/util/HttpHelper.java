/*
 * Keeps one Volley RequestQueue for the app, created on first request from ContextHelper's context
 * and reused afterwards.
 */
package com.melrenia.android.util;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class HttpHelper {

	private static RequestQueue mRequestQueue = null;

	private HttpHelper() {

	}

	public static RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(ContextHelper.getContext());
		}
		return mRequestQueue;
	}

}
