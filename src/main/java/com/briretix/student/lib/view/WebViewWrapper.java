/*
 * Holds one WebView that thin methods configure, load and script. Order matters: setListener
 * first, then init, which creates the view on the given activity and calls the listener at once on
 * the same thread. Every other method uses the view that init made and needs init to have run
 * first.
 */
package com.briretix.student.lib.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

/** Makes a page's WebView and hands it to its listener once it is made. */
public class WebViewWrapper {

    public static class Listener {
        public void onCompleted() {
        }
    }

    private Listener listener;
    private WebView webView;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void init(Activity activity) {
        // Each init replaces the view with a new one, so a view fetched earlier no longer receives
        // later calls.
        webView = new WebView(activity);
        // Without a listener the view is still made; the caller then has to take it with
        // getWebView.
        if (listener != null) {
            listener.onCompleted();
        }
    }

    public WebView getWebView() {
        return webView;
    }

    /** The bundled page keeps its state in DOM storage and is read from the app's files. */
    public void setProperty() {
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
    }

    public void setWebContentsDebuggingEnabled(boolean enabled) {
        // Static on WebView, so it switches debugging for every WebView in the app, not just this
        // one.
        WebView.setWebContentsDebuggingEnabled(enabled);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setJavaScriptEnabled(boolean enabled) {
        webView.getSettings().setJavaScriptEnabled(enabled);
    }

    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        webView.evaluateJavascript(script, resultCallback);
    }
}
