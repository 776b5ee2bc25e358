/*
 * Stand-in for xUtils' HttpUtils (com.lidroid.xutils), a small working replacement on
 * HttpURLConnection: send posts the body parameters as a form and hands back the response text,
 * download saves a URL to a file and reports progress. Each request runs on its own thread; the
 * callbacks come on the main thread. A status other than 2xx is a failure.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

public class HttpUtils {

    private static final int TIMEOUT = 15000;
    /** Shortest time between two onLoading calls, in ms. */
    private static final long PROGRESS_INTERVAL = 100;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Unlike xUtils, whose send returns an HttpHandler that can cancel the request and which calls
     * onStart first, this stub returns nothing and never calls onStart; it always writes the
     * parameters as a form body, and because setDoOutput is set, HttpURLConnection sends a GET as
     * a POST.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<String> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = open(url);
                    connection.setRequestMethod(method.name());
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded; charset=UTF-8");
                    byte[] body = (params == null ? "" : params.toFormBody()).getBytes("UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(body);
                    out.close();
                    checkStatus(connection);
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    copy(connection.getInputStream(), text, -1, null);
                    success(callBack, new String(text.toByteArray(), charsetOf(connection)));
                } catch (IOException e) {
                    failure(callBack, e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Like send, this download returns no HttpHandler and calls no onStart, unlike xUtils; it also
     * offers no resume or rename, so any file at target is overwritten.
     */
    public void download(final String url, final String target, final RequestCallBack<File> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = open(url);
                    checkStatus(connection);
                    File file = new File(target);
                    File dir = file.getAbsoluteFile().getParentFile();
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }
                    long total = connection.getContentLengthLong();
                    OutputStream out = new FileOutputStream(file);
                    long size;
                    try {
                        size = copy(connection.getInputStream(), out, total, callBack);
                    } finally {
                        out.close();
                    }
                    if (size > 0) {
                        loading(callBack, size, size);
                    }
                    success(callBack, file);
                } catch (IOException e) {
                    failure(callBack, e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }

    private static void checkStatus(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        if (code < 200 || code >= 300) {
            throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
        }
    }

    private static Charset charsetOf(HttpURLConnection connection) {
        String type = connection.getContentType();
        int at = type == null ? -1 : type.toLowerCase().indexOf("charset=");
        try {
            if (at >= 0) {
                return Charset.forName(type.substring(at + 8).split(";")[0].trim().replace("\"", ""));
            }
        } catch (IllegalArgumentException e) {
            // an unknown charset name is read as UTF-8
        }
        return Charset.forName("UTF-8");
    }

    /**
     * Copies in to out and returns the number of bytes. With a known total (> 0), progress goes to
     * progress.onLoading at most every PROGRESS_INTERVAL ms; the caller reports the end.
     */
    private long copy(InputStream in, OutputStream out, long total, RequestCallBack<File> progress)
            throws IOException {
        byte[] buffer = new byte[8192];
        long current = 0;
        long lastReport = 0;
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                long now = System.currentTimeMillis();
                if (progress != null && total > 0 && current < total && now - lastReport >= PROGRESS_INTERVAL) {
                    lastReport = now;
                    loading(progress, total, current);
                }
            }
        } finally {
            in.close();
        }
        return current;
    }

    private void loading(final RequestCallBack<File> callBack, final long total, final long current) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    private <T> void success(final RequestCallBack<T> callBack, final T result) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(new ResponseInfo<T>(result));
            }
        });
    }

    private void failure(final RequestCallBack<?> callBack, final IOException e) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(new HttpException(e.getMessage(), e), e.getMessage());
            }
        });
    }
}
