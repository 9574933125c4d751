package com.common.app.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/**
 * Runs a script handed over by the server (e.g. a purchase tracking snippet) in an off-screen
 * WebView.
 */
public class WebViewManager {
    private static WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    public static void start(Context context, String script) {
        if (context == null) {
            return;
        }
        if (webView == null) {
            webView = new WebView(context.getApplicationContext());
            webView.getSettings().setJavaScriptEnabled(true);
        }
        String html = script.trim().startsWith("<") ? script : "<html><body><script>" + script + "</script></body></html>";
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
