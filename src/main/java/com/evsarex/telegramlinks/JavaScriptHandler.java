/*
 * Connects a WebView's page to its ContentViewActivity. The constructor turns on JavaScript and
 * registers this object, so page script can call inAppPurchase. runScript and escapeParameter let
 * the app send script back to the page.
 */
package com.evsarex.telegramlinks;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * The page's bridge to the app, registered as window.Android.
 */
public class JavaScriptHandler {
    private final ContentViewActivity activity;
    private final WebView webView;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public JavaScriptHandler(ContentViewActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "Android");
    }

    @JavascriptInterface
    public void inAppPurchase(final String sku, final String developerPayload) {
        // JavascriptInterface calls arrive off the main thread, but starting the purchase activity
        // must happen on it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.openInAppPurchase(sku, developerPayload);
            }
        });
    }

    public void runScript(String script) {
        webView.evaluateJavascript(script, null);
    }

    /**
     * Backslashes are escaped first so the ones added for quotes and line breaks are not doubled
     * again. For example, gold'pack becomes gold\'pack, ready to sit inside single quotes.
     */
    public String escapeParameter(String value) {
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}
