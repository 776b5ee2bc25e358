/*
 * Builds and sends Volley HTTP requests for the API classes that extend it. httpGet and httpPost
 * hand the raw response string to an ApiCallback. get instead parses a JSON envelope into
 * ResultData and passes its result through the BaseCallback's transform before calling onSucceed.
 * Each request goes through the shared queue from HttpHelper and reports back through the
 * callback's success or failure method.
 */
package com.melrenia.android.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melrenia.android.serve.ServeConfig;
import com.melrenia.android.serve.vo.ResultData;
import com.melrenia.android.server.callback.BaseCallback;
import com.melrenia.android.util.HttpHelper;
import com.melrenia.android.util.Logger;

import java.util.Map;

class BaseApi {
	/**
	 * These match Volley's Request.Method codes, where GET is 0 and POST is 1.
	 */
	private static final int GET = 0;
	private static final int POST = 1;
	protected static final String ServerRoot = ServeConfig.SERVER_URL;

	// 返回的结果需要手动解析
	private void request(int method, String url, Map<String, String> params,
			final ApiCallback callback) {
		// Appends each parameter as key=value& after a '?', then drops the last character. With
		// {a=1}, url u becomes u?a=1&, trimmed to u?a=1; with null or empty params, u? becomes u
		// again.
		StringBuffer sb = new StringBuffer(url);
		sb.append("?");
		if (null != params) {
			for (String key : params.keySet()) {
				sb.append(String.format("%s=%s&", key, params.get(key)));
			}
		}
		sb.deleteCharAt(sb.length() - 1);
		String u = sb.toString();
		Logger.d("request:" + u);

		RequestQueue requestQueue = HttpHelper.getRequestQueue();
		StringRequest stringRequest = new StringRequest(method, u,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						callback.onSucceed(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						callback.onFailed(error.getMessage());
					}
				});
		// Ten-second initial timeout, one retry and a backoff multiplier of 1, so the retry also
		// waits ten seconds.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
		requestQueue.add(stringRequest);
	}

	private void post(int method, String url, final Map<String, String> params,
			final ApiCallback callback) {
		// Only a '?' is added to the URL; the parameters travel in the POST body through the
		// getParams override below.
		StringBuffer sb = new StringBuffer(url);
		sb.append("?");
		String u = sb.toString();

		RequestQueue requestQueue = HttpHelper.getRequestQueue();
		StringRequest stringRequest = new StringRequest(method, u,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						callback.onSucceed(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						callback.onFailed(error.getMessage());
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
		requestQueue.add(stringRequest);
	}

	protected void httpGet(String url, Map<String, String> params,
			final ApiCallback callback) {
		request(GET, url, params, callback);
	}

	protected void httpPost(String url, Map<String, String> params,
			final ApiCallback callback) {
		post(POST, url, params, callback);
	}

	// 返回的数据需要回调解析
	protected void get(String url, Map<String, String> params,
			final BaseCallback callback) {
		StringBuffer sb = new StringBuffer(url);
		sb.append("?");
		if (null != params) {
			for (String key : params.keySet()) {
				sb.append(String.format("%s=%s&", key, params.get(key)));
			}
		}
		sb.deleteCharAt(sb.length() - 1);
		url = sb.toString();
		Logger.d("数据请求url:" + url);
		RequestQueue requestQueue = HttpHelper.getRequestQueue();
		StringRequest stringRequest = new StringRequest(GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Logger.d("result:" + result);
						try {
							// The inner catches handle failures in parsing and in the callback.
							// The outer ones catch anything thrown from those catch blocks, such
							// as a JSONException from transform on the raw text, which yields the
							// format-error message.
							try {
								ResultData rd = JSON.parseObject(result,
										ResultData.class);
								if (null == rd) {
									callback.onFailed("返回数据为空");
									return;
								}
								// A true status passes the envelope's result to transform; a false
								// status forwards the server's error info as the failure message.
								if (rd.isStatus()) {
									callback.onSucceed(callback
											.transform(rd.getResult()));
								} else {
									callback.onFailed(rd.getErrorInfo());
								}
							} catch (JSONException e) {
								// 非标准格式时直接交给回调解析原始数据
								callback.onSucceed(callback.transform(result));
							} catch (Exception e) {
								callback.onFailed("");
							}
						} catch (JSONException e) {
							callback.onFailed("数据解析错误:返回数据格式错误");
						} catch (Exception e) {
							callback.onFailed("");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						callback.onFailed(error.getMessage());
					}
				});
		// Sixty-second timeout with one retry, longer than the ten seconds used by httpGet and
		// httpPost.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));
		requestQueue.add(stringRequest);
	}
}
