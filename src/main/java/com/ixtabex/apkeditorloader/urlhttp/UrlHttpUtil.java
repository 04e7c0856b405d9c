/*
 * Runs each GET on its own new thread and routes the outcome back through a CallBackUtil. A status
 * other than 200, or any exception, becomes onFailure; otherwise the parsed result becomes
 * onResponse. Both of those callbacks are posted to the main looper through one shared Handler, so
 * they run on the UI thread in the order they were posted.
 */
package com.ixtabex.apkeditorloader.urlhttp;

import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;

public class UrlHttpUtil {
    /**
     * Built once at class load and bound to the main looper, so get can be called from any thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * GETs url on a background thread. On HTTP 200 the body goes to callBack.onParseResponse on
     * that thread and its result to callBack.onResponse on the main thread; another status or an
     * exception reaches callBack.onFailure on the main thread.
     */
    public static void get(final String url, final CallBackUtil callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    final int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        failure(callBack, code, conn.getResponseMessage());
                        return;
                    }
                    RealResponse response = new RealResponse();
                    response.inputStream = conn.getInputStream();
                    // Parsing has to finish here, before the disconnect in finally, because the
                    // stream belongs to conn.
                    final Object result = callBack.onParseResponse(response);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onResponse(result);
                        }
                    });
                } catch (Exception e) {
                    // Code -1 marks an exception rather than an HTTP status. This includes an
                    // exception thrown by onParseResponse itself.
                    failure(callBack, -1, e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    private static void failure(final CallBackUtil callBack, final int code, final String errorMessage) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(code, errorMessage);
            }
        });
    }
}
