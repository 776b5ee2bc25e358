/*
 * Contract for JSON replies: translate turns a string into T, and onSuccess or onFailed reports
 * the outcome with a code, message and request id.
 */
package com.melrenia.android.typhoon.callback;

public interface IJSONCallback<T> {
	public T translate(String json);

	public void onSuccess(int code, String message, String requestId, T data);

	public void onFailed(int code, String message, String requestId);
}
