/*
 * Shows a web page in a WebView, using the page, title and extra query string that open() stores
 * in the intent extras. Before loading, onCreate appends an "info" parameter holding URL-encoded
 * JSON with the user's identity and device details. It also hides or shows a spinner as the page
 * starts, finishes or fails. onActivityResult sends in-app purchase results back to the page
 * script through the JavaScriptHandler, and it passes file-chooser picks to the pending WebView
 * upload callback.
 */
package com.evsarex.telegramlinks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ContentViewActivity extends MasterActivity {

    ProgressBar spinner;
    WebView browser;
    JavaScriptHandler javaScriptHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar is not null here because the toolbar was installed on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        spinner = (ProgressBar) findViewById(R.id.spinner);

        Intent intent = getIntent();
        String page = intent.getStringExtra("page");
        String title = intent.getStringExtra("title");
        // params is used with length() below without a null check, so callers must pass at least
        // an empty string.
        String params = intent.getStringExtra("params");
        setTitle(title);

        browser = (WebView) findViewById(R.id.webView);
        javaScriptHandler = new JavaScriptHandler(this, browser);

        /*
        * Enable Caching
        */
        browser.getSettings().setAppCacheMaxSize(8*1024*1024);
        browser.getSettings().setAppCacheEnabled(true);
        browser.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // Any failure while filling this object is swallowed, so a partly filled JSON is still
        // sent.
        JSONObject jo = new JSONObject();
        try {
            jo.put("email", MyApplication.userMan.email);
            jo.put("mac_address", MyApplication.userMan.macAddress);
            jo.put("device_id", MyApplication.userMan.deviceID);
            HostManager.appendNeededParamsToJSON(jo);
        } catch (Exception e) {}
        // For example, page "list" with params "a=1" becomes "list?info=<encoded JSON>&a=1". The
        // page must not already contain a query string.
        page += "?info=" + urlencode(jo.toString());
        if (params.length() > 0)
            page += "&" + params;

        /*
         * Initiate loading page on browser
         */
        browser.loadUrl(page);


        /*
         * Handle page loading on browser
         */
        browser.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                spinner.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                spinner.setVisibility(View.INVISIBLE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                spinner.setVisibility(View.INVISIBLE);
                // On any load error, the failed page is replaced with an inline message.
                browser.loadData("<html>Could not load page. Check Internet connection.</html>", "text/html", "utf-8");
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        browser.setWebChromeClient(new WebChromeClient() {
            // These overloads are not overrides; they are matched by signature. Each one stores
            // the callback in mUploadMessage and opens a chooser whose result comes back in
            // onActivityResult under FILECHOOSER_RESULTCODE.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(
                        Intent.createChooser(i, "File Chooser"),
                        FILECHOOSER_RESULTCODE);

            }

            // This two-argument form offers all file types, while the other two forms offer only
            // images; acceptType is ignored.
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(
                        Intent.createChooser(i, "File Browser"),
                        FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), ContentViewActivity.FILECHOOSER_RESULTCODE);

            }

        });
    }

    /**
     * Uses form encoding, so "a b" becomes "a+b". If UTF-8 were unsupported, the text would be
     * returned unencoded.
     */
    public static String urlencode(final String text) {
        String result = text;
        try {
            result = URLEncoder.encode(text, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {

        }
        return result;
    }
    /**
     * Reads the whole asset in one read call and decodes it with the platform's default charset;
     * any failure returns "".
     */
    private String readTextFileFromAssets(String fileName) {
        String ret = "";
        try {
            InputStream fis = getAssets().open(fileName);
            int size = fis.available();
            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            //noinspection ResultOfMethodCallIgnored
            fis.read(buffer);
            fis.close();
            // Convert the buffer into a string.
            ret = new String(buffer);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * A null context is ignored silently. A context that is not an Activity needs NEW_TASK to
     * start an activity. When enableBack is false, CLEAR_TOP is also set, which removes activities
     * stacked above an existing instance of this one.
     */
    public static void open(Context context, String page, String title, String params, boolean enableBack) {
        if (context == null)
            return;

        Intent intent = new Intent(context, ContentViewActivity.class);
        intent.putExtra("page", page);
        intent.putExtra("title", title);
        intent.putExtra("params", params);
        if (!(context instanceof Activity)) {
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (!enableBack) {
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void open(Context context, String page, String title, String params) {
        open(context, page, title, params, true);
    }

    /**
     * Starts the purchase flow for sku with developerPayload attached.
     */
    public void openInAppPurchase(String sku, String developerPayload) {
        InAppPurchaseActivity.openPayment(this, sku, developerPayload);
    }

    private ValueCallback<Uri> mUploadMessage;
    private final static int FILECHOOSER_RESULTCODE = 102;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result code 11 is checked before requestCode, so it is treated as a purchase result
        // whatever request produced it. The extras are escaped and inserted into a call such as
        // inAppPurchaseResult(true,'sku','data').
        if (resultCode == 11) {
            javaScriptHandler.runScript(String.format("inAppPurchaseResult(%s,'%s','%s')",
                    intent.getBooleanExtra("success", false) ? "true" : "false",
                    javaScriptHandler.escapeParameter(intent.getStringExtra("sku")),
                    javaScriptHandler.escapeParameter(intent.getStringExtra("data"))));
        } else if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            // A cancelled pick or missing data still delivers null, so the page's pending chooser
            // is released.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            // Clearing the callback lets the next chooser request store a new one.
            mUploadMessage = null;
        }

    }
}
