/*
 * Defines the callback contract that UrlHttpUtil.get drives. A subclass turns the response stream
 * into a result on the request thread, then gets that result or a failure on the main thread.
 * getRetString is a helper for reading the body as text.
 */
package com.ixtabex.apkeditorloader.urlhttp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Callback of UrlHttpUtil.get: onParseResponse runs on the request's thread, onResponse and
 * onFailure on the main thread.
 */
public abstract class CallBackUtil {
    public abstract void onFailure(int code, String errorMessage);

    public abstract Object onParseResponse(RealResponse response);

    public abstract void onResponse(Object response);

    /**
     * The whole stream as UTF-8 text, or null where it can't be read.
     */
    public String getRetString(InputStream is) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Writing only the first n bytes matters because a read can fill less than the
            // 4096-byte buffer, for example on the last chunk.
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Once the stream is closed here, an onParseResponse that used getRetString can't read
            // the body again.
            is.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
