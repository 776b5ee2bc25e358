/*
 * Sends a form-encoded POST and returns the reply body, blocking the calling thread until it is
 * done. Parameters are URL-encoded into one byte body, written with a fixed length, and the reply
 * is read as UTF-8 text. The connection is closed in every case.
 */
package com.melrenia.android.server;

import com.melrenia.android.util.Logger;
import com.melrenia.android.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步HTTP请求，在调用线程上执行
 */
public class HttpRequestor {

	private static final String CHARSET = "UTF-8";
	/**
	 * The timeout in milliseconds, used for both connecting and reading, so a single stalled step
	 * fails after about 30 seconds.
	 */
	private static final int TIMEOUT = 30000;

	/**
	 * 发送POST请求（表单编码）
	 *
	 * @param url    请求地址
	 * @param params 表单参数，null值作为空字符串发送
	 * @return the response body as UTF-8 text
	 * @throws IOException on a network error or a reply other than 2xx
	 */
	public String doPost(String url, Map<String, String> params) throws Exception {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Adds "&" before every pair except the first, so the body has no leading or
				// trailing separator.
				if (body.length() > 0) {
					body.append("&");
				}
				String value = entry.getValue() == null ? "" : entry.getValue();
				// Both key and value are encoded: {"a b": "x&y"} becomes "a+b=x%26y", so reserved
				// characters cannot split a pair.
				body.append(URLEncoder.encode(entry.getKey(), CHARSET)).append("=")
						.append(URLEncoder.encode(value, CHARSET));
			}
		}
		Logger.d("post url:" + url);
		// The body is built into bytes first, so its exact length is known before the connection
		// is set up.
		byte[] data = body.toString().getBytes(CHARSET);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			// Declares the exact byte count, so the body is streamed with a Content-Length header
			// instead of being buffered or chunked.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			int code = conn.getResponseCode();
			// Any status outside 200 to 299 is thrown as an IOException before the body is read.
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + ": " + url);
			}
			InputStream in = conn.getInputStream();
			String result = StringUtils.readerToString(new InputStreamReader(in, CHARSET));
			in.close();
			return result;
		} finally {
			// Runs on success and on every exception, so the connection is always released.
			conn.disconnect();
		}
	}
}
