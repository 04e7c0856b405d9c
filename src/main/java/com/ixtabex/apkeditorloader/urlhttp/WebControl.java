/*
 * Supplies the WebView for a task page, whose client either keeps link navigation inside the view
 * or hands it to another app. Static helpers build the request query, a day key, a private
 * preferences store, dp sizes, toasts and an info dialog.
 */
package com.ixtabex.apkeditorloader.urlhttp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The web view that shows a task page, and the small helpers OfficerTaskPlugin uses.
 */
public class WebControl extends WebView {
    /**
     * Name of the SharedPreferences file that getConfig and setConfig both use, so values written
     * by one are read by the other.
     */
    private static final String CONFIG = "WebControl";

    /**
     * With targetSelf a followed link loads in this view, else it opens outside through
     * ACTION_VIEW.
     */
    public WebControl(final Context context, final boolean targetSelf) {
        super(context);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (targetSelf) {
                    view.loadUrl(url);
                } else {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                // Returning true tells the WebView the navigation was handled here, so it doesn't
                // also load the url itself.
                return true;
            }
        });
    }

    /**
     * The query that tells the task server which app asks, to be added to url.
     */
    public static String getParas(Context context, String url) {
        // Returns only the suffix, not url with it. A url without ? gets "?packageName=" plus the
        // app's package; one that already has a query gets "&packageName=" instead.
        return (url.contains("?") ? "&" : "?") + "packageName=" + context.getPackageName();
    }

    public static String getTodayDate() {
        // Locale.US keeps the digits ASCII whatever the device locale, so the eight-digit day key
        // compares the same everywhere.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static String getConfig(Context context, String key, String defValue) {
        return context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void setConfig(Context context, String key, String value) {
        context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest. For example, 10dp at density 2.75
        // gives 27.5 + 0.5 = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showTips(Context context, String message, boolean cancelable) {
        new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
                .setPositiveButton("确定", null).setCancelable(cancelable).create().show();
    }
}
