/*
 * Reports a request's outcome: typed data on success, message on failure.
 */
package com.melrenia.android.server;

public interface ApiCallback {
	<T> void onSucceed(T data);
	
	void onFailed(String msg);
}
