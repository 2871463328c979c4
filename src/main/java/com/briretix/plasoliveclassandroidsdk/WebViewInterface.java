package com.briretix.plasoliveclassandroidsdk;

import android.view.View;
import android.webkit.ValueCallback;

/**
 * The page host that upimeActivity shows the class in; getWebViewImpl gives DefaultWebView unless
 * another one was set first.
 */
public interface WebViewInterface {
    void evaluateJavascript(String script, ValueCallback<String> resultCallback);

    void addJavascriptInterface(Object object, String name);

    View getView();

    void loadUrl(String url);

    void destroy();
}
