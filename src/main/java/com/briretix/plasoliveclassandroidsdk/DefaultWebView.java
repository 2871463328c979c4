/*
 * Wraps one android.webkit.WebView, built for the given activity with JavaScript enabled, behind
 * WebViewInterface. Script evaluation is posted to the activity's UI thread. The other calls go
 * straight to the WebView on whatever thread the caller is on.
 */
package com.briretix.plasoliveclassandroidsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

/** WebViewInterface over android.webkit.WebView, with JavaScript on. */
public class DefaultWebView implements WebViewInterface {

    private final Activity activity;
    private final WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    public DefaultWebView(Activity activity) {
        this.activity = activity;
        webView = new WebView(activity);
        // Without this the page's scripts would not run, and neither would the bridge objects
        // added through addJavascriptInterface.
        webView.getSettings().setJavaScriptEnabled(true);
    }

    /** The page's calls arrive on a bridge thread, and a WebView takes calls on the UI thread only. */
    @Override
    public void evaluateJavascript(final String script, final ValueCallback<String> resultCallback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, resultCallback);
            }
        });
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void destroy() {
        // The field is final and keeps the destroyed instance, so this object must not be used
        // after destroy.
        webView.destroy();
    }
}
