/*
 * Carries the body stream of an HTTP 200 response to the parser.
 */
package com.ixtabex.apkeditorloader.urlhttp;

import java.io.InputStream;

/**
 * A successful response as UrlHttpUtil hands it to CallBackUtil.onParseResponse.
 */
public class RealResponse {
    public InputStream inputStream;
}
